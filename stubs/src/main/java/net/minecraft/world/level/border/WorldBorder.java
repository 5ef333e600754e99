// Stand-in for Minecraft's WorldBorder: a square border around a centre that positions must lie within.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * No setters: centre stays 0,0 and size fixed, unlike Minecraft's movable, resizable border.
     */
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ());
    }

    public boolean isWithinBounds(double x, double z) {
        return x + 1 > getMinX() && x < getMaxX() && z + 1 > getMinZ() && z < getMaxZ();
    }

    public double getMinX() { return centerX - size / 2; }
    public double getMaxX() { return centerX + size / 2; }
    public double getMinZ() { return centerZ - size / 2; }
    public double getMaxZ() { return centerZ + size / 2; }
    public double getSize() { return size; }

}
