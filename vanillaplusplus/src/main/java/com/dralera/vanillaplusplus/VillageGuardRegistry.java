/*
 * Persists guard posts in the overworld's saved-data storage as a map from post id to GuardPost.
 * getOrCreate reuses the closest post in the same dimension within 64 blocks, measured as
 * straight-line distance, and otherwise creates a post centered on the given position. Guards are
 * added by post id, up to two per post, and removed by guard id. save writes the posts as numbered
 * Entry tags plus a Count, which load reads back, dropping malformed entries.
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

/**
 * Persisted guard posts: each post links a village center in a dimension to at most two guard UUIDs.
 */
public final class VillageGuardRegistry extends SavedData {
    private static final String DATA_NAME = "obsidiansurvival_village_guards";
    private static final Factory<VillageGuardRegistry> FACTORY = new Factory<>(
            VillageGuardRegistry::new,
            VillageGuardRegistry::load);
    private static final int VILLAGE_LINK_RADIUS = 64;

    /**
     * The guards list is changed only by the enclosing registry through direct field access.
     * Outside code sees copies.
     */
    public static final class GuardPost {
        private final UUID id;
        private final ResourceKey<Level> dimension;
        private final BlockPos center;
        private final List<UUID> guards = new ArrayList<>(2);

        private GuardPost(UUID id, ResourceKey<Level> dimension, BlockPos center) {
            this.id = id;
            this.dimension = dimension;
            this.center = center.immutable();
        }

        public UUID id() {
            return id;
        }

        public ResourceKey<Level> dimension() {
            return dimension;
        }

        public BlockPos center() {
            return center;
        }

        public List<UUID> guards() {
            return List.copyOf(guards);
        }
    }

    /**
     * Insertion order fixes the order of saved entries and decides ties in findNearby, where the
     * first post at the smallest distance wins.
     */
    private final Map<UUID, GuardPost> posts = new LinkedHashMap<>();

    public static VillageGuardRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public Collection<GuardPost> all() {
        return List.copyOf(posts.values());
    }

    /**
     * A villager within 64 blocks of an existing post joins that post, so one village does not
     * spawn several posts.
     */
    public GuardPost getOrCreate(ResourceKey<Level> dimension, BlockPos villagerPos) {
        GuardPost nearby = findNearby(dimension, villagerPos);
        if (nearby != null) {
            return nearby;
        }
        GuardPost created = new GuardPost(UUID.randomUUID(), dimension, villagerPos);
        posts.put(created.id, created);
        setDirty();
        return created;
    }

    public GuardPost findNearby(ResourceKey<Level> dimension, BlockPos pos) {
        GuardPost best = null;
        long bestDistSq = Long.MAX_VALUE;
        // long arithmetic keeps the squares from overflowing int on far-apart coordinates. 64
        // squared is 4096.
        long radiusSq = (long) VILLAGE_LINK_RADIUS * VILLAGE_LINK_RADIUS;
        for (GuardPost post : posts.values()) {
            if (post.dimension != dimension) {
                continue;
            }
            long dx = post.center.getX() - pos.getX();
            long dy = post.center.getY() - pos.getY();
            long dz = post.center.getZ() - pos.getZ();
            // For example, dx 30, dy 10, dz 40 gives 900 + 100 + 1600 = 2600, which is at most
            // 4096 and so within range.
            long distSq = dx * dx + dy * dy + dz * dz;
            if (distSq <= radiusSq && distSq < bestDistSq) {
                bestDistSq = distSq;
                best = post;
            }
        }
        return best;
    }

    public int guardCount(UUID postId) {
        GuardPost post = posts.get(postId);
        // An unknown post id reads as zero guards.
        return post == null ? 0 : post.guards.size();
    }

    public void addGuard(UUID postId, UUID guardId) {
        GuardPost post = posts.get(postId);
        // An unknown post or a guard already listed is ignored, so repeated calls add no
        // duplicates.
        if (post == null || post.guards.contains(guardId)) {
            return;
        }
        // At most two guards per post.
        if (post.guards.size() >= 2) {
            return;
        }
        post.guards.add(guardId);
        setDirty();
    }

    /**
     * Stops after the first post that held the guard; nothing happens when no post holds it.
     */
    public void removeGuard(UUID guardId) {
        for (GuardPost post : posts.values()) {
            if (post.guards.remove(guardId)) {
                setDirty();
                return;
            }
        }
    }

    private static VillageGuardRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        VillageGuardRegistry data = new VillageGuardRegistry();
        // A missing Count reads as 0, which loads an empty registry.
        int count = tag.getInt("Count");
        for (int i = 0; i < count; i++) {
            CompoundTag entry = tag.getCompound("Entry" + i);
            // Entries without an Id or a Center are skipped, as are dimension strings that do not
            // parse.
            if (!entry.hasUUID("Id") || !entry.contains("Center")) {
                continue;
            }
            ResourceLocation dimId = ResourceLocation.tryParse(entry.getString("Dimension"));
            if (dimId == null) {
                continue;
            }
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimId);
            GuardPost post = new GuardPost(entry.getUUID("Id"), dimension, BlockPos.of(entry.getLong("Center")));
            // Caps stored counts at two. Missing Guard slots are skipped rather than failing the
            // load.
            int guardCount = Math.min(2, entry.getInt("GuardCount"));
            for (int g = 0; g < guardCount; g++) {
                if (entry.hasUUID("Guard" + g)) {
                    post.guards.add(entry.getUUID("Guard" + g));
                }
            }
            data.posts.put(post.id, post);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        int i = 0;
        for (GuardPost post : posts.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", post.id);
            entry.putString("Dimension", post.dimension.location().toString());
            entry.putLong("Center", post.center.asLong());
            entry.putInt("GuardCount", post.guards.size());
            for (int g = 0; g < post.guards.size() && g < 2; g++) {
                entry.putUUID("Guard" + g, post.guards.get(g));
            }
            tag.put("Entry" + i++, entry);
        }
        // Count equals the number of Entry tags just written, numbered from 0.
        tag.putInt("Count", i);
        return tag;
    }
}
