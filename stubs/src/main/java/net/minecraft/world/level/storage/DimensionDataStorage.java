// Stand-in for Minecraft's DimensionDataStorage: named SavedData kept in memory, saved to in-memory NBT on save().
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** What save() wrote, by name: read back by a later get of data that is not cached. */
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && saved.containsKey(name)) {
            data = factory.deserializer().apply(saved.get(name).getCompound("data"), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty SavedData to its NBT form. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                // Minecraft's root also records a data version; here the root holds only "data".
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), registries));
                saved.put(name, root);
                data.setDirty(false);
            }
        });
    }

    /** A restart's view of the data: saves what is dirty and forgets the loaded objects, so the next get loads each back through its factory. */
    public void reload() {
        save();
        cache.clear();
    }

}
