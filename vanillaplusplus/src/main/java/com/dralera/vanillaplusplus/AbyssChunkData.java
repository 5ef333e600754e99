/*
 * Keeps a per-world record of which chunk positions have already been handled, stored as packed
 * long keys in the overworld's saved data under one fixed name. `get` loads or creates that shared
 * instance through the factory. Callers test `isProcessed` before doing work and call
 * `markProcessed` afterwards. `save` writes the whole set as a single long array.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class AbyssChunkData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_abyss_chunks";
    private static final SavedData.Factory<AbyssChunkData> FACTORY =
        new SavedData.Factory<>(AbyssChunkData::new, AbyssChunkData::load);

    private final Set<Long> processed = new HashSet<>();

    public AbyssChunkData() {
    }

    public static AbyssChunkData get(MinecraftServer server) {
        // The overworld storage is used whichever dimension the caller is in, so every caller
        // shares this one set.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isProcessed(ChunkPos pos) {
        return this.processed.contains(pos.toLong());
    }

    public void markProcessed(ChunkPos pos) {
        // `add` returns false for a key already present, so repeat marks never trigger another
        // save.
        if (this.processed.add(pos.toLong())) {
            this.setDirty();
        }
    }

    private static AbyssChunkData load(CompoundTag tag, HolderLookup.Provider registries) {
        AbyssChunkData data = new AbyssChunkData();

        // An absent tag yields an empty array, so a fresh world loads an empty set.
        for (long value : tag.getLongArray("Processed")) {
            data.processed.add(value);
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        long[] values = new long[this.processed.size()];
        int index = 0;

        for (long value : this.processed) {
            values[index++] = value;
        }

        tag.putLongArray("Processed", values);
        return tag;
    }
}
