/*
 * Persists three sets of citadel keys that record whether each citadel was generated, awakened or
 * defeated, so that state survives restarts. get returns the one instance stored in the
 * overworld's data storage. The is* methods query the sets, and the mark* methods add keys and
 * flag the data dirty only when a set actually changed, so the game saves it later through save.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AbyssCitadelData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_abyss_citadels";
    private static final Factory<AbyssCitadelData> FACTORY = new Factory<>(AbyssCitadelData::new, AbyssCitadelData::load);

    /**
     * Keys are plain longs supplied by callers; this class does not decide how they are built.
     */
    private final Set<Long> generated = new HashSet<>();
    private final Set<Long> defeated = new HashSet<>();
    private final Set<Long> awakened = new HashSet<>();

    public static AbyssCitadelData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isGenerated(long citadelKey) {
        return generated.contains(citadelKey);
    }

    public boolean isDefeated(long citadelKey) {
        return defeated.contains(citadelKey);
    }

    public boolean isAwakened(long citadelKey) {
        return awakened.contains(citadelKey);
    }

    public void markGenerated(long citadelKey) {
        if (generated.add(citadelKey)) {
            setDirty();
        }
    }

    public void markAwakened(long citadelKey) {
        if (awakened.add(citadelKey)) {
            setDirty();
        }
    }

    public void markDefeated(long citadelKey) {
        // Defeat implies the other two states: a key defeated before it was ever recorded is added
        // to all three sets, and setDirty runs once. Because the right side of each |= is always
        // evaluated, every add runs even after an earlier one returned true.
        boolean changed = defeated.add(citadelKey);
        changed |= generated.add(citadelKey);
        changed |= awakened.add(citadelKey);
        if (changed) {
            setDirty();
        }
    }

    /**
     * getLongArray gives an empty array for a missing key, so a save without these keys loads as
     * empty sets.
     */
    private static AbyssCitadelData load(CompoundTag tag, HolderLookup.Provider registries) {
        AbyssCitadelData data = new AbyssCitadelData();
        for (long value : tag.getLongArray("Generated")) {
            data.generated.add(value);
        }
        for (long value : tag.getLongArray("Defeated")) {
            data.defeated.add(value);
        }
        for (long value : tag.getLongArray("Awakened")) {
            data.awakened.add(value);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("Generated", toArray(generated));
        tag.putLongArray("Defeated", toArray(defeated));
        tag.putLongArray("Awakened", toArray(awakened));
        return tag;
    }

    /**
     * Copies a set into a long array in the set's iteration order; a HashSet does not fix that
     * order, so saved order may differ between saves.
     */
    private static long[] toArray(Set<Long> values) {
        long[] result = new long[values.size()];
        int index = 0;
        for (long value : values) {
            result[index++] = value;
        }
        return result;
    }
}
