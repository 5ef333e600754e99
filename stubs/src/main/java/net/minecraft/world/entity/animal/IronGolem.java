// Stand-in for Minecraft's IronGolem: a neutral golem that fights monsters and whoever angers it; iron ingots repair it.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Crackiness;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class IronGolem extends AbstractGolem implements NeutralMob {
    private int attackAnimationTick;
    private int offerFlowerTick;
    private boolean playerCreated;
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_DAMAGE, 15.0);
    }

    @Override
    protected void registerGoals() {
        // The game also registers village, flower-offering, approach and look-around goals plus
        // village-defence and anger-reset targeting; none exist here, so offerFlowerTick stays
        // zero.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isAngryAt));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, 5, false, false,
                entity -> entity instanceof Enemy && !(entity instanceof Creeper)));
    }

    public boolean isAngryAt(LivingEntity entity) {
        // The game also returns true for any player while universal anger is on; here only the
        // stored UUID matches.
        return this.canAttack(entity) && entity.getUUID().equals(this.getPersistentAngerTarget());
    }

    @Override
    public boolean canAttackType(EntityType<?> type) {
        if (this.isPlayerCreated() && type == EntityType.PLAYER) {
            return false;
        }
        return type != EntityType.CREEPER && super.canAttackType(type);
    }

    public boolean isPlayerCreated() {
        return this.playerCreated;
    }

    public void setPlayerCreated(boolean playerCreated) {
        this.playerCreated = playerCreated;
    }

    public Crackiness.Level getCrackiness() {
        return Crackiness.GOLEM.byFraction(this.getHealth() / this.getMaxHealth());
    }

    public int getOfferFlowerTick() {
        return this.offerFlowerTick;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.attackAnimationTick > 0) {
            this.attackAnimationTick--;
        }
        if (this.offerFlowerTick > 0) {
            this.offerFlowerTick--;
        }
        if (!this.level().isClientSide && this.remainingPersistentAngerTime > 0 && --this.remainingPersistentAngerTime == 0) {
            this.stopBeingAngry();
            if (this.getTarget() != null && this.getTarget().getUUID().equals(this.persistentAngerTarget)) {
                this.setTarget(null);
            }
        }
    }

    /** The game's golem hit: half to one and a half times its attack damage, and the target is thrown up. */
    @Override
    public boolean doHurtTarget(Entity target) {
        this.attackAnimationTick = 10;
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        float dealt = (int) damage > 0 ? damage / 2.0F + this.random.nextInt((int) damage) : damage;
        boolean hurt = target.hurt(this.damageSources().mobAttack(this), dealt);
        if (hurt) {
            Vec3 motion = target.getDeltaMovement();
            // The game scales this lift by the target's knockback resistance and also plays the
            // attack sound and swing event; here each hurt target gets the full 0.4.
            target.setDeltaMovement(motion.x, motion.y + 0.4, motion.z);
            this.setLastHurtMob(target);
        }
        return hurt;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(Items.IRON_INGOT)) {
            return InteractionResult.PASS;
        }
        float health = this.getHealth();
        this.heal(25.0F);
        if (this.getHealth() == health) {
            return InteractionResult.PASS;
        }
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return this.remainingPersistentAngerTime;
    }

    @Override
    public void setRemainingPersistentAngerTime(int time) {
        this.remainingPersistentAngerTime = time;
    }

    @Nullable
    @Override
    public UUID getPersistentAngerTarget() {
        return this.persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(@Nullable UUID target) {
        this.persistentAngerTarget = target;
    }

    /** 20 to 39 seconds, as the game's PERSISTENT_ANGER_TIME. */
    @Override
    public void startPersistentAngerTimer() {
        this.setRemainingPersistentAngerTime(400 + this.random.nextInt(381));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PlayerCreated", this.isPlayerCreated());
        tag.putInt("AngerTime", this.remainingPersistentAngerTime);
        if (this.persistentAngerTarget != null) {
            tag.putUUID("AngryAt", this.persistentAngerTarget);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setPlayerCreated(tag.getBoolean("PlayerCreated"));
        this.remainingPersistentAngerTime = tag.getInt("AngerTime");
        // The game also finds the saved entity in the world and resumes targeting it; only the
        // UUID is restored here.
        this.persistentAngerTarget = tag.hasUUID("AngryAt") ? tag.getUUID("AngryAt") : null;
    }
}
