// Stand-in for Minecraft's EnderMan: turns on a player who looks at it, unless EnderManAngerEvent is cancelled.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.EnderManAngerEvent;

/**
 * Has no water damage, teleporting or block carrying, all of which Minecraft's endermen have.
 */
public class EnderMan extends Monster {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 1.0));
        this.targetSelector.addGoal(1, new LookForPlayerGoal(this));
    }

    /** The player looks at the endermen's head (a carved pumpkin on the head hides the gaze). */
    boolean isLookingAtMe(Player player) {
        if (player.getInventory().armor.get(3).is(Blocks.CARVED_PUMPKIN.asItem())) {
            return false;
        }
        Vec3 view = player.getViewVector(1.0F).normalize();
        Vec3 toEyes = new Vec3(this.getX() - player.getX(), this.getEyeY() - player.getEyeY(), this.getZ() - player.getZ());
        double distance = toEyes.length();
        double dot = view.dot(toEyes.normalize());
        return dot > 1.0 - 0.025 / distance && player.hasLineOfSight(this);
    }

    static class LookForPlayerGoal extends Goal {
        private final EnderMan enderman;
        @Nullable
        private Player pendingTarget;

        LookForPlayerGoal(EnderMan enderman) {
            this.enderman = enderman;
            this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            this.pendingTarget = this.enderman.level().getNearestPlayer(this.enderman,
                    this.enderman.getAttributeValue(Attributes.FOLLOW_RANGE));
            return this.pendingTarget != null && !this.pendingTarget.isCreative() && !this.pendingTarget.isSpectator()
                    && this.enderman.isLookingAtMe(this.pendingTarget);
        }

        @Override
        public boolean canContinueToUse() {
            return this.pendingTarget != null && this.pendingTarget.isAlive() && this.enderman.getTarget() == this.pendingTarget;
        }

        @Override
        public void start() {
            if (this.pendingTarget != null
                    && !NeoForge.EVENT_BUS.post(new EnderManAngerEvent(this.enderman, this.pendingTarget)).isCanceled()) {
                // Sets the target at once and never teleports, unlike Minecraft's endermen, which
                // wait a few ticks after the stare and teleport around the player.
                this.enderman.setTarget(this.pendingTarget);
            } else {
                this.pendingTarget = null;
            }
        }

        @Override
        public void stop() {
            this.pendingTarget = null;
        }
    }
}
