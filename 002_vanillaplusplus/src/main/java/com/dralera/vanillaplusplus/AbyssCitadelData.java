/*
 * Keeps three persisted sets of long keys (generated, awakened, defeated) in the overworld's
 * saved-data storage. get returns the one shared instance, loading it or creating it empty. The
 * mark methods add keys and flag the data dirty only when a set actually grows, so the game then
 * writes it through save. load rebuilds the sets from the stored long arrays on the next start.
 */
package com.dralera.vanillaplusplus;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class AbyssCitadelData extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_abyss_citadels_v3";
    private static final Factory<AbyssCitadelData> FACTORY = new Factory<>(AbyssCitadelData::new, AbyssCitadelData::load);
    private final Set<Long> generated = new HashSet<>();
    private final Set<Long> defeated = new HashSet<>();
    private final Set<Long> awakened = new HashSet<>();

    public static AbyssCitadelData get(MinecraftServer server) {
        // Storage always comes from the overworld, so callers in any dimension get the same
        // instance under this name.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean isGenerated(long key) { return generated.contains(key); }
    public boolean isDefeated(long key) { return defeated.contains(key); }
    public boolean isAwakened(long key) { return awakened.contains(key); }

    public void markGenerated(long key) {
        if (generated.add(key)) setDirty();
    }

    public void markAwakened(long key) {
        if (awakened.add(key)) setDirty();
    }

    /**
     * Defeat implies the other two states, so isGenerated and isAwakened report true for a
     * defeated key even if it was never marked that way.
     */
    public void markDefeated(long key) {
        boolean changed = defeated.add(key);
        // The non-short-circuit |= makes all three adds run even after the first one reports a
        // change.
        changed |= generated.add(key);
        changed |= awakened.add(key);
        if (changed) setDirty();
    }

    private static AbyssCitadelData load(CompoundTag tag, HolderLookup.Provider provider) {
        AbyssCitadelData data = new AbyssCitadelData();
        // A missing entry yields an empty array, so an older or empty tag loads as empty sets
        // rather than failing.
        for (long key : tag.getLongArray("Generated")) data.generated.add(key);
        for (long key : tag.getLongArray("Defeated")) data.defeated.add(key);
        for (long key : tag.getLongArray("Awakened")) data.awakened.add(key);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putLongArray("Generated", toArray(generated));
        tag.putLongArray("Defeated", toArray(defeated));
        tag.putLongArray("Awakened", toArray(awakened));
        return tag;
    }

    /**
     * Array order follows HashSet iteration and so is unspecified, which is harmless because load
     * puts the values back into sets.
     */
    private static long[] toArray(Set<Long> values) {
        long[] result = new long[values.size()];
        int index = 0;
        for (long value : values) result[index++] = value;
        return result;
    }
}
