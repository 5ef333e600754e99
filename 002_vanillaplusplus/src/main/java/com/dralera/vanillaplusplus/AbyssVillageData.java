/*
 * Persists one set of long region keys that have been marked generated, stored once in the
 * overworld's saved data. markGenerated flags the data dirty only for a new key so that the game
 * saves it, and load restores the set from the "Generated" long array.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AbyssVillageData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_abyss_villages_v9";
    private static final Factory<AbyssVillageData> FACTORY = new Factory<>(AbyssVillageData::new, AbyssVillageData::load);
    private final Set<Long> generated = new HashSet<>();

    public static AbyssVillageData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isGenerated(long region) {
        return generated.contains(region);
    }

    public void markGenerated(long region) {
        // add returns false for a duplicate, so marking the same region again triggers no save.
        if (generated.add(region)) setDirty();
    }

    private static AbyssVillageData load(CompoundTag tag, HolderLookup.Provider provider) {
        AbyssVillageData data = new AbyssVillageData();
        for (long value : tag.getLongArray("Generated")) data.generated.add(value);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Copies the set into a primitive array in HashSet iteration order.
        long[] values = new long[generated.size()];
        int index = 0;
        for (long value : generated) values[index++] = value;
        tag.putLongArray("Generated", values);
        return tag;
    }
}
