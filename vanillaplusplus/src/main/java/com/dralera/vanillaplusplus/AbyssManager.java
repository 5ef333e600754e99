/*
 * Runs the abyss dimension from the server tick. It moves overworld players who fall below the
 * build floor into the abyss and lays procedural obsidian and blackstone terrain chunk by chunk
 * around players. It also places villages and citadels on grid points derived from the world seed
 * as players come near. Terrain and structure positions come from the seed through mix, so region
 * coordinates alone fix where a structure sits. AbyssChunkData, AbyssVillageData and
 * AbyssCitadelData records are checked before building and marked after. Each structure builder
 * first calls generateChunk over its footprint, then clears air, lays platforms, adds buildings
 * and runs supports down to the terrain with buildSupportToGround. Built citadels summon a
 * Noctarch when a player closes in, and Nocteran mobs spawn around players on a timer.
 */
package com.dralera.vanillaplusplus;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;

/**
 * Holds only static members, and the private constructor blocks instances. No state is kept in
 * fields between ticks: everything persistent is read back from the level or from the data objects
 * fetched through the server.
 */
public final class AbyssManager {
    private AbyssManager() {}

    /**
     * Compared against level.dimension() to tell the abyss apart from other levels. It is also the
     * lookup key for getServer().getLevel, which this code treats as possibly returning null.
     */
    public static final ResourceKey<Level> ABYSS = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss")
    );

    /**
     * Terrain reference height. generateChunk fills columns from BASE_Y - 3 (28) up to a top
     * clamped into 31..51. findSurfaceBelow stops searching at 28, and findSurface falls back to
     * 31 when a column holds no ground. determineVillageY clamps village floors to 38..49 from it.
     */
    private static final int BASE_Y = 31;
    /**
     * Side length of the square regions that each hold exactly one village candidate. villageFor
     * puts the candidate 224 blocks into the region plus a jitter of up to 80 either way, so every
     * village center lies 144..304 blocks from its region's low corner.
     */
    private static final int VILLAGE_REGION_SIZE = 448;
    /**
     * Deck height of every citadel. The platform layers occupy 49..52, and walls, towers, stairs
     * and spires are all measured upward from this value.
     */
    private static final int CITADEL_Y = 52;
    /**
     * Region size for citadel candidates. With the 320 center offset and a jitter of up to 120, a
     * citadel center lies 200..440 blocks from its region's low corner.
     */
    private static final int CITADEL_REGION_SIZE = 640;

    /**
     * Key packs the two region indices with ChunkPos.asLong and is the id passed to
     * AbyssVillageData and the cleanup helper. x and z are the block-space center that every
     * village builder measures from.
     */
    private record Village(long key, int x, int z) {}
    /**
     * Same layout as Village. The key is also handed to the Noctarch through setCitadelKey, so the
     * boss can be tied back to the citadel that spawned it.
     */
    private record Citadel(long key, int x, int z) {}

    /**
     * Entry point run once per level per tick. DragonPerchFixer runs for every level before the
     * branch. The abyss level then gets generation, ambience and spawning. Any other level goes to
     * checkFallThroughBedrock, which ignores everything but the overworld.
     */
    public static void tick(ServerLevel level) {
        DragonPerchFixer.tick(level);
        if (level.dimension().equals(ABYSS)) {
            tickAbyss(level);
        } else {
            checkFallThroughBedrock(level);
        }
    }

    /**
     * Handles the overworld-to-abyss transfer. A player who drops below the world floor is placed
     * standing on abyss ground at the same x and z.
     */
    private static void checkFallThroughBedrock(ServerLevel level) {
        if (!level.dimension().equals(Level.OVERWORLD)) return;

        // Iterates a copy because teleporting a player into another level changes this level's
        // player list during the loop.
        for (ServerPlayer player : List.copyOf(level.players())) {
            if (player.isSpectator() || player.isPassenger()) continue;
            // Only players at least a quarter block below the minimum build height qualify.
            // Spectators and riders were skipped just above.
            if (player.getY() > level.getMinBuildHeight() - 0.25) continue;

            ServerLevel abyss = level.getServer().getLevel(ABYSS);
            // Without an abyss level there is nowhere to send the player, so they are left where
            // they are and checked again next tick.
            if (abyss == null) continue;

            int tx = Mth.floor(player.getX());
            int tz = Mth.floor(player.getZ());
            // Shifting right by 4 floors toward negative infinity, so x = -1 maps to chunk -1, not
            // 0.
            ChunkPos chunk = new ChunkPos(tx >> 4, tz >> 4);
            // The target column must be generated before findSurface reads it. On empty space
            // findSurface would return its BASE_Y fallback instead of the real ground.
            generateChunk(abyss, chunk);
            int surface = findSurface(abyss, tx, tz);
            // Two blocks above the first ground block, e.g. ground at 40 puts the player's feet at
            // 42, clear of the surface block.
            double y = surface + 2.0;

            level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 70, 0.6, 1.0, 0.6, 0.2);

            player.teleportTo(abyss, tx + 0.5, y, tz + 0.5, player.getYRot(), player.getXRot());
            // Zeroing velocity and fall distance keeps the speed and distance from the long
            // overworld drop from carrying over into a hard landing in the abyss.
            player.setDeltaMovement(0.0, 0.0, 0.0);
            player.resetFallDistance();
            player.displayClientMessage(Component.translatable("message.obsidiansurvival.abyss.enter"), false);
        }
    }

    /**
     * Per-tick work for the abyss: terrain around each player, then ambience, village and citadel
     * checks and mob spawning on separate tick cadences.
     */
    private static void tickAbyss(ServerLevel level) {
        // With nobody in the abyss nothing is generated, spawned or rendered, so the whole tick is
        // skipped.
        if (level.players().isEmpty()) return;

        long time = level.getGameTime();
        for (ServerPlayer player : List.copyOf(level.players())) {
            ChunkPos center = new ChunkPos(player.blockPosition());
            int generatedThisTick = 0;
            int maxPerTick = 12;
            int radius = 7;
            AbyssChunkData chunkData = AbyssChunkData.get(level.getServer());

            // Walks square rings outward from the player's chunk. Ring 0 is one chunk and ring r
            // has 8r chunks, so radius 7 covers a 15 by 15 area of 225 chunks, nearest first.
            for (int r = 0; r <= radius; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Keeps only cells on the current ring's perimeter, Chebyshev distance
                        // exactly r, so inner cells are not revisited on outer rings.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        ChunkPos target = new ChunkPos(center.x + dx, center.z + dz);
                        // Chunks already processed do not count toward the per-tick cap, so a
                        // fully generated area costs only these lookups.
                        if (chunkData.isProcessed(target)) continue;
                        generateChunk(level, target);
                        // At most 12 chunks are generated per player per tick. The counter is
                        // reset for each player, so three players allow up to 36 in one tick. The
                        // three breaks unwind the nested loops once the cap is hit.
                        if (++generatedThisTick >= maxPerTick) break;
                    }
                    if (generatedThisTick >= maxPerTick) break;
                }
                if (generatedThisTick >= maxPerTick) break;
            }
        }

        // Cadences are independent modulo checks: ash every 8 ticks, villages every 14, citadels
        // every 10 and Nocteran attempts every 80. For example, tick 560 is divisible by all four,
        // so everything runs on it.
        if (time % 8 == 0) {
            for (ServerPlayer player : List.copyOf(level.players())) {
                level.sendParticles(ParticleTypes.ASH, player.getX(), player.getY() + 2.0, player.getZ(), 8, 8.0, 3.0, 8.0, 0.01);
                // Roughly one ambience pass in four also emits dragon breath near the player's
                // feet.
                if (level.getRandom().nextInt(4) == 0) {
                    level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 0.3, player.getZ(), 3, 5.0, 0.4, 5.0, 0.01);
                }
            }
        }

        if (time % 14 == 0) tickVillages(level);
        if (time % 10 == 0) tickCitadels(level);
        if (time % 80 == 0) {
            for (ServerPlayer player : List.copyOf(level.players())) {
                trySpawnNocteran(level, player);
            }
        }
    }


    /**
     * For each player, checks the nine village candidates around them. It builds those within
     * range that are not recorded yet and gives the cleanup helper a chance at each one.
     */
    private static void tickVillages(ServerLevel level) {
        AbyssVillageData data = AbyssVillageData.get(level.getServer());
        for (ServerPlayer player : List.copyOf(level.players())) {
            int px = Mth.floor(player.getX());
            int pz = Mth.floor(player.getZ());
            // floorDiv keeps negative coordinates in the right region, e.g. px = -1 gives region
            // -1.
            int regionX = Math.floorDiv(px, VILLAGE_REGION_SIZE);
            int regionZ = Math.floorDiv(pz, VILLAGE_REGION_SIZE);
            // A 3 by 3 scan is enough for the 150 block trigger. A candidate two regions away is
            // at least 448 + 144 + 1 = 593 blocks off on that axis.
            for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
                for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
                    Village village = villageFor(level, rx, rz);
                    double dx = player.getX() - village.x();
                    double dz = player.getZ() - village.z();
                    double distanceSq = dx * dx + dz * dz;
                    // Horizontal distance only, compared squared against 22500. The village is
                    // built once and then recorded, so later passes skip the build.
                    if (distanceSq <= 150.0 * 150.0 && !data.isGenerated(village.key())) {
                        generateVillage(level, village);
                        data.markGenerated(village.key());
                    }
                    // Called for all nine candidates on every pass, generated or not, with the
                    // squared distance so the helper can use its own threshold.
                    VillageFloatingCleanup.maybeCleanup(level, village.x(), village.z(), village.key(), distanceSq);
                }
            }
        }
    }

    /**
     * Computes a region's village center purely from the seed and region indices. Repeated calls,
     * including those from isNearAbyssVillage, always agree on where a village is.
     */
    private static Village villageFor(ServerLevel level, int regionX, int regionZ) {
        long key = ChunkPos.asLong(regionX, regionZ);
        // A fixed constant is xored into the seed so village hashes differ from citadel and
        // terrain hashes for the same region indices.
        long h = mix(level.getSeed() ^ 0x56494c4c414745L, regionX, regionZ);
        // floorMod by 161 gives 0..160, so jitter runs -80..80. The z jitter reads the hash
        // shifted right 17 bits so the two axes do not move in lockstep.
        int jitterX = Math.floorMod(h, 161) - 80;
        int jitterZ = Math.floorMod(h >>> 17, 161) - 80;
        // Example: region (1, -1) with both jitters 0 gives x = 448 + 224 = 672 and z = -448 + 224
        // = -224.
        int x = regionX * VILLAGE_REGION_SIZE + VILLAGE_REGION_SIZE / 2 + jitterX;
        int z = regionZ * VILLAGE_REGION_SIZE + VILLAGE_REGION_SIZE / 2 + jitterZ;
        return new Village(key, x, z);
    }

    /**
     * Builds a whole village in a fixed order: terrain, air clearing, two-layer platform,
     * foundations, buildings, paths, decoration, pylons, supports, and finally residents. Later
     * steps deliberately overwrite or test the blocks left by earlier ones.
     */
    private static void generateVillage(ServerLevel level, Village village) {
        int cx = village.x();
        int cz = village.z();
        // Covers 58 blocks around the center in chunk units. For cx = 200 that is chunks 8..16,
        // nine per axis, all generated before any height is sampled.
        int minChunkX = Math.floorDiv(cx - 58, 16);
        int maxChunkX = Math.floorDiv(cx + 58, 16);
        int minChunkZ = Math.floorDiv(cz - 58, 16);
        int maxChunkZ = Math.floorDiv(cz + 58, 16);
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                generateChunk(level, new ChunkPos(x, z));
            }
        }
        // Sampled only after the chunks exist, so the median reflects real terrain rather than
        // fallback heights.
        int villageY = determineVillageY(level, cx, cz);
        // Seeded from the village position, so chest loot and the guard count come out the same
        // whenever the same village is built.
        RandomSource random = RandomSource.create(mix(level.getSeed() ^ 0xab15551L, cx, cz));
        // Clears everything from the platform up to y 80 over an octagon slightly wider than the
        // platform. Terrain spikes and hills inside the footprint are removed.
        for (int dx = -46; dx <= 46; dx++) {
            for (int dz = -46; dz <= 46; dz++) {
                int ax = Math.abs(dx);
                int az = Math.abs(dz);
                // The octagon is a square with cut corners, e.g. (43, 23) is kept but (43, 24) is
                // skipped because 67 > 66.
                if (ax > 43 || az > 43 || ax + az > 66) continue;
                for (int y = villageY + 1; y <= 80; y++) {
                    BlockPos p = new BlockPos(cx + dx, y, cz + dz);
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Lays two layers: the lower one at villageY - 1 and the walking floor at villageY. Every
        // building is then placed at villageY + 1 with its own floor at villageY.
        for (int dx = -42; dx <= 42; dx++) {
            for (int dz = -42; dz <= 42; dz++) {
                int ax = Math.abs(dx);
                int az = Math.abs(dz);
                if (ax > 40 || az > 40 || ax + az > 62) continue;

                BlockPos lower = new BlockPos(cx + dx, villageY - 1, cz + dz);
                BlockPos floor = lower.above();
                // The outermost band of the platform, where the lower layer becomes bedrock. For
                // example (40, 22) qualifies through ax >= 38 and also sits on the octagon's
                // diagonal limit of 62.
                boolean outerEdge = ax >= 38 || az >= 38 || ax + az >= 58;
                boolean mainRoad = ax <= 1 || az <= 1;
                // A square ring three blocks wide at distance 17..19 from the center on either
                // axis, forming the inner ring road.
                boolean ringRoad = (ax >= 17 && ax <= 19 && az <= 19) || (az >= 17 && az <= 19 && ax <= 19);
                boolean plazaBand = ax <= 9 && az <= 8;

                level.setBlock(lower, outerEdge ? Blocks.BEDROCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);

                BlockState floorState;
                // Roads take priority over the plaza band. On a road, every fourth diagonal (dx +
                // dz divisible by 4) is bedrock and the rest crying obsidian.
                if (mainRoad || ringRoad) {
                    floorState = ((dx + dz) & 3) == 0 ? Blocks.BEDROCK.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState();
                } else if (plazaBand) {
                    floorState = ((dx * dx + dz * dz) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                } else {
                    // Off the roads, roughly one block in 32 gets crying obsidian, where 5dx + 7dz
                    // is a multiple of 32.
                    floorState = ((dx * 5 + dz * 7) & 31) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                }
                level.setBlock(floor, floorState, Block.UPDATE_CLIENTS);
            }
        }

        // Foundations go in before the buildings because buildAbyssVillageFoundation searches down
        // from under the platform, and building supports later stop on whatever it placed.
        buildAbyssVillageFoundation(level, cx, villageY, cz);
        buildAbyssPlaza(level, cx, villageY + 1, cz);

        // Each dwelling faces the village center. localPos puts the door on the facing side, e.g.
        // the EAST one at cx - 22 has its door at cx - 18.
        buildAbyssDwelling(level, cx - 22, villageY + 1, cz - 18, 5, 4, Direction.EAST, 0, 2, true, random);
        buildAbyssDwelling(level, cx + 22, villageY + 1, cz - 18, 5, 4, Direction.WEST, 1, 2, true, random);
        buildAbyssDwelling(level, cx - 24, villageY + 1, cz + 16, 4, 4, Direction.EAST, 2, 1, true, random);
        buildAbyssDwelling(level, cx + 24, villageY + 1, cz + 16, 4, 4, Direction.WEST, 3, 1, true, random);
        buildAbyssDwelling(level, cx, villageY + 1, cz + 28, 4, 5, Direction.NORTH, 4, 2, true, random);

        buildAbyssMarket(level, cx, villageY + 1, cz - 23);
        buildAbyssWorkshop(level, cx + 29, villageY + 1, cz - 2, Direction.WEST, random);
        buildAbyssStorehouse(level, cx - 29, villageY + 1, cz + 2, Direction.EAST, random);
        buildAbyssShrine(level, cx + 13, villageY + 1, cz + 28);

        buildAbyssWaystation(level, cx - 13, villageY + 1, cz - 30, Direction.SOUTH, 0);
        buildAbyssWaystation(level, cx + 13, villageY + 1, cz - 30, Direction.SOUTH, 1);
        buildAbyssWatchtower(level, cx - 33, villageY + 1, cz - 31);
        buildAbyssWatchtower(level, cx + 33, villageY + 1, cz + 31);

        buildAbyssGate(level, cx, villageY + 1, cz - 40, Direction.NORTH);
        buildAbyssGate(level, cx, villageY + 1, cz + 40, Direction.SOUTH);
        buildAbyssGate(level, cx - 40, villageY + 1, cz, Direction.WEST);
        buildAbyssGate(level, cx + 40, villageY + 1, cz, Direction.EAST);

        // Paths are carved after every building. Their three-block clearance cuts through wall
        // blocks on the route but spares block entities and the listed workstations. Each target
        // sits just outside a building's entrance, e.g. (cx - 17, cz - 18) is the porch of the
        // dwelling at cx - 22.
        carveVillagePath(level, cx, villageY, cz, cx - 17, cz - 18);
        carveVillagePath(level, cx, villageY, cz, cx + 17, cz - 18);
        carveVillagePath(level, cx, villageY, cz, cx - 19, cz + 16);
        carveVillagePath(level, cx, villageY, cz, cx + 19, cz + 16);
        carveVillagePath(level, cx, villageY, cz, cx, cz + 22);
        carveVillagePath(level, cx, villageY, cz, cx, cz - 13);
        carveVillagePath(level, cx, villageY, cz, cx - 13, cz - 26);
        carveVillagePath(level, cx, villageY, cz, cx + 13, cz - 26);
        carveVillagePath(level, cx, villageY, cz, cx + 24, cz - 2);
        carveVillagePath(level, cx, villageY, cz, cx - 23, cz + 2);
        carveVillagePath(level, cx, villageY, cz, cx + 13, cz + 23);
        carveVillagePath(level, cx, villageY, cz, cx - 29, cz - 31);
        carveVillagePath(level, cx, villageY, cz, cx + 29, cz + 31);
        carveVillagePath(level, cx, villageY, cz, cx, cz - 40);
        carveVillagePath(level, cx, villageY, cz, cx, cz + 40);
        carveVillagePath(level, cx, villageY, cz, cx - 40, cz);
        carveVillagePath(level, cx, villageY, cz, cx + 40, cz);
        // Decoration runs after the paths so canPlaceVillageDecoration sees the final air and
        // floor layout.
        decorateAbyssVillage(level, cx, villageY + 1, cz);

        // Eight pylon sites in a ring about 34..36 blocks out, at the four corners and four edge
        // midpoints.
        int[][] pylons = {
                {-34, -34}, {0, -36}, {34, -34},
                {-36, 0}, {36, 0},
                {-34, 34}, {0, 36}, {34, 34}
        };
        for (int[] p : pylons) {
            buildAbyssPylon(level, cx + p[0], villageY, cz + p[1]);
        }

        // Supports every 8 blocks along the ring-road lines at 24 blocks out. Using villageY - 1
        // as the top fills only up to just under the lower platform layer.
        for (int sx = -32; sx <= 32; sx += 8) {
            buildSupportToGround(level, cx + sx, cz - 24, villageY - 1);
            buildSupportToGround(level, cx + sx, cz + 24, villageY - 1);
        }
        for (int sz = -32; sz <= 32; sz += 8) {
            buildSupportToGround(level, cx - 24, cz + sz, villageY - 1);
            buildSupportToGround(level, cx + 24, cz + sz, villageY - 1);
        }

        // Support points matching building centers, the plaza, the market and the ring-road
        // corners, so the heaviest parts have columns down to the terrain.
        int[][] majorSupports = {
                {-22, -18}, {22, -18}, {-24, 16}, {24, 16}, {0, 28},
                {0, -23}, {29, -2}, {-29, 2}, {13, 28},
                {-33, -31}, {33, 31}, {0, 0},
                {-18, -18}, {18, -18}, {-18, 18}, {18, 18}
        };
        for (int[] support : majorSupports) {
            buildSupportToGround(level, cx + support[0], cz + support[1], villageY - 1);
        }

        // A 108 by 108 by 28 box around the village.
        AABB residentArea = new AABB(cx - 54, villageY - 4, cz - 54, cx + 54, villageY + 24, cz + 54);
        // Existing residents and tagged guards in the box are discarded first, so rebuilding a
        // village does not stack duplicates on top of the old ones.
        level.getEntitiesOfClass(EndVillager.class, residentArea).forEach(Entity::discard);
        level.getEntitiesOfClass(MaterialGolem.class, residentArea, e -> e.getPersistentData().getBoolean("AbyssVillageGuard")).forEach(Entity::discard);
        spawnAbyssVillagers(level, cx, villageY + 1, cz);
        spawnAbyssVillageGuards(level, new BlockPos(cx, villageY, cz), random);
    }

    /**
     * Adds rows of solid piers under the platform at z = ±18 and ±30, plus perpendicular support
     * lines and four 2 by 2 columns near the plaza.
     */
    private static void buildAbyssVillageFoundation(ServerLevel level, int cx, int platformY, int cz) {
        for (int dx = -36; dx <= 36; dx += 6) {
            for (int dz : new int[]{-30, -18, 18, 30}) {
                // top is the lower platform layer, so each pier fills from just above the ground
                // up to one block below it.
                int top = platformY - 1;
                int ground = findSurfaceBelow(level, cx + dx, cz + dz, top - 1);
                for (int yy = ground + 1; yy < top; yy++) {
                    int depth = top - yy;
                    // Material depends on depth below the platform. Multiples of 7 take crying
                    // obsidian first, e.g. depth 21 is crying rather than bricks, other multiples
                    // of 3 take bricks, and the rest obsidian.
                    BlockState state = depth % 7 == 0
                            ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                            : depth % 3 == 0
                            ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                            : Blocks.OBSIDIAN.defaultBlockState();
                    level.setBlock(new BlockPos(cx + dx, yy, cz + dz), state, Block.UPDATE_CLIENTS);
                    // Only piers at x offsets that are multiples of 12 get a blackstone block
                    // beside their top five layers. Java's % returns 0 for -36 and -24 too.
                    if (depth <= 5 && dx % 12 == 0) {
                        level.setBlock(new BlockPos(cx + dx + 1, yy, cz + dz), Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        for (int dz = -36; dz <= 36; dz += 6) {
            for (int dx : new int[]{-30, -18, 18, 30}) {
                buildSupportToGround(level, cx + dx, cz + dz, platformY - 1);
            }
        }
        // Four 2 by 2 columns around the plaza. Their range reaches platformY - 1, so they replace
        // the lower platform layer in their footprint.
        for (int dx : new int[]{-8, 8}) {
            for (int dz : new int[]{-8, 8}) {
                int ground = findSurfaceBelow(level, cx + dx, cz + dz, platformY - 2);
                for (int yy = ground + 1; yy < platformY; yy++) {
                    // The pattern uses absolute y, so basalt bands line up across all four
                    // columns.
                    BlockState state = yy % 4 == 0
                            ? Blocks.POLISHED_BASALT.defaultBlockState()
                            : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    for (int ox = 0; ox <= 1; ox++) {
                        for (int oz = 0; oz <= 1; oz++) {
                            level.setBlock(new BlockPos(cx + dx + ox, yy, cz + dz + oz), state, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
    }

    /**
     * Samples 25 heights on a 5 by 5 grid spaced 12 apart and takes the median. A single spike or
     * hole cannot drag the whole village up or down.
     */
    private static int determineVillageY(ServerLevel level, int x, int z) {
        int[] heights = new int[25];
        int index = 0;
        for (int sx = -24; sx <= 24; sx += 12) {
            for (int sz = -24; sz <= 24; sz += 12) {
                heights[index++] = findSurface(level, x + sx, z + sz);
            }
        }
        Arrays.sort(heights);
        // After sorting 25 values the median is index 12.
        int median = heights[heights.length / 2];
        // Two above the median, kept within 38..49. For example, a median of 40 gives 42, and a
        // median of 30 gives 32, which is raised to 38.
        return Mth.clamp(median + 2, BASE_Y + 7, BASE_Y + 18);
    }

    /**
     * Paves a disc at floor level and stands a hollow column with a crying obsidian cap in the
     * middle, ringed by four lantern posts.
     */
    private static void buildAbyssPlaza(ServerLevel level, int cx, int y, int cz) {
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                int r2 = dx * dx + dz * dz;
                // Keeps offsets with squared radius up to 66, e.g. (7, 4) at 65 is kept and (7, 5)
                // at 74 is skipped. Squared radius 45 or more forms the brick border.
                if (r2 > 66) continue;
                BlockState state = r2 >= 45
                        ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                        : ((dx - dz) & 4) == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                // On the two diagonals and the two axes, every fourth step (dx + dz divisible by
                // 4) becomes crying obsidian.
                if (Math.abs(dx) == Math.abs(dz) || dx == 0 || dz == 0) {
                    if (((dx + dz) & 3) == 0) state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                }
                level.setBlock(new BlockPos(cx + dx, y - 1, cz + dz), state, Block.UPDATE_CLIENTS);
            }
        }

        // Layer 0 is a solid 5 by 5 base. Layers 1..3 keep only the outer ring of a 3 by 3,
        // leaving the center hollow under the cap.
        for (int yy = 0; yy <= 3; yy++) {
            int r = yy == 0 ? 2 : 1;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r || Math.abs(dz) == r || yy == 0) {
                        BlockState state = yy == 2
                                ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                                : yy == 0
                                ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                                : Blocks.POLISHED_BASALT.defaultBlockState();
                        level.setBlock(new BlockPos(cx + dx, y + yy, cz + dz), state, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        level.setBlock(new BlockPos(cx, y + 4, cz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);

        for (int[] off : new int[][]{{-5, -5}, {5, -5}, {-5, 5}, {5, 5}}) {
            int x = cx + off[0];
            int z = cz + off[1];
            level.setBlock(new BlockPos(x, y, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(x, y + 1, z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Maps local coordinates to world coordinates for a structure facing a direction. lz =
     * negative is the front. For EAST, local (0, -4) becomes (cx + 4, cz), so the front faces +x.
     * For SOUTH it becomes (cx, cz + 4). Horizontal faces other than the four listed fall back to
     * NORTH.
     */
    private static BlockPos localPos(int cx, int y, int cz, int lx, int ly, int lz, Direction facing) {
        int wx;
        int wz;
        switch (facing) {
            case NORTH -> {
                wx = cx + lx;
                wz = cz + lz;
            }
            case SOUTH -> {
                wx = cx - lx;
                wz = cz - lz;
            }
            case EAST -> {
                wx = cx - lz;
                wz = cz + lx;
            }
            case WEST -> {
                wx = cx + lz;
                wz = cz - lx;
            }
            default -> {
                wx = cx + lx;
                wz = cz + lz;
            }
        }
        return new BlockPos(wx, y + ly, wz);
    }

    /**
     * Picks one of five two-block palettes from the variant and varies the mix by position. For
     * example, variant 2 at (5, 1, 0) gives pattern 40 mod 9 = 4, so palette 2 yields deepslate
     * bricks.
     */
    private static BlockState abyssWallBlock(int variant, int lx, int ly, int lz) {
        int palette = Math.floorMod(variant, 5);
        int pattern = Math.floorMod(lx * 7 + lz * 11 + ly * 3 + variant, 9);
        return switch (palette) {
            case 0 -> pattern == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
            case 1 -> pattern <= 1 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 2 -> pattern == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            case 3 -> pattern <= 1 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState();
            default -> pattern == 0 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
        };
    }

    /**
     * Trim material for corners and pilasters, chosen only by variant modulo 4.
     */
    private static BlockState abyssTrimBlock(int variant) {
        return switch (Math.floorMod(variant, 4)) {
            case 0 -> Blocks.POLISHED_BASALT.defaultBlockState();
            case 1 -> Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
            case 2 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            default -> Blocks.DEEPSLATE_TILES.defaultBlockState();
        };
    }

    /**
     * Roof material. Positions where lx + lz + variant is a multiple of 7 become crying obsidian,
     * e.g. variant 0 at (3, 4). The rest follow the variant modulo 4.
     */
    private static BlockState abyssRoofBlock(int variant, int lx, int lz) {
        int n = Math.floorMod(lx + lz + variant, 7);
        if (n == 0) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        return switch (Math.floorMod(variant, 4)) {
            case 0 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 1 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            case 2 -> Blocks.BLACKSTONE.defaultBlockState();
            default -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        };
    }

    /**
     * Builds a walled house in local coordinates through localPos, so one layout serves all four
     * facings. halfW and halfD are the inner half-extents. Walls sit at exactly halfW and halfD,
     * the floor and roof rim one beyond. bedCount 0 to 2 and chest choose the furnishings.
     */
    private static void buildAbyssDwelling(ServerLevel level, int cx, int y, int cz, int halfW, int halfD, Direction facing, int variant, int bedCount, boolean chest, RandomSource random) {
        // Floor one block wider than the walls on every side. Corners are bedrock and the rim
        // bricks.
        for (int lx = -halfW - 1; lx <= halfW + 1; lx++) {
            for (int lz = -halfD - 1; lz <= halfD + 1; lz++) {
                BlockPos pos = localPos(cx, y, cz, lx, -1, lz, facing);
                boolean corner = Math.abs(lx) == halfW + 1 && Math.abs(lz) == halfD + 1;
                boolean edge = Math.abs(lx) == halfW + 1 || Math.abs(lz) == halfD + 1;
                BlockState state = corner
                        ? Blocks.BEDROCK.defaultBlockState()
                        : edge ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }
        }

        // Supports go under the four wall corners. Only x and z of the computed position are used,
        // and they fill up to y - 2 under the floor.
        for (int lx : new int[]{-halfW, halfW}) {
            for (int lz : new int[]{-halfD, halfD}) {
                BlockPos support = localPos(cx, y, cz, lx, -2, lz, facing);
                buildSupportToGround(level, support.getX(), support.getZ(), y - 1);
            }
        }

        // Odd variants get one extra storey. Variants 0, 2 and 4 are 4 tall, while 1, 3, 7 and 9
        // are 5.
        int height = 4 + (variant & 1);
        for (int ly = 0; ly <= height; ly++) {
            for (int lx = -halfW; lx <= halfW; lx++) {
                for (int lz = -halfD; lz <= halfD; lz++) {
                    boolean wall = Math.abs(lx) == halfW || Math.abs(lz) == halfD;
                    BlockPos pos = localPos(cx, y, cz, lx, ly, lz, facing);
                    if (!wall) {
                        // Clears the interior below the ceiling layer. Layer height is left alone
                        // because the ceiling loop further down fills it.
                        if (ly < height) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        continue;
                    }
                    // A three-wide, three-tall opening centered on the front wall.
                    boolean door = lz == -halfD && Math.abs(lx) <= 1 && ly <= 2;
                    if (door) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        continue;
                    }
                    boolean corner = Math.abs(lx) == halfW && Math.abs(lz) == halfD;
                    // Windows sit at layer 2: the middle three blocks of each side wall, and two
                    // blocks on the front and back walls at |lx| = max(2, halfW - 2), i.e. 3 for
                    // width 5 and 2 for width 4.
                    boolean window = ly == 2 && ((Math.abs(lx) == halfW && Math.abs(lz) <= 1) || (Math.abs(lz) == halfD && Math.abs(lx) == Math.max(2, halfW - 2)));
                    BlockState state;
                    if (window) {
                        state = ((variant + lx + lz) & 1) == 0 ? Blocks.TINTED_GLASS.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    } else if (corner) {
                        state = abyssTrimBlock(variant);
                    } else if (ly == 0) {
                        state = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    } else {
                        state = abyssWallBlock(variant, lx, ly, lz);
                    }
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Pilasters stand outside the side walls, one block in from the front and back, rising to
        // just under the roof layer.
        for (int lx : new int[]{-halfW - 1, halfW + 1}) {
            for (int lz : new int[]{-halfD + 1, halfD - 1}) {
                for (int ly = 0; ly <= height - 1; ly++) {
                    level.setBlock(localPos(cx, y, cz, lx, ly, lz, facing), abyssTrimBlock(variant), Block.UPDATE_CLIENTS);
                }
            }
        }

        // The roof rim sits one layer above the walls and one block outside them, giving an
        // overhang.
        for (int lx = -halfW - 1; lx <= halfW + 1; lx++) {
            for (int lz = -halfD - 1; lz <= halfD + 1; lz++) {
                boolean rim = Math.abs(lx) == halfW + 1 || Math.abs(lz) == halfD + 1;
                if (rim) level.setBlock(localPos(cx, y, cz, lx, height + 1, lz, facing), abyssRoofBlock(variant, lx, lz), Block.UPDATE_CLIENTS);
            }
        }
        // The ceiling fills only inside the walls, and variant + 1 makes its pattern differ from
        // the rim.
        for (int lx = -halfW + 1; lx <= halfW - 1; lx++) {
            for (int lz = -halfD + 1; lz <= halfD - 1; lz++) {
                level.setBlock(localPos(cx, y, cz, lx, height, lz, facing), abyssRoofBlock(variant + 1, lx, lz), Block.UPDATE_CLIENTS);
            }
        }

        // Only variants divisible by 3 get the raised crown: here the dwellings with variants 0
        // and 3 and the storehouse with 9.
        if (variant % 3 == 0) {
            for (int lx = -2; lx <= 2; lx++) {
                for (int lz = -2; lz <= 2; lz++) {
                    if (Math.abs(lx) == 2 || Math.abs(lz) == 2) {
                        level.setBlock(localPos(cx, y, cz, lx, height + 1, lz, facing), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            level.setBlock(localPos(cx, y, cz, 0, height + 2, 0, facing), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // The chimney sits near the back wall, on the right for even variants and the left for odd
        // ones.
        int ventX = (variant & 1) == 0 ? halfW - 1 : -halfW + 1;
        for (int ly = height + 1; ly <= height + 2; ly++) {
            level.setBlock(localPos(cx, y, cz, ventX, ly, halfD - 1, facing),
                    ly == height + 1 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // A porch strip in front of the door, one block outside the floor edge, flanked by two
        // short posts.
        for (int lx = -2; lx <= 2; lx++) {
            level.setBlock(localPos(cx, y, cz, lx, -1, -halfD - 1, facing), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (int lx : new int[]{-2, 2}) {
            level.setBlock(localPos(cx, y, cz, lx, 0, -halfD - 1, facing), Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(localPos(cx, y, cz, lx, 1, -halfD - 1, facing), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // Beds go near the back corners, with their heads pointing across the room from opposite
        // sides.
        if (bedCount >= 1) placeAbyssBed(level, localPos(cx, y, cz, -halfW + 2, 0, halfD - 2, facing), facing.getClockWise());
        if (bedCount >= 2) placeAbyssBed(level, localPos(cx, y, cz, halfW - 2, 0, halfD - 2, facing), facing.getCounterClockWise());

        level.setBlock(localPos(cx, y, cz, 0, 0, halfD - 1, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (chest) {
            BlockPos chestPos = localPos(cx, y, cz, halfW - 1, 0, 0, facing);
            placeAbyssChest(level, chestPos, random, false);
        }
    }

    /**
     * A dwelling with no beds or default chest, fitted with smithing blocks and a rich chest, plus
     * a canopy in front of the door.
     */
    private static void buildAbyssWorkshop(ServerLevel level, int cx, int y, int cz, Direction facing, RandomSource random) {
        buildAbyssDwelling(level, cx, y, cz, 5, 4, facing, 7, 0, false, random);
        level.setBlock(localPos(cx, y, cz, -2, 0, 1, facing), Blocks.ANVIL.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(localPos(cx, y, cz, 1, 0, 1, facing), Blocks.BLAST_FURNACE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(localPos(cx, y, cz, 2, 0, 1, facing), Blocks.SMITHING_TABLE.defaultBlockState(), Block.UPDATE_CLIENTS);
        placeAbyssChest(level, localPos(cx, y, cz, 4, 0, -1, facing), random, true);
        // Canopy posts stand two blocks in front of the porch. Each post gets its lantern above
        // layer 3, and the beam then replaces the post tops at layer 3 with basalt.
        for (int lx : new int[]{-4, 4}) {
            for (int ly = 0; ly <= 3; ly++) {
                level.setBlock(localPos(cx, y, cz, lx, ly, -6, facing), ly == 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            BlockPos lampBase = localPos(cx, y, cz, lx, 3, -6, facing);
            level.setBlock(lampBase.above(), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (int lx = -4; lx <= 4; lx++) {
            level.setBlock(localPos(cx, y, cz, lx, 3, -6, facing), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * A larger dwelling of 11 by 11 inside its walls, with two rich chests and one plain chest in
     * place of beds.
     */
    private static void buildAbyssStorehouse(ServerLevel level, int cx, int y, int cz, Direction facing, RandomSource random) {
        buildAbyssDwelling(level, cx, y, cz, 5, 5, facing, 9, 0, false, random);
        placeAbyssChest(level, localPos(cx, y, cz, -3, 0, 2, facing), random, true);
        placeAbyssChest(level, localPos(cx, y, cz, 3, 0, 2, facing), random, true);
        placeAbyssChest(level, localPos(cx, y, cz, 0, 0, 3, facing), random, false);
        level.setBlock(localPos(cx, y, cz, -1, 0, -1, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(localPos(cx, y, cz, 1, 0, -1, facing), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * An open pavilion, 7 by 5, with four corner posts, a flat roof rim at layer 4 and two seats
     * facing a lantern.
     */
    private static void buildAbyssWaystation(ServerLevel level, int cx, int y, int cz, Direction facing, int variant) {
        for (int lx = -3; lx <= 3; lx++) {
            for (int lz = -2; lz <= 2; lz++) {
                level.setBlock(localPos(cx, y, cz, lx, -1, lz, facing), ((lx + lz + variant) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        for (int lx : new int[]{-3, 3}) {
            for (int lz : new int[]{-2, 2}) {
                for (int ly = 0; ly <= 3; ly++) {
                    level.setBlock(localPos(cx, y, cz, lx, ly, lz, facing), ly == 1 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                BlockPos support = localPos(cx, y, cz, lx, -2, lz, facing);
                buildSupportToGround(level, support.getX(), support.getZ(), y - 1);
            }
        }
        for (int lx = -3; lx <= 3; lx++) {
            for (int lz = -2; lz <= 2; lz++) {
                if (Math.abs(lx) == 3 || Math.abs(lz) == 2) {
                    level.setBlock(localPos(cx, y, cz, lx, 4, lz, facing), variant == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        level.setBlock(localPos(cx, y, cz, -1, 0, 0, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(localPos(cx, y, cz, 1, 0, 0, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(localPos(cx, y, cz, 0, 0, 2, facing), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(localPos(cx, y, cz, 0, 1, 2, facing), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * A hollow tower 5 by 5, nine blocks tall, on a 7 by 7 pad. It has three-block window slits at
     * the middle of each face, basalt corners and a wider roof ring at y + 9.
     */
    private static void buildAbyssWatchtower(ServerLevel level, int cx, int y, int cz) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                boolean edge = Math.max(Math.abs(dx), Math.abs(dz)) == 3;
                level.setBlock(new BlockPos(cx + dx, y - 1, cz + dz), edge ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        for (int dx : new int[]{-2, 2}) {
            for (int dz : new int[]{-2, 2}) {
                buildSupportToGround(level, cx + dx, cz + dz, y - 1);
            }
        }
        for (int yy = 0; yy <= 8; yy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                    if (!wall) {
                        // The shaft interior is cleared up to six blocks above the floor, and the
                        // top two layers are left untouched.
                        if (yy < 7) level.setBlock(new BlockPos(cx + dx, y + yy, cz + dz), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    } else {
                        boolean slit = yy >= 3 && yy <= 5 && ((dx == 0 && Math.abs(dz) == 2) || (dz == 0 && Math.abs(dx) == 2));
                        BlockState state = slit ? Blocks.TINTED_GLASS.defaultBlockState() : ((dx + dz + yy) & 5) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                        if (Math.abs(dx) == 2 && Math.abs(dz) == 2) state = Blocks.POLISHED_BASALT.defaultBlockState();
                        level.setBlock(new BlockPos(cx + dx, y + yy, cz + dz), state, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) >= 3) {
                    level.setBlock(new BlockPos(cx + dx, y + 9, cz + dz), ((dx + dz) & 2) == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        level.setBlock(new BlockPos(cx, y + 10, cz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(cx, y + 11, cz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * A small round court of squared radius up to 20, with four lantern posts, a central column
     * and crying obsidian marks two blocks out on each side.
     */
    private static void buildAbyssShrine(ServerLevel level, int cx, int y, int cz) {
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                if (dx * dx + dz * dz > 20) continue;
                BlockState floor = ((dx - dz) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : ((dx + dz) & 1) == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState();
                level.setBlock(new BlockPos(cx + dx, y - 1, cz + dz), floor, Block.UPDATE_CLIENTS);
            }
        }
        buildSupportToGround(level, cx, cz, y - 1);
        for (int cornerX : new int[]{-3, 3}) {
            for (int cornerZ : new int[]{-3, 3}) {
                for (int yy = 0; yy <= 4; yy++) {
                    level.setBlock(new BlockPos(cx + cornerX, y + yy, cz + cornerZ), yy == 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                level.setBlock(new BlockPos(cx + cornerX, y + 5, cz + cornerZ), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        for (int yy = 0; yy <= 5; yy++) {
            level.setBlock(new BlockPos(cx, y + yy, cz), yy == 3 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (Direction d : Direction.Plane.HORIZONTAL) {
            level.setBlock(new BlockPos(cx, y - 1, cz).relative(d, 2), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * A round paved area of squared radius up to 92 holding six stalls and a central lantern post.
     */
    private static void buildAbyssMarket(ServerLevel level, int cx, int y, int cz) {
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                if (dx * dx + dz * dz > 92) continue;
                BlockState state = (Math.abs(dx) + Math.abs(dz)) % 7 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : ((dx * 3 - dz * 5) & 7) == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState();
                level.setBlock(new BlockPos(cx + dx, y - 1, cz + dz), state, Block.UPDATE_CLIENTS);
            }
        }
        // Each stall uses its index: i mod 3 picks the counter block and odd or even picks the
        // roof. Lanterns go only on the even stalls, 0, 2 and 4.
        int[][] stalls = {{-6, -3}, {0, -6}, {6, -3}, {-6, 4}, {0, 6}, {6, 4}};
        for (int i = 0; i < stalls.length; i++) {
            int sx = cx + stalls[i][0];
            int sz = cz + stalls[i][1];
            BlockState counter = switch (i % 3) {
                case 0 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                case 1 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                default -> Blocks.BLACKSTONE.defaultBlockState();
            };
            BlockState roof = (i & 1) == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState();
            for (int ox = -2; ox <= 2; ox++) {
                level.setBlock(new BlockPos(sx + ox, y, sz), counter, Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(sx + ox, y + 3, sz), ((ox + i) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : roof, Block.UPDATE_CLIENTS);
            }
            for (int oy = 0; oy <= 3; oy++) {
                // The posts run from the floor to the roof and replace the counter and roof blocks
                // at both ends of the stall.
                level.setBlock(new BlockPos(sx - 2, y + oy, sz), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(sx + 2, y + oy, sz), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            if ((i & 1) == 0) level.setBlock(new BlockPos(sx, y + 1, sz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        for (int yy = 0; yy <= 3; yy++) level.setBlock(new BlockPos(cx, y + yy, cz), yy == 1 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(cx, y + 4, cz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        buildSupportToGround(level, cx, cz, y - 1);
    }

    /**
     * Two posts four blocks either side of center, across the road, with an arch on top. side is
     * the clockwise turn of facing, so for NORTH the posts stand at x ± 4.
     */
    private static void buildAbyssGate(ServerLevel level, int cx, int y, int cz, Direction facing) {
        Direction side = facing.getClockWise();
        for (int offset : new int[]{-4, 4}) {
            BlockPos base = new BlockPos(cx, y, cz).relative(side, offset);
            buildSupportToGround(level, base.getX(), base.getZ(), y - 1);
            for (int yy = -1; yy <= 8; yy++) {
                // Post layers -1 and 0 are bedrock, replacing the platform floor under the post.
                // Layers 3 and 6 are crying obsidian. The basalt jamb stands one further out, at
                // ±5.
                BlockState state = yy == 3 || yy == 6 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : yy <= 0 ? Blocks.BEDROCK.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                level.setBlock(base.above(yy), state, Block.UPDATE_CLIENTS);
                if (yy >= 0 && yy <= 6) level.setBlock(base.relative(side, Integer.signum(offset)).above(yy), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // The lintel at y + 8 spans the full width with crying obsidian across the middle five.
        // The outer two on each side get a brick cap.
        for (int n = -4; n <= 4; n++) {
            BlockPos arch = new BlockPos(cx, y + 8, cz).relative(side, n);
            BlockState state = Math.abs(n) <= 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState();
            level.setBlock(arch, state, Block.UPDATE_CLIENTS);
            if (Math.abs(n) >= 3) level.setBlock(arch.above(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        level.setBlock(new BlockPos(cx, y + 9, cz), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(cx, y + 10, cz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Adds a rune ring at radius 35, four obelisks, twelve lamps and floor inlays. Obelisks and
     * lamps only go where the space is still open.
     */
    private static void decorateAbyssVillage(ServerLevel level, int cx, int y, int cz) {
        for (int i = 0; i < 80; i++) {
            double a = Math.PI * 2.0 * i / 80.0;
            // Flooring cos and sin at radius 35 spaces the 80 points about 2.7 blocks apart. Some
            // neighbouring blocks stay unmarked.
            int x = cx + Mth.floor(Math.cos(a) * 35.0);
            int z = cz + Mth.floor(Math.sin(a) * 35.0);
            int dx = x - cx;
            int dz = z - cz;
            // Leave the rune ring open where the gate roads cross it
            if (!(Math.abs(dx) <= 3 && Math.abs(dz) >= 30 || Math.abs(dz) <= 3 && Math.abs(dx) >= 30)) {
                // Every eighth point is crying obsidian, the other multiples of 3 are bricks, and
                // the rest blackstone.
                BlockState rune = i % 8 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : i % 3 == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
                level.setBlock(new BlockPos(x, y - 1, z), rune, Block.UPDATE_CLIENTS);
            }
        }
        int[][] obelisks = {{-18, -18}, {18, -18}, {-18, 18}, {18, 18}};
        for (int i = 0; i < obelisks.length; i++) {
            int x = cx + obelisks[i][0];
            int z = cz + obelisks[i][1];
            // Needs four open blocks above solid floor. A spot already taken by a building or
            // support is skipped rather than overwritten.
            if (!canPlaceVillageDecoration(level, x, y, z, 4)) continue;
            buildSupportToGround(level, x, z, y);
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    BlockState base = Math.abs(ox) == 1 && Math.abs(oz) == 1 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                    level.setBlock(new BlockPos(x + ox, y, z + oz), base, Block.UPDATE_CLIENTS);
                }
            }
            level.setBlock(new BlockPos(x, y + 1, z), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(x, y + 2, z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(x, y + 3, z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        int[][] lamps = {
                {-11, 3}, {-11, -3}, {11, 3}, {11, -3},
                {-3, 11}, {3, 11}, {-3, -11}, {3, -11},
                {-27, 3}, {27, -3}, {-3, 27}, {3, -27}
        };
        for (int[] lamp : lamps) {
            int x = cx + lamp[0];
            int z = cz + lamp[1];
            // Lamps need only three open blocks because they are three tall.
            if (!canPlaceVillageDecoration(level, x, y, z, 3)) continue;
            level.setBlock(new BlockPos(x, y, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(x, y + 1, z), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(x, y + 2, z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Places points at offsets -14, -7, 0, 7 and 14 along the four lines eight blocks from
        // center, set into the floor. Block entities are left in place.
        for (int n = -14; n <= 14; n += 7) {
            for (int[] off : new int[][]{{n, -8}, {n, 8}, {-8, n}, {8, n}}) {
                BlockPos p = new BlockPos(cx + off[0], y - 1, cz + off[1]);
                if (level.getBlockEntity(p) == null) {
                    level.setBlock(p, ((n + off[0] + off[1]) & 1) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * True only when the block under y is not air and each of the height blocks from y upward is
     * air with no block entity.
     */
    private static boolean canPlaceVillageDecoration(ServerLevel level, int x, int y, int z, int height) {
        BlockState base = level.getBlockState(new BlockPos(x, y - 1, z));
        if (base.isAir()) return false;
        for (int yy = 0; yy < height; yy++) {
            BlockPos p = new BlockPos(x, y + yy, z);
            if (!level.getBlockState(p).isAir() || level.getBlockEntity(p) != null) return false;
        }
        return true;
    }

    /**
     * Carves an L-shaped road one step at a time. It moves along the longer axis first, so (0, 0)
     * to (-13, -26) goes 26 steps in z and then 13 in x. The start cell is never paved because
     * each step moves before placing.
     */
    private static void carveVillagePath(ServerLevel level, int sx, int y, int sz, int tx, int tz) {
        int x = sx;
        int z = sz;
        boolean xFirst = Math.abs(tx - sx) >= Math.abs(tz - sz);
        while (x != tx || z != tz) {
            if (xFirst) {
                if (x != tx) x += Integer.compare(tx, x);
                else if (z != tz) z += Integer.compare(tz, z);
            } else {
                if (z != tz) z += Integer.compare(tz, z);
                else if (x != tx) x += Integer.compare(tx, x);
            }
            for (int ox = -1; ox <= 1; ox++) {
                for (int oz = -1; oz <= 1; oz++) {
                    // The footprint is a plus shape of five cells. Diagonal corners are skipped to
                    // keep the road three wide.
                    if (Math.abs(ox) == 1 && Math.abs(oz) == 1) continue;
                    BlockPos pos = new BlockPos(x + ox, y, z + oz);
                    // Only the center cell can be bedrock, on every fourth diagonal where x + z is
                    // divisible by 4. The rest is crying obsidian.
                    BlockState state = Math.abs(ox) + Math.abs(oz) == 0 && ((x + z) & 3) == 0
                            ? Blocks.BEDROCK.defaultBlockState()
                            : Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                    level.setBlock(pos.below(), Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
                    for (int yy = 1; yy <= 3; yy++) {
                        BlockPos clearPos = pos.above(yy);
                        BlockState clearState = level.getBlockState(clearPos);
                        // Block entities and the listed workstation blocks survive the clearance,
                        // so chests and crafting stations along a route stay intact.
                        if (level.getBlockEntity(clearPos) != null
                                || clearState.is(Blocks.CHEST)
                                || clearState.is(Blocks.CRAFTING_TABLE)
                                || clearState.is(Blocks.ANVIL)
                                || clearState.is(Blocks.BLAST_FURNACE)
                                || clearState.is(Blocks.SMITHING_TABLE)) continue;
                        level.setBlock(clearPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * A lantern-topped column 4 to 6 blocks tall, its height fixed by position. For example, x =
     * 10, z = 0 gives 310 mod 3 = 1, so height 5. The column starts at platformY, replacing the
     * floor block there.
     */
    private static void buildAbyssPylon(ServerLevel level, int x, int platformY, int z) {
        buildSupportToGround(level, x, z, platformY);
        int height = 4 + Math.floorMod(x * 31 + z * 17, 3);
        for (int yy = platformY; yy <= platformY + height; yy++) {
            BlockState state = yy - platformY == 2
                    ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                    : (yy - platformY & 1) == 0 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            level.setBlock(new BlockPos(x, yy, z), state, Block.UPDATE_CLIENTS);
        }
        level.setBlock(new BlockPos(x, platformY + height + 1, z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * foot is the given block and the head goes one step toward facing. Both halves are set
     * explicitly with full updates so the pair matches.
     */
    private static void placeAbyssBed(ServerLevel level, BlockPos foot, Direction facing) {
        BlockPos head = foot.relative(facing);
        BlockState footState = Blocks.BLACK_BED.defaultBlockState()
                .setValue(BedBlock.FACING, facing)
                .setValue(BedBlock.PART, BedPart.FOOT)
                .setValue(BedBlock.OCCUPIED, false);
        BlockState headState = Blocks.BLACK_BED.defaultBlockState()
                .setValue(BedBlock.FACING, facing)
                .setValue(BedBlock.PART, BedPart.HEAD)
                .setValue(BedBlock.OCCUPIED, false);
        level.setBlock(foot, footState, Block.UPDATE_ALL);
        level.setBlock(head, headState, Block.UPDATE_ALL);
    }

    /**
     * Places a chest and fills random slots with rolled stacks. Each stack is independent, e.g.
     * amethyst is always added with 3..11 items, pearls with 70% chance and 1..3 items. Rich
     * chests add rolls for gear and raw abyssite.
     */
    private static void placeAbyssChest(ServerLevel level, BlockPos pos, RandomSource random, boolean rich) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // If the placed block has no container block entity, the chest is left empty.
        if (!(level.getBlockEntity(pos) instanceof Container chest)) return;

        addChestLoot(chest, new ItemStack(Items.AMETHYST_SHARD, 3 + random.nextInt(9)), random);
        addChestLoot(chest, new ItemStack(Items.OBSIDIAN, 2 + random.nextInt(7)), random);
        if (random.nextFloat() < 0.70F) addChestLoot(chest, new ItemStack(Items.ENDER_PEARL, 1 + random.nextInt(3)), random);
        if (random.nextFloat() < 0.60F) addChestLoot(chest, new ItemStack(Items.IRON_INGOT, 2 + random.nextInt(6)), random);
        if (random.nextFloat() < 0.50F) addChestLoot(chest, new ItemStack(Items.GOLD_INGOT, 1 + random.nextInt(5)), random);
        if (random.nextFloat() < 0.42F) addChestLoot(chest, new ItemStack(Items.CRYING_OBSIDIAN, 1 + random.nextInt(4)), random);
        if (random.nextFloat() < 0.28F) addChestLoot(chest, new ItemStack(Items.ECHO_SHARD, 1), random);
        if (random.nextFloat() < 0.22F) addChestLoot(chest, new ItemStack(Items.DIAMOND, 1 + random.nextInt(2)), random);
        if (random.nextFloat() < 0.18F) addChestLoot(chest, new ItemStack(Items.GOLDEN_APPLE, 1), random);
        if (rich && random.nextFloat() < 0.25F) addChestLoot(chest, randomVanillaGear(random), random);
        if (rich && random.nextFloat() < 0.12F) addChestLoot(chest, new ItemStack(VanillaPlusPlusMod.RAW_ABYSSITE.get(), 1), random);
        chest.setChanged();
    }

    /**
     * Eight equally likely pieces of vanilla gear, each a single item.
     */
    private static ItemStack randomVanillaGear(RandomSource random) {
        return switch (random.nextInt(8)) {
            case 0 -> new ItemStack(Items.IRON_SWORD);
            case 1 -> new ItemStack(Items.IRON_PICKAXE);
            case 2 -> new ItemStack(Items.DIAMOND_PICKAXE);
            case 3 -> new ItemStack(Items.IRON_CHESTPLATE);
            case 4 -> new ItemStack(Items.CHAINMAIL_CHESTPLATE);
            case 5 -> new ItemStack(Items.DIAMOND_HELMET);
            case 6 -> new ItemStack(Items.SHIELD);
            default -> new ItemStack(Items.BOW);
        };
    }

    /**
     * Tries up to 40 random slots and puts the stack in the first empty one. If all 40 tries hit
     * filled slots, the stack is dropped silently. A single chest has 27 slots and at most 11
     * stacks are rolled.
     */
    private static void addChestLoot(Container chest, ItemStack stack, RandomSource random) {
        if (stack.isEmpty()) return;
        for (int attempt = 0; attempt < 40; attempt++) {
            int slot = random.nextInt(chest.getContainerSize());
            if (!chest.getItem(slot).isEmpty()) continue;
            chest.setItem(slot, stack);
            return;
        }
    }

    /**
     * Ten fixed spots: two by the plaza and the rest near the dwellings, workshop, storehouse and
     * market.
     */
    private static void spawnAbyssVillagers(ServerLevel level, int cx, int y, int cz) {
        int[][] positions = {{-2, -3}, {3, 2}, {-22, -18}, {22, -18}, {-24, 16}, {24, 16}, {0, 27}, {0, -20}, {-29, 2}, {29, -2}};
        for (int[] p : positions) {
            spawnAbyssVillager(level, new BlockPos(cx + p[0], y, cz + p[1]));
        }
    }

    /**
     * Places one persistent resident centered on the block with a random yaw. Spots where it would
     * collide are skipped without retrying, and a null from create skips it too.
     */
    private static void spawnAbyssVillager(ServerLevel level, BlockPos pos) {
        AbyssVillager villager = VanillaPlusPlusMod.ABYSS_VILLAGER_ENTITY.get().create(level);
        if (villager == null) return;
        villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        villager.setPersistenceRequired();
        villager.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        if (level.noCollision(villager)) level.addFreshEntity(villager);
    }

    /**
     * Spawns one obsidian golem, or two with 35% chance, at fixed offsets from the center. Each is
     * tagged so generateVillage can find and discard it on a rebuild, and each is held to a 34
     * block radius.
     */
    private static void spawnAbyssVillageGuards(ServerLevel level, BlockPos center, RandomSource random) {
        int count = random.nextFloat() < 0.35F ? 2 : 1;
        for (int i = 0; i < count; i++) {
            MaterialGolem golem = VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get().create(level);
            if (golem == null) continue;
            golem.setMaterialVariant(MaterialGolem.GolemMaterial.OBSIDIAN);
            golem.setPlayerCreated(false);
            golem.setPersistenceRequired();
            golem.getPersistentData().putBoolean("VillageGuard", true);
            golem.getPersistentData().putBoolean("AbyssVillageGuard", true);
            golem.restrictTo(center, 34);
            int ox = i == 0 ? -5 : 6;
            int oz = i == 0 ? 3 : -3;
            golem.moveTo(center.getX() + ox + 0.5, center.getY() + 1.0, center.getZ() + oz + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
            if (level.noCollision(golem)) level.addFreshEntity(golem);
        }
    }


    /**
     * Same nine-region scan as tickVillages, but with citadel regions. It builds citadels within
     * 170 blocks and awakens the boss when a player comes within 20 blocks of one that is built,
     * not defeated and not yet awakened.
     */
    private static void tickCitadels(ServerLevel level) {
        AbyssCitadelData data = AbyssCitadelData.get(level.getServer());
        for (ServerPlayer player : List.copyOf(level.players())) {
            int px = Mth.floor(player.getX());
            int pz = Mth.floor(player.getZ());
            int regionX = Math.floorDiv(px, CITADEL_REGION_SIZE);
            int regionZ = Math.floorDiv(pz, CITADEL_REGION_SIZE);
            // A citadel two regions away is at least 640 + 200 + 1 = 841 blocks off on that axis,
            // well beyond the 170 block build radius.
            for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
                for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
                    Citadel citadel = citadelFor(level, rx, rz);
                    double dx = player.getX() - citadel.x();
                    double dz = player.getZ() - citadel.z();
                    double distanceSq = dx * dx + dz * dz;
                    if (distanceSq <= 170.0 * 170.0 && !data.isGenerated(citadel.key())) {
                        generateCitadel(level, citadel);
                        data.markGenerated(citadel.key());
                    }
                    if (distanceSq <= 20.0 * 20.0 && data.isGenerated(citadel.key()) && !data.isDefeated(citadel.key()) && !data.isAwakened(citadel.key())) {
                        awakenNoctarch(level, citadel, data);
                    }
                }
            }
        }
    }

    /**
     * Same scheme as villageFor with its own salt, a jitter of 241 values (-120..120) and a 20-bit
     * shift for the z axis.
     */
    private static Citadel citadelFor(ServerLevel level, int regionX, int regionZ) {
        long key = ChunkPos.asLong(regionX, regionZ);
        long h = mix(level.getSeed() ^ 0x4e4f435441524348L, regionX, regionZ);
        int jitterX = Math.floorMod(h, 241) - 120;
        int jitterZ = Math.floorMod(h >>> 20, 241) - 120;
        int x = regionX * CITADEL_REGION_SIZE + CITADEL_REGION_SIZE / 2 + jitterX;
        int z = regionZ * CITADEL_REGION_SIZE + CITADEL_REGION_SIZE / 2 + jitterZ;
        return new Citadel(key, x, z);
    }

    /**
     * Builds a citadel around CITADEL_Y: cleared air, a four-layer platform, a bridge from the
     * north, walls, corner towers, a round courtyard with pillars, a stepped dais with a backdrop,
     * spires and supports.
     */
    private static void generateCitadel(ServerLevel level, Citadel citadel) {
        int cx = citadel.x();
        int cz = citadel.z();
        int minChunkX = Math.floorDiv(cx - 58, 16);
        int maxChunkX = Math.floorDiv(cx + 58, 16);
        // The z range reaches 66 blocks north, 8 more than the other sides, so the approach bridge
        // at dz -60..-38 has generated terrain under it.
        int minChunkZ = Math.floorDiv(cz - 66, 16);
        int maxChunkZ = Math.floorDiv(cz + 58, 16);
        for (int x = minChunkX; x <= maxChunkX; x++) {
            for (int z = minChunkZ; z <= maxChunkZ; z++) {
                generateChunk(level, new ChunkPos(x, z));
            }
        }

        // Clears 34 layers above the deck over an octagon limited to 45 per axis and 74
        // diagonally.
        for (int dx = -48; dx <= 48; dx++) {
            for (int dz = -56; dz <= 48; dz++) {
                int ax = Math.abs(dx);
                int az = Math.abs(dz);
                if (ax > 45 || az > 45 || ax + az > 74) continue;
                for (int y = CITADEL_Y + 1; y <= CITADEL_Y + 34; y++) {
                    BlockPos p = new BlockPos(cx + dx, y, cz + dz);
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        // Four layers from 49 up to the deck at 52, over an octagon limited to 37 per axis and 60
        // diagonally. shell is the Chebyshev distance from the center and picks the ring
        // materials.
        for (int dx = -40; dx <= 40; dx++) {
            for (int dz = -48; dz <= 40; dz++) {
                int ax = Math.abs(dx);
                int az = Math.abs(dz);
                if (ax > 37 || az > 37 || ax + az > 60) continue;

                int shell = Math.max(ax, az);
                BlockPos low = new BlockPos(cx + dx, CITADEL_Y - 3, cz + dz);
                BlockPos mid = low.above();
                BlockPos top = mid.above();
                BlockPos deck = top.above();

                // The bottom layer is bedrock at the outer rim, shell 35 or more. Elsewhere it
                // uses the positional foundation mix, which can also yield bedrock.
                level.setBlock(low, shell >= 35 ? Blocks.BEDROCK.defaultBlockState() : citadelFoundationBlock(dx, -3, dz), Block.UPDATE_CLIENTS);
                level.setBlock(mid, citadelFoundationBlock(dx, -2, dz), Block.UPDATE_CLIENTS);
                level.setBlock(top, citadelCoreBlock(dx, -1, dz), Block.UPDATE_CLIENTS);

                // The outer ring covers shell 31 or more, or the diagonal edge; the inner ring
                // covers shell 18..21. They get trim and floor blocks, and the rest of the deck
                // uses core blocks.
                boolean outerRing = shell >= 31 || ax + az >= 52;
                boolean innerRing = shell >= 18 && shell <= 21;
                BlockState deckState = outerRing
                        ? citadelTrimBlock(dx, 0, dz)
                        : innerRing ? citadelFloorBlock(dx, 0, dz) : citadelCoreBlock(dx, 0, dz);
                level.setBlock(deck, deckState, Block.UPDATE_CLIENTS);
            }
        }

        // The bridge runs from 60 to 38 blocks north of center, 13 wide, one layer above the deck
        // height. The two outer columns are trim. Every fourth block down the centerline, counted
        // from the far end, is crying obsidian. Rails three high stand on the outermost columns.
        for (int dz = -60; dz <= -38; dz++) {
            for (int dx = -6; dx <= 6; dx++) {
                BlockPos pos = new BlockPos(cx + dx, CITADEL_Y + 1, cz + dz);
                BlockState state = Math.abs(dx) >= 5 ? citadelTrimBlock(dx, 1, dz) : (dx == 0 && ((dz + 60) % 4 == 0)) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : citadelFloorBlock(dx, 1, dz);
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
                if (Math.abs(dx) == 6) {
                    for (int y = 2; y <= 4; y++) level.setBlock(new BlockPos(cx + dx, CITADEL_Y + y, cz + dz), citadelTrimBlock(dx, y, dz), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Two gate posts, eight tall, at x ± 4 where the bridge meets the platform, each with a
        // hanging lantern on its outer face.
        for (int side : new int[]{-4, 4}) {
            for (int yy = 2; yy <= 9; yy++) {
                level.setBlock(new BlockPos(cx + side, CITADEL_Y + yy, cz - 38), citadelTrimBlock(side, yy, -38), Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(cx + side, CITADEL_Y + yy, cz - 37), citadelCoreBlock(side, yy, -37), Block.UPDATE_CLIENTS);
            }
            placeSoulLantern(level, new BlockPos(cx + side, CITADEL_Y + 8, cz - 39));
        }

        // Four curtain walls at 31 blocks out, twelve tall. Every seventh block along a wall is
        // trim. The wall block is computed once per position and reused on all four sides.
        for (int i = -31; i <= 31; i++) {
            for (int y = CITADEL_Y + 1; y <= CITADEL_Y + 12; y++) {
                BlockState wall = Math.abs(i) % 7 == 0 ? citadelTrimBlock(i, y, -31) : citadelCoreBlock(i, y, -31);
                level.setBlock(new BlockPos(cx - 31, y, cz + i), wall, Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(cx + 31, y, cz + i), wall, Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(cx + i, y, cz + 31), wall, Block.UPDATE_CLIENTS);
                // Leaves the north doorway open: 11 wide (|i| <= 5) and 8 tall, from CITADEL_Y + 1
                // to CITADEL_Y + 8.
                if (Math.abs(i) <= 5 && y < CITADEL_Y + 9) continue;
                level.setBlock(new BlockPos(cx + i, y, cz - 31), wall, Block.UPDATE_CLIENTS);
            }
            // Buttresses go every 8 blocks along each wall, at offsets -24..24. The north wall
            // skips those within 6 of center so none block the doorway.
            if (i % 8 == 0) {
                buildCitadelButtress(level, cx, cz, cx - 31, cz + i, true);
                buildCitadelButtress(level, cx, cz, cx + 31, cz + i, true);
                buildCitadelButtress(level, cx, cz, cx + i, cz + 31, false);
                if (Math.abs(i) > 6) buildCitadelButtress(level, cx, cz, cx + i, cz - 31, false);
            }
        }

        // Battlement blocks every third position along the top of each wall.
        for (int i = -31; i <= 31; i += 3) {
            level.setBlock(new BlockPos(cx - 31, CITADEL_Y + 14, cz + i), citadelTrimBlock(-31, 14, i), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(cx + 31, CITADEL_Y + 14, cz + i), citadelTrimBlock(31, 14, i), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(cx + i, CITADEL_Y + 14, cz - 31), citadelTrimBlock(i, 14, -31), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(cx + i, CITADEL_Y + 14, cz + 31), citadelTrimBlock(i, 14, 31), Block.UPDATE_CLIENTS);
        }

        buildTower(level, cx - 31, cz - 31);
        buildTower(level, cx + 31, cz - 31);
        buildTower(level, cx - 31, cz + 31);
        buildTower(level, cx + 31, cz + 31);

        // A round courtyard floor of radius 21, in bands: core inside radius 11, floor blocks out
        // to radius 18 and trim beyond.
        for (int dx = -21; dx <= 21; dx++) {
            for (int dz = -21; dz <= 21; dz++) {
                int r2 = dx * dx + dz * dz;
                if (r2 > 441) continue;
                BlockPos pos = new BlockPos(cx + dx, CITADEL_Y + 1, cz + dz);
                BlockState state;
                if (r2 >= 324) state = citadelTrimBlock(dx, 1, dz);
                else if (r2 >= 121) state = citadelFloorBlock(dx, 1, dz);
                else state = citadelCoreBlock(dx, 1, dz);
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }
        }
        // A 5 by 5 ring one layer up with a crying obsidian center. The interior cells other than
        // the center are skipped.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2 && !(dx == 0 && dz == 0)) continue;
                level.setBlock(new BlockPos(cx + dx, CITADEL_Y + 2, cz + dz), dx == 0 && dz == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : citadelTrimBlock(dx, 2, dz), Block.UPDATE_CLIENTS);
            }
        }
        // Each loop runs twice (-21 and 21), placing three pillars on each side of the courtyard
        // at 0 and ±12, twelve in all.
        for (int dx = -21; dx <= 21; dx += 42) {
            for (int zOff : new int[]{0, -12, 12}) buildPillar(level, cx + dx, cz + zOff);
        }
        for (int dz = -21; dz <= 21; dz += 42) {
            for (int xOff : new int[]{0, -12, 12}) buildPillar(level, cx + xOff, cz + dz);
        }

        // Balconies extend out of the east and west sides of the courtyard, 7 deep and 11 wide at
        // CITADEL_Y + 7.
        buildCitadelBalcony(level, cx - 24, cz, Direction.WEST);
        buildCitadelBalcony(level, cx + 24, cz, Direction.EAST);

        // Six stacked solid layers that narrow by one on each side per step, from 21 wide to 11,
        // forming a dais 8 deep centered 19 blocks south. The top two layers use trim.
        for (int step = 0; step < 6; step++) {
            int half = 10 - step;
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -3; dz <= 4; dz++) {
                    level.setBlock(new BlockPos(cx + dx, CITADEL_Y + 2 + step, cz + 19 + dz),
                            step >= 4 ? citadelTrimBlock(dx, step, dz) : citadelFloorBlock(dx, step, dz), Block.UPDATE_CLIENTS);
                }
            }
        }

        // A backdrop wall 25 wide behind the dais. Its edges, top three rows and every fourth
        // column below CITADEL_Y + 15 are trim.
        for (int x = -12; x <= 12; x++) {
            for (int y = CITADEL_Y + 3; y <= CITADEL_Y + 18; y++) {
                level.setBlock(new BlockPos(cx + x, y, cz + 29), Math.abs(x) == 12 || y >= CITADEL_Y + 16 || x % 4 == 0 && y < CITADEL_Y + 15 ? citadelTrimBlock(x, y, 29) : citadelCoreBlock(x, y, 29), Block.UPDATE_CLIENTS);
            }
        }
        for (int x : new int[]{-9, 9}) {
            for (int y = CITADEL_Y + 5; y <= CITADEL_Y + 22; y++) level.setBlock(new BlockPos(cx + x, y, cz + 26), citadelTrimBlock(x, y, 26), Block.UPDATE_CLIENTS);
            level.setBlock(new BlockPos(cx + x, CITADEL_Y + 23, cz + 26), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
            placeSoulLantern(level, new BlockPos(cx + x, CITADEL_Y + 20, cz + 25));
        }

        // A frame at z + 24 above the dais: two side posts and a top bar, with the middle left
        // open.
        for (int x = -4; x <= 4; x++) {
            for (int y = CITADEL_Y + 12; y <= CITADEL_Y + 17; y++) {
                if (Math.abs(x) != 4 && y != CITADEL_Y + 17) continue;
                level.setBlock(new BlockPos(cx + x, y, cz + 24), citadelTrimBlock(x, y, 24), Block.UPDATE_CLIENTS);
            }
        }

        for (int[] spire : new int[][]{{-16, 24}, {16, 24}, {-13, -24}, {13, -24}}) buildCitadelSpire(level, cx + spire[0], cz + spire[1]);

        // Perimeter supports every 6 blocks at 34 out, plus a ring at 24 out and one at the
        // center. Each stops on the first ground block it finds below the platform.
        for (int dx = -34; dx <= 34; dx += 6) {
            buildSupportToGround(level, cx + dx, cz - 34, CITADEL_Y - 2);
            buildSupportToGround(level, cx + dx, cz + 34, CITADEL_Y - 2);
        }
        for (int dz = -34; dz <= 34; dz += 6) {
            buildSupportToGround(level, cx - 34, cz + dz, CITADEL_Y - 2);
            buildSupportToGround(level, cx + 34, cz + dz, CITADEL_Y - 2);
        }
        for (int sx : new int[]{-24, -12, 0, 12, 24}) {
            for (int sz : new int[]{-24, -12, 0, 12, 24}) {
                if (Math.abs(sx) == 24 || Math.abs(sz) == 24 || (sx == 0 && sz == 0))
                    buildSupportToGround(level, cx + sx, cz + sz, CITADEL_Y - 2);
            }
        }
        // Supports under both bridge rails every 4 blocks, filling up to the bridge deck.
        for (int dz = -60; dz <= -40; dz += 4) {
            buildSupportToGround(level, cx - 4, cz + dz, CITADEL_Y + 1);
            buildSupportToGround(level, cx + 4, cz + dz, CITADEL_Y + 1);
        }
        for (int[] core : new int[][]{{-31, -31}, {31, -31}, {-31, 31}, {31, 31}, {-9, 26}, {9, 26}}) {
            buildSupportToGround(level, cx + core[0], cz + core[1], CITADEL_Y + 1);
        }
    }

    /**
     * A hollow square tower centered on a wall corner. Its wall is two thick (Chebyshev 4 and 5)
     * and eighteen tall, with slits in the middle of each face. A wider ring sits on top with four
     * corner posts capped in crying obsidian.
     */
    private static void buildTower(ServerLevel level, int x, int z) {
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                int max = Math.max(Math.abs(dx), Math.abs(dz));
                BlockState base = max >= 4 ? citadelTrimBlock(dx, 0, dz) : citadelFloorBlock(dx, 0, dz);
                level.setBlock(new BlockPos(x + dx, CITADEL_Y, z + dz), base, Block.UPDATE_CLIENTS);
            }
        }
        for (int sx : new int[]{-4, 4}) {
            for (int sz : new int[]{-4, 4}) buildSupportToGround(level, x + sx, z + sz, CITADEL_Y);
        }
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                int max = Math.max(Math.abs(dx), Math.abs(dz));
                if (max < 4 || max > 5) continue;
                for (int y = CITADEL_Y + 1; y <= CITADEL_Y + 18; y++) {
                    // Slits are four blocks tall and only on the outer face, at the center column
                    // of each side.
                    boolean slit = max == 5 && y >= CITADEL_Y + 8 && y <= CITADEL_Y + 11 && ((dx == 0 && Math.abs(dz) == 5) || (dz == 0 && Math.abs(dx) == 5));
                    BlockState state = slit ? Blocks.TINTED_GLASS.defaultBlockState() : max == 5 ? citadelTrimBlock(dx, y, dz) : citadelCoreBlock(dx, y, dz);
                    level.setBlock(new BlockPos(x + dx, y, z + dz), state, Block.UPDATE_CLIENTS);
                }
            }
        }
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) >= 5) level.setBlock(new BlockPos(x + dx, CITADEL_Y + 19, z + dz), citadelTrimBlock(dx, 19, dz), Block.UPDATE_CLIENTS);
            }
        }
        for (int dx : new int[]{-5, 5}) {
            for (int dz : new int[]{-5, 5}) {
                for (int y = CITADEL_Y + 20; y <= CITADEL_Y + 24; y++) level.setBlock(new BlockPos(x + dx, y, z + dz), citadelTrimBlock(dx, y, dz), Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(x + dx, CITADEL_Y + 25, z + dz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        // Lanterns hang one block below the given position because placeSoulLantern puts the chain
        // there and the lantern underneath.
        placeSoulLantern(level, new BlockPos(x - 6, CITADEL_Y + 17, z));
        placeSoulLantern(level, new BlockPos(x + 6, CITADEL_Y + 17, z));
        placeSoulLantern(level, new BlockPos(x, CITADEL_Y + 17, z - 6));
        placeSoulLantern(level, new BlockPos(x, CITADEL_Y + 17, z + 6));
    }

    /**
     * A 3 by 3 column with a trim shell and core center, ten tall. It is capped by a 5 by 5 trim
     * ring with a crying obsidian tip.
     */
    private static void buildPillar(ServerLevel level, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = CITADEL_Y + 2; y <= CITADEL_Y + 11; y++) {
                    BlockState state = Math.abs(dx) == 1 || Math.abs(dz) == 1 ? citadelTrimBlock(dx, y, dz) : citadelCoreBlock(dx, y, dz);
                    level.setBlock(new BlockPos(x + dx, y, z + dz), state, Block.UPDATE_CLIENTS);
                }
            }
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.max(Math.abs(dx), Math.abs(dz)) == 2) level.setBlock(new BlockPos(x + dx, CITADEL_Y + 12, z + dz), citadelTrimBlock(dx, 12, dz), Block.UPDATE_CLIENTS);
            }
        }
        level.setBlock(new BlockPos(x, CITADEL_Y + 13, z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        buildSupportToGround(level, x, z, CITADEL_Y + 2);
    }

    /**
     * Chooses among seven materials by a position hash modulo 10. Obsidian, blackstone and
     * polished blackstone get two values each. For example, (0, -3, 0) gives -21 mod 10 = 9, which
     * is bedrock.
     */
    private static BlockState citadelFoundationBlock(int x, int y, int z) {
        int roll = Math.floorMod(x * 17 + z * 31 + y * 7, 10);
        return switch (roll) {
            case 0, 1 -> Blocks.OBSIDIAN.defaultBlockState();
            case 2 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
            case 3, 4 -> Blocks.BLACKSTONE.defaultBlockState();
            case 5, 6 -> Blocks.POLISHED_BLACKSTONE.defaultBlockState();
            case 7 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            case 8 -> Blocks.POLISHED_BASALT.defaultBlockState();
            default -> Blocks.BEDROCK.defaultBlockState();
        };
    }

    /**
     * Positional mix modulo 12. For example, (0, 0, 0) rolls 0 for obsidian and (0, -1, 0) rolls 7
     * for cracked polished blackstone bricks.
     */
    private static BlockState citadelCoreBlock(int x, int y, int z) {
        int roll = Math.floorMod(x * 13 + z * 19 + y * 5, 12);
        return switch (roll) {
            case 0, 1 -> Blocks.OBSIDIAN.defaultBlockState();
            case 2 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
            case 3, 4 -> Blocks.BLACKSTONE.defaultBlockState();
            case 5, 6 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 7 -> Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 8, 9 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            case 10 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            default -> Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        };
    }

    /**
     * Positional mix modulo 8. For example, (0, 0, 0) is bedrock and (31, 0, 0) rolls 341 mod 8 =
     * 5 for deepslate bricks.
     */
    private static BlockState citadelTrimBlock(int x, int y, int z) {
        int roll = Math.floorMod(x * 11 + z * 7 + y * 3, 8);
        return switch (roll) {
            case 0 -> Blocks.BEDROCK.defaultBlockState();
            case 1, 2 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 3 -> Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
            case 4 -> Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 5 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            case 6 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            default -> Blocks.POLISHED_BASALT.defaultBlockState();
        };
    }

    /**
     * Positional mix modulo 7. For example, (1, 0, 1) rolls 14 mod 7 = 0 for crying obsidian.
     */
    private static BlockState citadelFloorBlock(int x, int y, int z) {
        int roll = Math.floorMod(x * 5 + z * 9 + y * 2, 7);
        return switch (roll) {
            case 0 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
            case 1, 2 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 3 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            case 4 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            case 5 -> Blocks.OBSIDIAN.defaultBlockState();
            default -> Blocks.BLACKSTONE.defaultBlockState();
        };
    }

    /**
     * Hangs a lantern under a chain. The chain and the lantern are each placed only if their spot
     * is air. A blocked chain spot does not stop the lantern below it.
     */
    private static void placeSoulLantern(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).isAir()) level.setBlock(pos, Blocks.CHAIN.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockState(pos.below()).isAir()) level.setBlock(pos.below(), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Places four trim blocks climbing two layers per step and moving one block inward per step
     * toward the citadel center. x < cx on a west wall moves +x. Each gets a core block on top if
     * that spot is air.
     */
    private static void buildCitadelButtress(ServerLevel level, int cx, int cz, int x, int z, boolean eastWestWall) {
        for (int step = 0; step < 4; step++) {
            int y = CITADEL_Y + 2 + step * 2;
            BlockPos pos = eastWestWall ? new BlockPos(x + (x < cx ? step : -step), y, z) : new BlockPos(x, y, z + (z < cz ? step : -step));
            level.setBlock(pos, citadelTrimBlock(pos.getX(), pos.getY(), pos.getZ()), Block.UPDATE_CLIENTS);
            if (level.getBlockState(pos.above()).isAir()) level.setBlock(pos.above(), citadelCoreBlock(pos.getX(), pos.getY() + 1, pos.getZ()), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * facing points away from the courtyard and side runs across it. Pillars and lanterns go at
     * side offsets -5, 0 and 5 on the outer edge.
     */
    private static void buildCitadelBalcony(ServerLevel level, int x, int z, Direction facing) {
        Direction side = facing.getClockWise();
        for (int f = 0; f <= 6; f++) {
            for (int s = -5; s <= 5; s++) {
                BlockPos floor = new BlockPos(x, CITADEL_Y + 7, z).relative(facing, f).relative(side, s);
                level.setBlock(floor, Math.abs(s) == 5 || f == 6 ? citadelTrimBlock(s, 7, f) : citadelFloorBlock(s, 7, f), Block.UPDATE_CLIENTS);
            }
        }
        for (int s = -5; s <= 5; s += 5) {
            for (int y = CITADEL_Y + 8; y <= CITADEL_Y + 12; y++) {
                BlockPos pillar = new BlockPos(x, y, z).relative(side, s).relative(facing, 6);
                level.setBlock(pillar, citadelTrimBlock(s, y, 6), Block.UPDATE_CLIENTS);
            }
            placeSoulLantern(level, new BlockPos(x, CITADEL_Y + 11, z).relative(side, s).relative(facing, 5));
        }
    }

    /**
     * A one-block-wide column 14 tall with crying obsidian where absolute y is a multiple of 4. It
     * has four side blocks at CITADEL_Y + 8, a bedrock and crying obsidian cap, and a support
     * under its base.
     */
    private static void buildCitadelSpire(ServerLevel level, int x, int z) {
        level.setBlock(new BlockPos(x, CITADEL_Y, z), citadelTrimBlock(x, 0, z), Block.UPDATE_CLIENTS);
        for (int y = CITADEL_Y + 1; y <= CITADEL_Y + 14; y++) {
            BlockState state = y % 4 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : citadelTrimBlock(x, y, z);
            level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
        }
        for (Direction d : Direction.Plane.HORIZONTAL) level.setBlock(new BlockPos(x, CITADEL_Y + 8, z).relative(d), citadelCoreBlock(x, 8, z), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(x, CITADEL_Y + 15, z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(new BlockPos(x, CITADEL_Y + 16, z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        buildSupportToGround(level, x, z, CITADEL_Y + 1);
    }


    /**
     * Spawns the citadel's boss once, falling in from above. If a living Noctarch is already in
     * the arena, the citadel is only marked awakened. If create returns null nothing is marked, so
     * a later tick tries again.
     */
    private static void awakenNoctarch(ServerLevel level, Citadel citadel, AbyssCitadelData data) {
        // The arena box reaches 26 blocks from center horizontally and spans 26 layers around the
        // deck.
        AABB arena = new AABB(citadel.x() - 26, CITADEL_Y - 2, citadel.z() - 26, citadel.x() + 26, CITADEL_Y + 24, citadel.z() + 26);
        if (!level.getEntitiesOfClass(Noctarch.class, arena, e -> e.isAlive()).isEmpty()) {
            data.markAwakened(citadel.key());
            return;
        }

        Noctarch boss = VanillaPlusPlusMod.NOCTARCH_ENTITY.get().create(level);
        if (boss == null) return;

        boss.setCitadelKey(citadel.key());

        double spawnX = citadel.x() + 0.5;
        double spawnZ = citadel.z() + 0.5;
        double spawnY = CITADEL_Y + 18.0;
        float spawnYaw = level.getRandom().nextFloat() * 360.0F;

        boss.moveTo(spawnX, spawnY, spawnZ, spawnYaw, 0.0F);
        // Raises the spawn one block at a time, up to 10 extra blocks, until the boss no longer
        // collides. After 10 tries it is added at the last height whether or not space was found.
        for (int raise = 0; raise < 10 && !level.noCollision(boss); raise++) {
            boss.moveTo(spawnX, spawnY + raise + 1.0, spawnZ, spawnYaw, 0.0F);
        }

        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()), MobSpawnType.EVENT, null);
        boss.setPersistenceRequired();
        boss.restrictTo(new BlockPos(citadel.x(), CITADEL_Y, citadel.z()), 30);
        boss.startFallingIntro();
        // A small downward velocity starts the falling intro right away.
        boss.setDeltaMovement(0.0, -0.35, 0.0);

        level.addFreshEntity(boss);
        data.markAwakened(citadel.key());

        level.sendParticles(ParticleTypes.DRAGON_BREATH, spawnX, spawnY - 2.0, spawnZ, 200, 3.0, 6.0, 3.0, 0.05);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, spawnX, spawnY - 2.0, spawnZ, 120, 2.0, 5.0, 2.0, 0.03);
        level.playSound(null, new BlockPos(citadel.x(), CITADEL_Y, citadel.z()), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.6F, 0.55F);
        for (ServerPlayer player : List.copyOf(level.players())) {
            // Compared squared against 6400, so only players within 80 blocks of the deck center
            // get the message.
            if (player.distanceToSqr(citadel.x() + 0.5, CITADEL_Y + 1.0, citadel.z() + 0.5) < 80.0 * 80.0) {
                player.displayClientMessage(Component.translatable("message.obsidiansurvival.noctarch.awakened"), false);
            }
        }
    }

    /**
     * Fills one abyss chunk with terrain and spikes and records it. It returns immediately for
     * other dimensions or already processed chunks. Running it again on a chunk would overwrite
     * any blocks placed since, between y 28 and each column's top.
     */
    public static void generateChunk(ServerLevel level, ChunkPos chunk) {
        if (!level.dimension().equals(ABYSS)) return;
        AbyssChunkData data = AbyssChunkData.get(level.getServer());
        if (data.isProcessed(chunk)) return;
        // Loads or creates the chunk before the per-block writes below.
        level.getChunk(chunk.x, chunk.z);

        // A constant is xored into the world seed so terrain hashes differ from the structure
        // hashes for the same coordinates.
        long seed = level.getSeed() ^ 0x5a17b11d5eedL;
        int minX = chunk.getMinBlockX();
        int minZ = chunk.getMinBlockZ();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx;
                int z = minZ + lz;

                double broad = valueNoise(seed, x, z, 24);
                double detail = valueNoise(seed ^ 0xc0ffee11L, x, z, 9);
                // Broad and fine noise combined. For example, broad 0.5 and detail -0.25 give 4.5
                // - 1.0 = 3.5, which rounds to 4, so top = 38. A sum of -7.4 gives 27, which the
                // clamp raises to 31.
                int top = BASE_Y + 3 + (int) Math.round(broad * 9.0 + detail * 4.0);
                top = Mth.clamp(top, BASE_Y, BASE_Y + 20);

                for (int y = BASE_Y - 3; y <= top; y++) {
                    // Each block gets its own hash by folding y into the seed, so the materials
                    // vary through the column.
                    long h = mix(seed + y * 31L, x, z);
                    int depth = top - y;
                    level.setBlock(new BlockPos(x, y, z), abyssTerrainBlock(h, depth, y == top), Block.UPDATE_CLIENTS);
                }

                long spikeHash = mix(seed ^ 0xa8b19e37L, x, z);
                // About one column in 173 grows a spike. Its height, 4..16, comes from other bits
                // of the same hash.
                if (Math.floorMod(spikeHash, 173) == 0L) {
                    int spikeHeight = 4 + Math.floorMod(spikeHash >>> 13, 13);
                    for (int y = top + 1; y <= top + spikeHeight; y++) {
                        long h = mix(spikeHash ^ 0x51a7e5L, x + y, z - y);
                        level.setBlock(new BlockPos(x, y, z), abyssSpireBlock(h, y - top), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
        data.markProcessed(chunk);
    }

    /**
     * Picks a material from a 0..99 roll. The surface block draws from a decorative table. Blocks
     * below use a second table, where bedrock takes rolls 0..4, or 0..5 once more than 18 blocks
     * deep.
     */
    private static BlockState abyssTerrainBlock(long hash, int depth, boolean surface) {
        int roll = (int) Math.floorMod(hash, 100L);
        if (depth > 18 && roll < 6) return Blocks.BEDROCK.defaultBlockState();
        if (surface) {
            if (roll < 10) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
            if (roll < 24) return Blocks.OBSIDIAN.defaultBlockState();
            if (roll < 42) return Blocks.BLACKSTONE.defaultBlockState();
            if (roll < 56) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            if (roll < 66) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            if (roll < 78) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
            if (roll < 89) return Blocks.DEEPSLATE_TILES.defaultBlockState();
            if (roll < 96) return Blocks.POLISHED_BASALT.defaultBlockState();
            return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        }
        if (roll < 5) return Blocks.BEDROCK.defaultBlockState();
        if (roll < 14) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        if (roll < 32) return Blocks.OBSIDIAN.defaultBlockState();
        if (roll < 51) return Blocks.BLACKSTONE.defaultBlockState();
        if (roll < 63) return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        if (roll < 74) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (roll < 84) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (roll < 93) return Blocks.DEEPSLATE_TILES.defaultBlockState();
        return Blocks.POLISHED_BASALT.defaultBlockState();
    }

    /**
     * Nine-way choice from the hash plus 17 times the height above the column top. Basalt gets two
     * of the nine values.
     */
    private static BlockState abyssSpireBlock(long hash, int height) {
        int roll = (int) Math.floorMod(hash + height * 17L, 9L);
        return switch (roll) {
            case 0 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
            case 1 -> Blocks.OBSIDIAN.defaultBlockState();
            case 2, 3 -> Blocks.POLISHED_BASALT.defaultBlockState();
            case 4 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
            case 5 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            case 6 -> Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
            default -> Blocks.BLACKSTONE.defaultBlockState();
        };
    }

    /**
     * The blocks treated as ground by the surface searches. The set includes every building
     * material used here, so a column under a structure reports the structure's top. Chains,
     * lanterns, glass, beds and chests are passed through.
     */
    private static boolean isAbyssGroundBlock(BlockState state) {
        return state.is(Blocks.OBSIDIAN)
                || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.BEDROCK)
                || state.is(Blocks.BLACKSTONE)
                || state.is(Blocks.POLISHED_BLACKSTONE)
                || state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)
                || state.is(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS)
                || state.is(Blocks.CHISELED_POLISHED_BLACKSTONE)
                || state.is(Blocks.DEEPSLATE_BRICKS)
                || state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
                || state.is(Blocks.DEEPSLATE_TILES)
                || state.is(Blocks.POLISHED_BASALT);
    }

    /**
     * Fills a column from just above the first ground block below topY up to topY - 1. For
     * example, ground at 34 and topY 40 fill 35..39. If the block directly below topY is already
     * ground, nothing is placed.
     */
    private static void buildSupportToGround(ServerLevel level, int x, int z, int topY) {
        int groundY = findSurfaceBelow(level, x, z, topY - 1);
        for (int y = groundY + 1; y < topY; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            // The material follows a position hash modulo 7. For example, (0, 35, 0) gives 175 mod
            // 7 = 0, which is crying obsidian.
            int supportRoll = Math.floorMod(x * 13 + z * 7 + y * 5, 7);
            BlockState state = switch (supportRoll) {
                case 0 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
                case 1 -> Blocks.OBSIDIAN.defaultBlockState();
                case 2 -> Blocks.POLISHED_BASALT.defaultBlockState();
                case 3, 4 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                case 5 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
                default -> Blocks.BLACKSTONE.defaultBlockState();
            };
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);

            // On columns with even x + z, every layer divisible by 5 that is more than three below
            // the top gets bracing blocks on its +x and +z sides, only where those are air.
            if (((x + z) & 1) == 0 && y % 5 == 0 && y + 3 < topY) {
                if (level.getBlockState(new BlockPos(x + 1, y, z)).isAir())
                    level.setBlock(new BlockPos(x + 1, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
                if (level.getBlockState(new BlockPos(x, y, z + 1)).isAir())
                    level.setBlock(new BlockPos(x, y, z + 1), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * Scans downward from startY and returns the first ground block's height. If none is found
     * above 28, it returns 28, the bottom of the generated terrain.
     */
    private static int findSurfaceBelow(ServerLevel level, int x, int z, int startY) {
        for (int y = startY; y >= BASE_Y - 3; y--) {
            BlockState s = level.getBlockState(new BlockPos(x, y, z));
            if (isAbyssGroundBlock(s)) return y;
        }
        return BASE_Y - 3;
    }

    /**
     * Scans from y 80 down to 0 for the first ground block and returns 31 if there is none.
     * Structures count as ground, so on a village this returns the platform or roof height.
     */
    private static int findSurface(ServerLevel level, int x, int z) {
        for (int y = 80; y >= 0; y--) {
            BlockState s = level.getBlockState(new BlockPos(x, y, z));
            if (isAbyssGroundBlock(s)) return y;
        }
        return BASE_Y;
    }

    /**
     * True when x, z is within 34 blocks of any of the nine village candidates around it, compared
     * squared against 1156. For example, an offset of (20, 27) gives 1129, which counts as near.
     * It does not check whether the village has been generated.
     */
    private static boolean isNearAbyssVillage(ServerLevel level, int x, int z) {
        int regionX = Math.floorDiv(x, VILLAGE_REGION_SIZE);
        int regionZ = Math.floorDiv(z, VILLAGE_REGION_SIZE);
        for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
            for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
                Village village = villageFor(level, rx, rz);
                int dx = x - village.x();
                int dz = z - village.z();
                if (dx * dx + dz * dz <= 34 * 34) return true;
            }
        }
        return false;
    }

    /**
     * Caps living Nocterans at four within 52 blocks of the player's box and proceeds with about
     * 55% chance. It then tries up to 16 random spots 18..40 blocks away and stops after the first
     * spot that passes the checks, spawning there only if the mob fits.
     */
    private static void trySpawnNocteran(ServerLevel level, ServerPlayer player) {
        int existing = level.getEntitiesOfClass(Nocteran.class, player.getBoundingBox().inflate(52), e -> e.isAlive()).size();
        if (existing >= 4) return;
        if (level.getRandom().nextFloat() > 0.55F) return;
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            double radius = 18.0 + level.getRandom().nextDouble() * 22.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * radius);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * radius);
            // The candidate column is generated first so findSurface sees real ground rather than
            // its fallback.
            generateChunk(level, new ChunkPos(x >> 4, z >> 4));
            int y = findSurface(level, x, z) + 1;
            BlockPos pos = new BlockPos(x, y, z);
            if (isNearAbyssVillage(level, x, z)) continue;
            // Requires three air blocks starting one above the surface: the spawn block and two
            // above it.
            if (!level.getBlockState(pos).isAir()) continue;
            if (!level.getBlockState(pos.above()).isAir()) continue;
            if (!level.getBlockState(pos.above(2)).isAir()) continue;
            Nocteran mob = VanillaPlusPlusMod.NOCTERAN_ENTITY.get().create(level);
            if (mob == null) return;
            mob.moveTo(x + 0.5, y, z + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            if (level.noCollision(mob)) level.addFreshEntity(mob);
            return;
        }
    }

    /**
     * Value noise on a grid of the given cell size. Four corner values are hashed and blended with
     * a smoothstep curve on both axes. For example, at scale 24 and x = 30 the cell is 1 and the
     * fraction 0.25 eases to 0.15625.
     */
    private static double valueNoise(long seed, int x, int z, int scale) {
        int gx = Math.floorDiv(x, scale);
        int gz = Math.floorDiv(z, scale);
        // floorMod keeps the fraction in 0..1 for negative coordinates, e.g. x = -1 gives cell -1
        // and fraction 23/24.
        double fx = (double) Math.floorMod(x, scale) / scale;
        double fz = (double) Math.floorMod(z, scale) / scale;
        // 3f² - 2f³ flattens the slope at the cell edges so neighbouring cells join without
        // creases.
        fx = fx * fx * (3.0 - 2.0 * fx);
        fz = fz * fz * (3.0 - 2.0 * fz);
        double v00 = unit(mix(seed, gx, gz));
        double v10 = unit(mix(seed, gx + 1, gz));
        double v01 = unit(mix(seed, gx, gz + 1));
        double v11 = unit(mix(seed, gx + 1, gz + 1));
        double ab = v00 + (v10 - v00) * fx;
        double cd = v01 + (v11 - v01) * fx;
        return ab + (cd - ab) * fz;
    }

    /**
     * Keeps the top 53 bits, scales them into 0..1 and maps that to -1..1.
     */
    private static double unit(long h) {
        return ((h >>> 11) * (1.0 / (1L << 53))) * 2.0 - 1.0;
    }

    /**
     * Mixes the seed with two coordinates into a well-spread 64-bit hash. x and z are multiplied
     * as longs, so the large factors do not overflow int. The xor-shift and multiply rounds spread
     * every input bit across the result, so adjacent coordinates give unrelated values.
     */
    private static long mix(long seed, int x, int z) {
        long h = seed ^ (x * 341873128712L) ^ (z * 132897987541L);
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return h;
    }
}
