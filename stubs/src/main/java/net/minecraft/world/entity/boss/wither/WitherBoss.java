// Stand-in for Minecraft's WitherBoss: charges up invulnerable, then hovers over its target shooting wither skulls; boss bar.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WitherBoss extends Monster {
    private final ServerBossEvent bossEvent = (ServerBossEvent) new ServerBossEvent(this.getDisplayName(),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS).setDarkenScreen(true);
    private int invulnerableTicks;
    private int skullCooldown;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        this.setHealth(this.getMaxHealth());
        this.setNoGravity(true);
        this.xpReward = 50;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.6)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 4.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 0, false, false,
                entity -> !(entity instanceof WitherBoss) && !(entity instanceof AbstractSkeleton) && !(entity instanceof Zombie)));
    }

    /** Spawned from its build: 220 ticks of charging (invulnerable, healing) before it explodes and fights. */
    public void makeInvulnerable() {
        this.setInvulnerableTicks(220);
        this.bossEvent.setProgress(0.0F);
        this.setHealth(this.getMaxHealth() / 3.0F);
    }

    public int getInvulnerableTicks() {
        return this.invulnerableTicks;
    }

    public void setInvulnerableTicks(int ticks) {
        this.invulnerableTicks = ticks;
    }

    @Override
    protected void customServerAiStep() {
        if (this.invulnerableTicks > 0) {
            int left = this.invulnerableTicks - 1;
            this.bossEvent.setProgress(1.0F - left / 220.0F);
            if (left <= 0) {
                this.level().explode(this, this.getX(), this.getEyeY(), this.getZ(), 7.0F, false, Level.ExplosionInteraction.MOB);
            }
            this.setInvulnerableTicks(left);
            if (this.tickCount % 10 == 0) {
                this.heal(10.0F);
            }
            return;
        }
        super.customServerAiStep();
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            Vec3 hover = new Vec3(target.getX(), Math.max(this.getY(), target.getY() + 5.0), target.getZ());
            Vec3 offset = hover.subtract(this.position());
            double speed = this.getAttributeValue(Attributes.FLYING_SPEED) * 0.3;
            if (offset.horizontalDistanceSqr() > 9.0) {
                this.setDeltaMovement(offset.normalize().scale(speed));
            } else {
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 0.6, 0.6));
            }
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (--this.skullCooldown <= 0 && this.hasLineOfSight(target)) {
                this.skullCooldown = 40;
                this.performRangedAttack(target);
            }
        }
        if (this.tickCount % 20 == 0) {
            this.heal(1.0F);
        }
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    public void performRangedAttack(LivingEntity target) {
        // Fires one skull from above the body, whereas Minecraft's wither fires from its three
        // heads and now and then sends a dangerous blue skull.
        Vec3 head = new Vec3(this.getX(), this.getY() + 3.0, this.getZ());
        Vec3 direction = target.getEyePosition().subtract(head);
        WitherSkull skull = new WitherSkull(this.level(), this, direction.normalize());
        skull.setOwner(this);
        skull.setPos(head.x, head.y, head.z);
        this.level().addFreshEntity(skull);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only the charge time is checked here; Minecraft's wither also ignores arrows once it is
        // at or below half health.
        if (this.invulnerableTicks > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // The star is dropped with the normal lifetime, whereas Minecraft calls
        // setExtendedLifetime on it so it lasts longer on the ground.
        this.spawnAtLocation(Items.NETHER_STAR);
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Invul", this.invulnerableTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setInvulnerableTicks(tag.getInt("Invul"));
        if (this.hasCustomName()) {
            this.bossEvent.setName(this.getDisplayName());
        }
    }
}
