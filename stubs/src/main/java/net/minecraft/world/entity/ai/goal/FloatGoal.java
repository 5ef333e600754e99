// Stand-in for Minecraft's FloatGoal: the mob swims up while it is in a liquid.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // In water, the game also requires depth above the mob's jump threshold.
        return this.mob.isInLiquid();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (this.mob.getRandom().nextFloat() < 0.8F) {
            this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(0.0, 0.04, 0.0));
        }
    }
}
