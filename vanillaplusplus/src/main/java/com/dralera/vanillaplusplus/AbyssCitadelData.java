package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists which citadel keys have been generated, awakened and defeated.
 */
public final class AbyssCitadelData extends SavedData {
    /**
     * get looks the data up by this name, so data saved under any other name is never read and
     * every citadel would start as not generated.
     */
    private static final String DATA_NAME = "obsidiansurvival_abyss_citadels_v3";
    private static final Factory<AbyssCitadelData> FACTORY =
        new Factory<>(AbyssCitadelData::new, AbyssCitadelData::load);

    private final Set<Long> generated = new HashSet<>();
    private final Set<Long> defeated = new HashSet<>();
    private final Set<Long> awakened = new HashSet<>();

    public AbyssCitadelData() {
    }

    public static AbyssCitadelData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isGenerated(long key) {
        return this.generated.contains(key);
    }

    public boolean isDefeated(long key) {
        return this.defeated.contains(key);
    }

    public boolean isAwakened(long key) {
        return this.awakened.contains(key);
    }

    public void markGenerated(long key) {
        if (this.generated.add(key)) {
            this.setDirty();
        }
    }

    public void markAwakened(long key) {
        if (this.awakened.add(key)) {
            this.setDirty();
        }
    }

    /**
     * Defeat implies the other two states, so a defeated key also reports generated and awakened.
     * The data is marked dirty if any of the three sets grew.
     */
    public void markDefeated(long key) {
        boolean changed = this.defeated.add(key);
        // Uses |= rather than || so every add still runs after changed is already true.
        changed |= this.generated.add(key);
        changed |= this.awakened.add(key);

        if (changed) {
            this.setDirty();
        }
    }

    /**
     * Loads persisted citadel state from world data.
     *
     * @param tag serialized saved-data tag
     * @param registries active registry access holder
     * @return loaded citadel data object
     */
    private static AbyssCitadelData load(CompoundTag tag, HolderLookup.Provider registries) {
        AbyssCitadelData data = new AbyssCitadelData();

        // A missing list is read as an empty array, so a save lacking one of the three keys loads
        // with that set empty.
        for (long key : tag.getLongArray("Generated")) {
            data.generated.add(key);
        }
        for (long key : tag.getLongArray("Defeated")) {
            data.defeated.add(key);
        }
        for (long key : tag.getLongArray("Awakened")) {
            data.awakened.add(key);
        }

        return data;
    }

    /**
     * Saves the generated, defeated, and awakened citadel keys into the tag.
     *
     * @param tag target compound tag
     * @param registries active registry access holder
     * @return the modified tag instance
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("Generated", toArray(this.generated));
        tag.putLongArray("Defeated", toArray(this.defeated));
        tag.putLongArray("Awakened", toArray(this.awakened));
        return tag;
    }

    /**
     * Converts the supplied set into a long array for NBT storage.
     *
     * @param values source set of citadel keys
     * @return serialized key array
     */
    private static long[] toArray(Set<Long> values) {
        // Unboxes each key. The output order follows HashSet iteration and need not match the
        // order keys were marked.
        long[] out = new long[values.size()];
        int index = 0;

        for (long value : values) {
            out[index++] = value;
        }

        return out;
    }
}
