// Stand-in for Minecraft's LootTable: pools of weighted item entries, rolled plainly (block drops, chest loot).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<Pool> pools;

    public LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    /** A uniform int range (constant when min == max). */
    public record Range(int min, int max) {
        public int sample(RandomSource random) {
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }
    }

    /** One item entry: chosen by weight, its count from set_count (1 without it). */
    public record Entry(Item item, int weight, Range count) {
    }

    /** Rolls times, each roll picks one entry by weight. Its only condition (survives_explosion) holds outside explosions. */
    public record Pool(Range rolls, List<Entry> entries) {
    }

    /** Rolls every pool; the stand-in's drops and chests have no explosion, so survives_explosion always holds. */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> result = new ArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries().stream().mapToInt(Entry::weight).sum();
            for (int roll = pool.rolls().sample(random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (Entry entry : pool.entries()) {
                    if ((pick -= entry.weight()) < 0) {
                        int count = entry.count().sample(random);
                        if (count > 0) {
                            // Minecraft splits counts above the item's max stack size into several
                            // stacks; here one stack holds the whole count.
                            result.add(new ItemStack(entry.item(), count));
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }
}
