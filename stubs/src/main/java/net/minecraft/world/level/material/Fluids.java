// Stand-in for Minecraft's Fluids: the vanilla fluids the stand-in's blocks hold.
package net.minecraft.world.level.material;

/**
 * Minecraft's Fluids also has flowing water and flowing lava; this stub has neither.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("minecraft:empty");
    public static final Fluid WATER = new Fluid("minecraft:water");
    public static final Fluid LAVA = new Fluid("minecraft:lava");

    private Fluids() {
    }
}
