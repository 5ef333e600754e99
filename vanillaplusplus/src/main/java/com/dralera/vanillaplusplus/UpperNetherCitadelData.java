/*
 * Persists which citadels, each named by a long key, have been awakened and which defeated, as one
 * shared instance held in the overworld's saved-data storage. The two key sets are written as long
 * arrays on save and rebuilt from them on load. The mark methods flag the data dirty only when a
 * set actually changes, and marking a key defeated also marks it awakened, so every defeated key
 * is also awakened.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class UpperNetherCitadelData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_upper_nether_citadels_v1";
    private static final Factory<UpperNetherCitadelData> FACTORY = new Factory<>(
            UpperNetherCitadelData::new,
            UpperNetherCitadelData::load);

    private final Set<Long> awakened = new HashSet<>();
    private final Set<Long> defeated = new HashSet<>();

    public static UpperNetherCitadelData get(MinecraftServer server) {
        // Always uses the overworld's storage, so callers in any dimension, such as the Nether,
        // get the same instance; it is created empty through the constructor when nothing is
        // stored yet.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isAwakened(long citadelKey) {
        return awakened.contains(citadelKey);
    }

    public boolean isDefeated(long citadelKey) {
        return defeated.contains(citadelKey);
    }

    public void markAwakened(long citadelKey) {
        if (awakened.add(citadelKey)) {
            setDirty();
        }
    }

    public void markDefeated(long citadelKey) {
        boolean changed = defeated.add(citadelKey);
        // The non-short-circuit |= makes sure the awakened add runs even when the defeated add
        // already reported a change.
        changed |= awakened.add(citadelKey);
        if (changed) {
            setDirty();
        }
    }

    private static UpperNetherCitadelData load(CompoundTag tag, HolderLookup.Provider registries) {
        UpperNetherCitadelData data = new UpperNetherCitadelData();
        // A missing tag yields an empty array here, so an older save without these keys loads as
        // empty sets.
        for (long key : tag.getLongArray("Awakened")) {
            data.awakened.add(key);
        }
        for (long key : tag.getLongArray("Defeated")) {
            data.defeated.add(key);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("Awakened", toArray(awakened));
        tag.putLongArray("Defeated", toArray(defeated));
        return tag;
    }

    /**
     * Element order follows HashSet iteration, so saved arrays may list the same keys in a
     * different order between saves.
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
