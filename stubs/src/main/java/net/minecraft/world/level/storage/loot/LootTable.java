// Stand-in for Minecraft's LootTable: the registry value type that loot table keys (ResourceKey<LootTable>) name.
package net.minecraft.world.level.storage.loot;

public class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
