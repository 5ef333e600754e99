/*
 * Keeps a persistent set of long position keys in the overworld's saved-data storage, so that a
 * position can be checked and recorded across server restarts. get returns the stored instance, or
 * creates an empty one through the factory if none exists yet. markGenerated flags the data dirty
 * so the game writes it out, and save and load turn the set into one long array under the
 * "Generated" key and back.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AbyssVillageData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_abyss_villages_v7";
    private static final Factory<AbyssVillageData> FACTORY = new Factory<>(AbyssVillageData::new, AbyssVillageData::load);
    private final Set<Long> generated = new HashSet<>();

    public static AbyssVillageData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isGenerated(long position) {
        return generated.contains(position);
    }

    public void markGenerated(long position) {
        // setDirty runs only when add reports a new element, so marking an already recorded
        // position causes no extra save.
        if (generated.add(position)) setDirty();
    }

    private static AbyssVillageData load(CompoundTag tag, HolderLookup.Provider provider) {
        AbyssVillageData data = new AbyssVillageData();
        for (long position : tag.getLongArray("Generated")) data.generated.add(position);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        long[] positions = new long[generated.size()];
        int index = 0;
        for (long position : generated) positions[index++] = position;
        tag.putLongArray("Generated", positions);
        return tag;
    }
}
