// Stand-in for Minecraft's RandomStrollGoal: now and then the mob walks to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (this.mob.isVehicle() || this.mob.getRandom().nextInt(reducedTickDelay(this.interval)) != 0) {
            return false;
        }
        // The game picks a reachable spot through its random-position helper, height changes
        // included; this stub takes any point 2 to 10 blocks away at the mob's own height,
        // unchecked for reachability.
        double angle = this.mob.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 2.0 + this.mob.getRandom().nextDouble() * 8.0;
        double x = this.mob.getX() + Math.cos(angle) * distance;
        double z = this.mob.getZ() + Math.sin(angle) * distance;
        if (!this.mob.isWithinRestriction(net.minecraft.core.BlockPos.containing(x, this.mob.getY(), z))) {
            return false;
        }
        this.wantedX = x;
        this.wantedY = this.mob.getY();
        this.wantedZ = z;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !this.mob.getNavigation().isDone() && !this.mob.isVehicle();
    }

    @Override
    public void start() {
        this.mob.getNavigation().moveTo(this.wantedX, this.wantedY, this.wantedZ, this.speedModifier);
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
    }
}
