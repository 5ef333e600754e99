// Stand-in for Minecraft's DimensionType: the shape and rules of a dimension (build range, sky, ceiling...).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
                            double coordinateScale, int minY, int height, int logicalHeight, float ambientLight) {
}
