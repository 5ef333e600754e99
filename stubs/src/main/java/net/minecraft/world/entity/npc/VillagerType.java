// Stand-in for Minecraft's VillagerType: the biome look of a villager.
package net.minecraft.world.entity.npc;

public record VillagerType(String name) {
    /**
     * This stub has only plains; Minecraft has seven types.
     */
    public static final VillagerType PLAINS = new VillagerType("plains");

    @Override
    public String toString() {
        return this.name;
    }
}
