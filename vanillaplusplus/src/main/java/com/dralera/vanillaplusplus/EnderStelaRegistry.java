/*
 * Keeps one server-wide saved list of named Ender Stela waypoints, keyed by dimension and block
 * position, and writes it into the overworld's data storage. Callers fetch the shared instance
 * with get(server), then add, remove, look up or list entries. Each change marks the data dirty so
 * it is saved. prune drops stale entries. load and save read and write the same numbered Entry
 * tags plus a Count.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class EnderStelaRegistry extends SavedData {
    /**
     * Storage name for the data; the factory either builds an empty registry or runs load on the
     * saved tag.
     */
    private static final String DATA_NAME = "obsidiansurvival_ender_stelae";
    private static final SavedData.Factory<EnderStelaRegistry> FACTORY =
            new SavedData.Factory<>(EnderStelaRegistry::new, EnderStelaRegistry::load);

    /**
     * Keys come from key(); insertion order is kept, so save writes entries in the order they were
     * first registered.
     */
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();

    public record Waypoint(String name, ResourceKey<Level> dimension, BlockPos pos) {
    }

    /**
     * Joins the dimension id and the packed block position, so the same coordinates in two
     * dimensions give two different keys.
     */
    private static String key(ResourceKey<Level> dimension, BlockPos pos) {
        return dimension.location() + "|" + pos.asLong();
    }

    /**
     * Always goes through the overworld's storage, so every dimension shares this one instance.
     */
    public static EnderStelaRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Registering at an already known spot replaces that entry, which is how a rename works. The
     * position is made immutable because a mutable BlockPos could change after it was stored.
     */
    public void register(String name, ResourceKey<Level> dimension, BlockPos pos) {
        waypoints.put(key(dimension, pos), new Waypoint(name, dimension, pos.immutable()));
        setDirty();
    }

    /**
     * Marks the data dirty only when an entry was actually removed.
     */
    public void remove(ResourceKey<Level> dimension, BlockPos pos) {
        if (waypoints.remove(key(dimension, pos)) != null) {
            setDirty();
        }
    }

    /**
     * Returns null when no waypoint is stored at that spot.
     */
    public Waypoint get(ResourceKey<Level> dimension, BlockPos pos) {
        return waypoints.get(key(dimension, pos));
    }

    /**
     * Returns a sorted copy, so the stored order and save order stay as they were; for example,
     * "beta" comes before "Gamma" whatever the case.
     */
    public List<Waypoint> all() {
        List<Waypoint> result = new ArrayList<>(waypoints.values());
        result.sort(Comparator.comparing(Waypoint::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /** Drops records whose dimension is gone or whose block is no longer an Ender pearl block. */
    public void prune(MinecraftServer server) {
        boolean changed = false;
        // Loops over a copy of the keys so entries can be removed from the map during the loop.
        for (String k : new ArrayList<>(waypoints.keySet())) {
            Waypoint waypoint = waypoints.get(k);
            ServerLevel level = server.getLevel(waypoint.dimension());
            if (level == null) {
                waypoints.remove(k);
                changed = true;
                continue;
            }
            // Loads the chunk first, so the block check reads the real block rather than an
            // unloaded chunk.
            level.getChunkAt(waypoint.pos());
            if (!level.getBlockState(waypoint.pos()).is(VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get())) {
                waypoints.remove(k);
                changed = true;
            }
        }
        if (changed) {
            setDirty();
        }
    }

    private static EnderStelaRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        EnderStelaRegistry data = new EnderStelaRegistry();
        // A tag without Count reads as 0, which gives an empty registry.
        int count = tag.getInt("Count");
        for (int i = 0; i < count; i++) {
            CompoundTag entry = tag.getCompound("Entry" + i);
            ResourceLocation dimId = ResourceLocation.tryParse(entry.getString("Dimension"));
            String name = entry.getString("Name");
            // Entries with a bad dimension id, a blank name or no Pos are skipped without an
            // error.
            if (dimId == null || name.isBlank() || !entry.contains("Pos")) {
                continue;
            }
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimId);
            BlockPos pos = BlockPos.of(entry.getLong("Pos"));
            data.waypoints.put(key(dimension, pos), new Waypoint(name, dimension, pos));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Entries are written as Entry0, Entry1 and so on, and then Count holds how many were
        // written, which load depends on.
        int i = 0;
        for (Waypoint waypoint : waypoints.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", waypoint.name());
            entry.putString("Dimension", waypoint.dimension().location().toString());
            entry.putLong("Pos", waypoint.pos().asLong());
            tag.put("Entry" + i++, entry);
        }
        tag.putInt("Count", i);
        return tag;
    }
}
