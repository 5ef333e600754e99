/*
 * A fire-immune hostile monster that hunts players but freezes while its targeted player is
 * looking straight at it. Both the server AI step and the melee attack use isWatchedBy, which
 * requires line of sight and a view direction inside a narrow cone that tightens with distance.
 * While watched, navigation stops, horizontal speed is cut to 2% each tick and melee hits are
 * refused. Hits that do land add Darkness and Slowness, and the mob uses warden and sculk sounds.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Nocteran extends Monster {
    public Nocteran(EntityType<? extends Nocteran> type, Level level) {
        super(type, level);
        this.xpReward = 18;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 54.0)
            .add(Attributes.ATTACK_DAMAGE, 10.0)
            .add(Attributes.MOVEMENT_SPEED, 0.34)
            .add(Attributes.FOLLOW_RANGE, 48.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.65)
            .add(Attributes.ARMOR, 5.0);
    }

    @Override
    protected void registerGoals() {
        // Lower priority numbers run first: staying afloat, then chasing to melee at 1.25× speed,
        // with strolling and looking at players as idle fallbacks.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, false));
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0F));

        // Retaliation against an attacker outranks picking the nearest player, and the true flag
        // requires that player to be visible.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // This runs after the normal AI step, so it overrides the movement the melee goal has just
        // set up this tick.
        if (this.getTarget() instanceof Player player && player.isAlive() && this.isWatchedBy(player)) {
            this.getNavigation().stop();

            Vec3 velocity = this.getDeltaMovement();
            // Vertical velocity is kept so gravity still applies, while horizontal drift shrinks
            // to 2% of its value each tick.
            this.setDeltaMovement(velocity.x * 0.02, velocity.y, velocity.z * 0.02);
            // A maximum turn of 180 degrees on both axes makes the head snap to the player at
            // once.
            this.getLookControl().setLookAt(player, 180.0F, 180.0F);
        }
    }

    /**
     * This matches the AI-step check without the isAlive test; isWatchedBy already returns false
     * for dying players.
     */
    public boolean isFrozenByGaze() {
        return this.getTarget() instanceof Player player && this.isWatchedBy(player);
    }

    private boolean isWatchedBy(Player player) {
        if (player.isSpectator() || player.isDeadOrDying() || !player.hasLineOfSight(this)) {
            return false;
        }

        Vec3 view = player.getViewVector(1.0F).normalize();
        // The vector runs from the player's eye to the mob's eye and is normalized so the dot
        // product below is the cosine of the angle.
        Vec3 toEntity = new Vec3(this.getX() - player.getX(), this.getEyeY() - player.getEyeY(), this.getZ() - player.getZ()).normalize();
        // Sets the cosine threshold, which narrows with distance. At 1 block or closer it is 0.94
        // (about 20°), and at 10 blocks it is 0.994 (about 6°).
        double minDot = 1.0 - 0.06 / Math.max(player.distanceTo(this), 1.0);

        return view.dot(toEntity) > minDot;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // A player who is watching cannot be hit; returning false makes the attack count as a
        // miss.
        if (target instanceof Player player && this.isWatchedBy(player)) {
            return false;
        }

        boolean hit = super.doHurtTarget(target);
        if (hit && target instanceof LivingEntity living) {
            // Darkness for 100 ticks (5 seconds) and Slowness at amplifier 1 (level II) for 50
            // ticks.
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1));
        }
        return hit;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WARDEN_HEARTBEAT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.WARDEN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SCULK_SHRIEKER_SHRIEK;
    }

    @Override
    protected float getSoundVolume() {
        return 0.75F;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }
}
