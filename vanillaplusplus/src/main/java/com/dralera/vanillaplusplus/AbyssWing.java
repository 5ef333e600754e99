/*
 * Hostile flying monster with gravity and fall damage switched off, moving by setting its own
 * velocity through flyToward. The target selector picks whoever hurt it or the nearest player; the
 * swoop goal then chases and hits that target, and the wander goal makes short random flights only
 * while there is none. Both goals claim MOVE, so the higher-priority swoop stops the wander.
 */
package com.dralera.vanillaplusplus;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The Abyss's hostile flyer: drifts about in the air and swoops at players. */
public class AbyssWing extends Monster {
    public AbyssWing(EntityType<? extends AbyssWing> type, Level level) {
        super(type, level);
        this.xpReward = 12;
        // Altitude then changes only through the velocity flyToward sets.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 32.0)
            .add(Attributes.ATTACK_DAMAGE, 7.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.FLYING_SPEED, 0.6)
            .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new SwoopAttackGoal());
        this.goalSelector.addGoal(5, new WanderGoal());

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // a flyer looks down (and up) as far as around, not only 4 blocks as walking mobs do
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override
            protected AABB getTargetSearchArea(double distance) {
                return this.mob.getBoundingBox().inflate(distance);
            }
        });
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    private void flyToward(Vec3 target, double speed) {
        // Blends half the old velocity with half the wanted step, so speed eases in: from rest at
        // speed 0.6 it goes 0.3, 0.45, 0.525 toward 0.6 over successive ticks.
        Vec3 step = target.subtract(this.position()).normalize().scale(speed);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.5).add(step.scale(0.5)));
        this.getLookControl().setLookAt(target.x, target.y, target.z);
    }

    private final class SwoopAttackGoal extends Goal {
        /**
         * Ticks until the next hit; never reset in start or stop, so it carries over when the goal
         * restarts.
         */
        private int attackCooldown;

        private SwoopAttackGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = AbyssWing.this.getTarget();
            // Goal's default canContinueToUse repeats this check, so the chase ends when the
            // target dies or is cleared.
            return target != null && target.isAlive();
        }

        @Override
        public void tick() {
            LivingEntity target = AbyssWing.this.getTarget();
            if (target == null) {
                return;
            }
            flyToward(target.getEyePosition(), AbyssWing.this.getAttributeValue(Attributes.FLYING_SPEED));
            if (attackCooldown > 0) {
                attackCooldown--;
            } else if (AbyssWing.this.distanceToSqr(target) < 4.0) {
                AbyssWing.this.swing(InteractionHand.MAIN_HAND);
                AbyssWing.this.doHurtTarget(target);
                attackCooldown = 20;
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Otherwise the goal selector ticks it only every other tick, doubling the cooldown
            // and making steering choppy.
            return true;
        }
    }

    private final class WanderGoal extends Goal {
        private Vec3 destination;

        private WanderGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Starts on about 1 in 20 checks, so it idles between short flights.
            return AbyssWing.this.getTarget() == null && AbyssWing.this.getRandom().nextInt(20) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once a target appears or it is within about 1.4 blocks (2.0 squared) of the
            // destination.
            return destination != null && AbyssWing.this.getTarget() == null
                && AbyssWing.this.position().distanceToSqr(destination) > 2.0;
        }

        @Override
        public void start() {
            // Offsets are -8..8 on x and z and -3..3 on y; a roll of 0, 6, 16 gives (-8, +3, +8),
            // and it heads for that block's centre.
            BlockPos pos = AbyssWing.this.blockPosition().offset(
                AbyssWing.this.getRandom().nextInt(17) - 8,
                AbyssWing.this.getRandom().nextInt(7) - 3,
                AbyssWing.this.getRandom().nextInt(17) - 8);
            destination = Vec3.atCenterOf(pos);
        }

        @Override
        public void stop() {
            destination = null;
        }

        @Override
        public void tick() {
            if (destination != null) {
                // 40% of flying speed, 0.24 at the base 0.6.
                flyToward(destination, AbyssWing.this.getAttributeValue(Attributes.FLYING_SPEED) * 0.4);
            }
        }
    }
}
