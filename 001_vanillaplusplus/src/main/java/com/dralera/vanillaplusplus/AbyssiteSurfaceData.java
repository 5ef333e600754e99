/*
 * Remembers which End chunks have already been considered for surface abyssite, stored in the
 * overworld's data storage so the decision survives restarts. The generator asks isProcessed
 * before rolling for a chunk and calls markProcessed afterwards, whether or not ore was placed.
 * load and save convert the set to and from a long array under the Processed key.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class AbyssiteSurfaceData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_abyssite_surface";
    private static final Factory<AbyssiteSurfaceData> FACTORY = new Factory<>(AbyssiteSurfaceData::new, AbyssiteSurfaceData::load);

    /**
     * Each entry is a ChunkPos packed with toLong, holding the chunk's x and z.
     */
    private final Set<Long> processedChunks = new HashSet<>();

    public static AbyssiteSurfaceData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isProcessed(ChunkPos chunkPos) {
        return processedChunks.contains(chunkPos.toLong());
    }

    public void markProcessed(ChunkPos chunkPos) {
        // setDirty runs only for a new entry, so marking a chunk twice does not trigger another
        // save.
        if (processedChunks.add(chunkPos.toLong())) {
            setDirty();
        }
    }

    private static AbyssiteSurfaceData load(CompoundTag tag, HolderLookup.Provider registries) {
        AbyssiteSurfaceData data = new AbyssiteSurfaceData();
        for (long value : tag.getLongArray("Processed")) {
            data.processedChunks.add(value);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        long[] values = new long[processedChunks.size()];
        int index = 0;
        for (long value : processedChunks) {
            values[index++] = value;
        }
        tag.putLongArray("Processed", values);
        return tag;
    }
}
