package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Records the keys of Abyss villages that have been generated. The data is held in the overworld's
 * storage for the whole server.
 */
public final class AbyssVillageData extends SavedData {
    /**
     * get looks the data up by this name, so renaming it makes every village read as not generated
     * again.
     */
    private static final String DATA_NAME = "obsidiansurvival_abyss_villages_v9";
    private static final SavedData.Factory<AbyssVillageData> FACTORY =
        new SavedData.Factory<>(AbyssVillageData::new, AbyssVillageData::load);

    private final Set<Long> generated = new HashSet<>();

    public AbyssVillageData() {
    }

    public static AbyssVillageData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isGenerated(long key) {
        return this.generated.contains(key);
    }

    /**
     * Marks the data dirty only when the key is new, so a repeated mark causes no extra save.
     */
    public void markGenerated(long key) {
        if (this.generated.add(key)) {
            this.setDirty();
        }
    }

    /**
     * Loads generated village markers from world data.
     *
     * @param tag serialized saved-data tag
     * @param registries active registry access holder
     * @return loaded village data object
     */
    private static AbyssVillageData load(CompoundTag tag, HolderLookup.Provider registries) {
        AbyssVillageData data = new AbyssVillageData();

        // A missing Generated tag is read as an empty array, so the set loads empty.
        for (long key : tag.getLongArray("Generated")) {
            data.generated.add(key);
        }

        return data;
    }

    /**
     * Writes all generated village markers into the tag.
     *
     * @param tag target compound tag
     * @param registries active registry access holder
     * @return the modified tag instance
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The array order follows HashSet iteration and has no meaning, because load only rebuilds
        // a set.
        long[] keys = new long[this.generated.size()];
        int index = 0;

        for (long key : this.generated) {
            keys[index++] = key;
        }

        tag.putLongArray("Generated", keys);
        return tag;
    }
}
