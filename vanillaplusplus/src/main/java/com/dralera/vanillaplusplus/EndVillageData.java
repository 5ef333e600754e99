/*
 * Saved data, stored in the overworld's data storage, that records which (regionX, regionZ) pairs
 * have been processed. Each pair is packed into one long and persisted as the long array
 * "Processed". get loads the existing instance or creates an empty one.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class EndVillageData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_end_villages";
    private static final Factory<EndVillageData> FACTORY = new Factory<>(EndVillageData::new, EndVillageData::load);

    private final Set<Long> processedRegions = new HashSet<>();

    public static EndVillageData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isProcessed(int regionX, int regionZ) {
        return processedRegions.contains(key(regionX, regionZ));
    }

    public void markProcessed(int regionX, int regionZ) {
        // Set.add returns false for duplicates, so re-marking a region does not trigger a save.
        if (processedRegions.add(key(regionX, regionZ))) {
            this.setDirty();
        }
    }

    private static long key(int x, int z) {
        // Puts x in the high 32 bits and z in the low 32. The mask stops a negative z from
        // sign-extending over x's bits, so (1, -1) packs to 0x00000001FFFFFFFF.
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    private static EndVillageData load(CompoundTag tag, HolderLookup.Provider registries) {
        EndVillageData data = new EndVillageData();
        for (long value : tag.getLongArray("Processed")) {
            data.processedRegions.add(value);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        long[] values = new long[processedRegions.size()];
        int i = 0;
        for (long value : processedRegions) {
            values[i++] = value;
        }
        tag.putLongArray("Processed", values);
        return tag;
    }
}
