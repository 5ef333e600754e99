// Stand-in for Minecraft's StatsCounter: a player's statistic values.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;

public class StatsCounter {
    protected final Map<Stat<?>, Integer> stats = new HashMap<>();

    public void increment(Player player, Stat<?> stat, int amount) {
        int value = (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE);
        setValue(player, stat, value);
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        stats.put(stat, value);
    }

    public <T> int getValue(StatType<T> type, T value) {
        return type.contains(value) ? getValue(type.get(value)) : 0;
    }

    public int getValue(Stat<?> stat) {
        return stats.getOrDefault(stat, 0);
    }
}
