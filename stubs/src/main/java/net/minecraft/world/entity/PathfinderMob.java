// Stand-in for Minecraft's PathfinderMob: a mob that walks with a navigator (straight-line in the stand-in).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public float getWalkTargetValue(BlockPos pos) {
        return this.level().getBlockState(pos.below()).isAir() ? 0.0F : 1.0F;
    }

    public boolean isPathFinding() {
        return !this.getNavigation().isDone();
    }
}
