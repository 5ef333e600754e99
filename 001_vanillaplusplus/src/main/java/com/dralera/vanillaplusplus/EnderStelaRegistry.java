/*
 * Server-wide saved data listing named waypoints, each identified by its dimension and block
 * position. It lives in the overworld's data storage, so every dimension shares one registry.
 * Callers register or remove entries by position; prune drops entries whose dimension is gone or
 * whose block is no longer the stela block; all returns a name-sorted copy. save writes Count plus
 * Entry0…EntryN-1 compounds, and load reads them back while skipping malformed entries.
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
	private static final String DATA_NAME = "obsidiansurvival_ender_stelae";
	private static final SavedData.Factory<EnderStelaRegistry> FACTORY = new SavedData.Factory<>(
		EnderStelaRegistry::new,
		EnderStelaRegistry::load
	);

	/**
	 * Keys are "<dimension id>|<packed pos>", so one entry exists per position. Registering a
	 * position again replaces its name but keeps the LinkedHashMap insertion slot, which is the
	 * order save uses.
	 */
	private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();

	public record Waypoint(String name, ResourceKey<Level> dimension, BlockPos pos) {
	}

	public static EnderStelaRegistry get(MinecraftServer server) {
		// Loads the data from disk, or creates an empty registry if none exists, and caches it for
		// later calls.
		return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
	}

	private static String key(ResourceKey<Level> dimension, BlockPos pos) {
		return dimension.location() + "|" + pos.asLong();
	}

	public void register(String name, ResourceKey<Level> dimension, BlockPos pos) {
		// Stores an immutable copy because callers may pass a mutable position that changes
		// afterwards.
		waypoints.put(key(dimension, pos), new Waypoint(name, dimension, pos.immutable()));
		this.setDirty();
	}

	public void remove(ResourceKey<Level> dimension, BlockPos pos) {
		// setDirty is only called when an entry was actually removed, so removing an unknown
		// position causes no save.
		if (waypoints.remove(key(dimension, pos)) != null) {
			this.setDirty();
		}
	}

	public Waypoint get(ResourceKey<Level> dimension, BlockPos pos) {
		return waypoints.get(key(dimension, pos));
	}

	public List<Waypoint> all() {
		List<Waypoint> list = new ArrayList<>(waypoints.values());
		// Sorts a fresh copy, so the stored order is unchanged; the sort is stable, so equal names
		// keep their insertion order.
		list.sort(Comparator.comparing(Waypoint::name, String.CASE_INSENSITIVE_ORDER));
		return list;
	}

	// Drops waypoints whose dimension is gone or whose block is no longer an ender stela
	public void prune(MinecraftServer server) {
		boolean changed = false;
		// Iterates over a snapshot of the keys because entries are removed from the map inside the
		// loop.
		for (String waypointKey : new ArrayList<>(waypoints.keySet())) {
			Waypoint waypoint = waypoints.get(waypointKey);
			ServerLevel level = server.getLevel(waypoint.dimension());
			if (level == null) {
				waypoints.remove(waypointKey);
				changed = true;
				continue;
			}

			// Loads the chunk first so the block-state check reads the real block, not an unloaded
			// placeholder.
			level.getChunkAt(waypoint.pos());
			if (!level.getBlockState(waypoint.pos()).is(VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get())) {
				waypoints.remove(waypointKey);
				changed = true;
			}
		}

		if (changed) {
			this.setDirty();
		}
	}

	private static EnderStelaRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
		EnderStelaRegistry registry = new EnderStelaRegistry();
		int count = tag.getInt("Count");
		for (int i = 0; i < count; i++) {
			CompoundTag entry = tag.getCompound("Entry" + i);
			ResourceLocation dimensionId = ResourceLocation.tryParse(entry.getString("Dimension"));
			String name = entry.getString("Name");
			// Entries with an unparsable dimension, a blank name or no position are dropped
			// silently and will be missing from the next save.
			if (dimensionId == null || name.isBlank() || !entry.contains("Pos")) {
				continue;
			}
			ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
			BlockPos pos = BlockPos.of(entry.getLong("Pos"));
			registry.waypoints.put(key(dimension, pos), new Waypoint(name, dimension, pos));
		}
		return registry;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		// Indices run from 0 without gaps, and Count records how many were written, which is what
		// load loops over.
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
