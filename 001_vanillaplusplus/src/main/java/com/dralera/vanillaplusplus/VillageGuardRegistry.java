/*
 * Keeps guard posts in world saved data, each holding a dimension, a center block and at most two
 * guard UUIDs. The data is stored through the overworld's data storage, so one instance covers
 * every dimension. Callers fetch it with get, link a position to a post with getOrCreate, which
 * reuses any post within 64 blocks in the same dimension, and then attach or detach guards by
 * UUID. Each change to posts or guard lists calls setDirty, so save writes the map out as numbered
 * Entry tags and load rebuilds it, skipping entries it cannot read.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-wide persistent registry of village guard posts and the guards linked to them. */
public final class VillageGuardRegistry extends SavedData {
    /**
     * Key of the saved data in the overworld's storage; renaming it makes get start from an empty
     * registry instead of the saved one.
     */
    private static final String DATA_NAME = "obsidiansurvival_village_guards";
    private static final Factory<VillageGuardRegistry> FACTORY = new Factory<>(VillageGuardRegistry::new, VillageGuardRegistry::load);
    /**
     * Radius in blocks, compared as a squared straight-line distance, 64 * 64 = 4096.
     */
    private static final int VILLAGE_LINK_RADIUS = 64;

    public static final class GuardPost {
        private final UUID id;
        private final ResourceKey<Level> dimension;
        private final BlockPos center;
        /**
         * Holds at most two UUIDs; addGuard and load both cap it at two.
         */
        private final List<UUID> guards = new ArrayList<>(2);

        private GuardPost(UUID id, ResourceKey<Level> dimension, BlockPos center) {
            this.id = id;
            this.dimension = dimension;
            this.center = center.immutable();
        }

        public UUID id() {
            return this.id;
        }

        public ResourceKey<Level> dimension() {
            return this.dimension;
        }

        public BlockPos center() {
            return this.center;
        }

        /**
         * Hands out a copy, so callers cannot grow the list past two or change it without
         * setDirty.
         */
        public List<UUID> guards() {
            return List.copyOf(this.guards);
        }
    }

    /**
     * Insertion order sets the Entry numbering in save and decides ties in findNearby.
     */
    private final Map<UUID, GuardPost> posts = new LinkedHashMap<>();

    public static VillageGuardRegistry get(MinecraftServer server) {
        // On first call this reads the stored tag through load, or builds an empty registry if
        // nothing is saved.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public Collection<GuardPost> all() {
        return List.copyOf(this.posts.values());
    }

    public GuardPost getOrCreate(ResourceKey<Level> dimension, BlockPos center) {
        GuardPost nearby = findNearby(dimension, center);
        if (nearby != null) {
            return nearby;
        }

        // A new post is centered exactly on the given position and starts with no guards.
        GuardPost post = new GuardPost(UUID.randomUUID(), dimension, center);
        this.posts.put(post.id, post);
        this.setDirty();
        return post;
    }

    /**
     * Returns the closest post in the same dimension within the radius, or null if there is none.
     * For a post at (0,64,0) and a position at (40,64,48), the distance is 1600 + 2304 = 3904 ≤
     * 4096, so it links; at (48,64,48) the distance is 4608, so it does not.
     */
    public GuardPost findNearby(ResourceKey<Level> dimension, BlockPos pos) {
        GuardPost nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        long radiusSquared = (long) VILLAGE_LINK_RADIUS * VILLAGE_LINK_RADIUS;
        for (GuardPost post : this.posts.values()) {
            if (post.dimension != dimension) {
                continue;
            }

            long dx = post.center.getX() - pos.getX();
            long dy = post.center.getY() - pos.getY();
            long dz = post.center.getZ() - pos.getZ();
            // Squaring in long keeps large coordinate differences from overflowing int.
            long distanceSquared = dx * dx + dy * dy + dz * dz;
            // Strict < keeps the earliest-inserted post when two are equally close.
            if (distanceSquared <= radiusSquared && distanceSquared < nearestDistance) {
                nearest = post;
                nearestDistance = distanceSquared;
            }
        }
        return nearest;
    }

    /**
     * Unknown post ids report 0, the same as an empty post.
     */
    public int guardCount(UUID postId) {
        GuardPost post = this.posts.get(postId);
        return post == null ? 0 : post.guards.size();
    }

    /**
     * Does nothing for an unknown post, a guard already listed there, or a post that already has
     * two guards; it gives no signal that the guard was rejected.
     */
    public void addGuard(UUID postId, UUID guardId) {
        GuardPost post = this.posts.get(postId);
        if (post == null || post.guards.contains(guardId)) {
            return;
        }
        if (post.guards.size() >= 2) {
            return;
        }
        post.guards.add(guardId);
        this.setDirty();
    }

    /**
     * Guards are not indexed, so this scans posts in insertion order and removes the UUID only
     * from the first post that lists it.
     */
    public void removeGuard(UUID guardId) {
        for (GuardPost post : this.posts.values()) {
            if (post.guards.remove(guardId)) {
                this.setDirty();
                return;
            }
        }
    }

    private static VillageGuardRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        VillageGuardRegistry registry = new VillageGuardRegistry();
        int entries = tag.getInt("Count");
        for (int i = 0; i < entries; i++) {
            CompoundTag postTag = tag.getCompound("Entry" + i);
            // Entries missing Id or Center, or with a Dimension that does not parse, are dropped
            // rather than failing the load.
            if (!postTag.hasUUID("Id") || !postTag.contains("Center")) {
                continue;
            }

            ResourceLocation dimensionId = ResourceLocation.tryParse(postTag.getString("Dimension"));
            if (dimensionId == null) {
                continue;
            }

            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
            GuardPost post = new GuardPost(postTag.getUUID("Id"), dimension, BlockPos.of(postTag.getLong("Center")));
            // Clamped to two; missing Guard slots below that count are skipped.
            int guardCount = Math.min(2, postTag.getInt("GuardCount"));
            for (int guardIndex = 0; guardIndex < guardCount; guardIndex++) {
                if (postTag.hasUUID("Guard" + guardIndex)) {
                    post.guards.add(postTag.getUUID("Guard" + guardIndex));
                }
            }
            registry.posts.put(post.id, post);
        }
        return registry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The counter names each Entry tag and becomes Count, so load reads exactly Entry0 to
        // Entry(Count-1).
        int entry = 0;
        for (GuardPost post : this.posts.values()) {
            CompoundTag postTag = new CompoundTag();
            postTag.putUUID("Id", post.id);
            postTag.putString("Dimension", post.dimension.location().toString());
            // asLong packs the position into one long, and load unpacks it with BlockPos.of.
            postTag.putLong("Center", post.center.asLong());
            postTag.putInt("GuardCount", post.guards.size());
            for (int i = 0; i < post.guards.size() && i < 2; i++) {
                postTag.putUUID("Guard" + i, post.guards.get(i));
            }
            tag.put("Entry" + entry++, postTag);
        }
        tag.putInt("Count", entry);
        return tag;
    }
}
