/*
 * Runs the server side of an obsidian "abyss" dimension. When a player falls below the floor of
 * any other dimension, they are teleported into the abyss once the chunks around their landing
 * spot have been filled with terrain. Inside the abyss, work is spaced out by game time. Missing
 * terrain chunks near players are generated, ambient particles are shown, citadels are built and
 * their boss is woken, and roaming creatures are spawned. generateChunk does all terrain writing
 * and uses AbyssChunkData so each chunk is filled once. Citadel positions come from the world
 * seed, and AbyssCitadelData records which ones are generated, awakened or defeated.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class AbyssManager {
    private AbyssManager() {
    }

    /**
     * Key of the abyss dimension, used both to test which level is ticking and to look the level
     * up from the server; that lookup returns null when no dimension with this key is loaded.
     */
    public static final ResourceKey<Level> ABYSS = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss")
    );

    /**
     * Lowest terrain surface height: terrain columns are filled from BASE_Y - 3 (28) up to a
     * surface clamped to at least 31, and arrivals are placed no lower than BASE_Y + 27 (58).
     */
    private static final int BASE_Y = 31;
    /**
     * Width in blocks of the square region that holds one citadel; each citadel centre lies within
     * 120 blocks of its region's middle (offset 320).
     */
    private static final int CITADEL_REGION_SIZE = 640;
    /**
     * The citadel floor is built at CITADEL_Y - 2 (50), and the boss arena box spans from 50 to
     * CITADEL_Y + 24 (76).
     */
    private static final int CITADEL_Y = 52;

    /**
     * Key packs the region coordinates (not chunk coordinates) with ChunkPos.asLong; x and z are
     * the citadel's block centre.
     */
    private record Citadel(long key, int x, int z) {
    }

    /**
     * Entry point per level: the abyss gets its own upkeep, and every other dimension is only
     * checked for players falling out of the bottom.
     */
    public static void tick(ServerLevel level) {
        if (level.dimension().equals(ABYSS)) {
            tickAbyss(level);
        } else {
            checkFallThroughBedrock(level);
        }
    }

    private static void checkFallThroughBedrock(ServerLevel level) {
        if (level.dimension().equals(ABYSS)) {
            return;
        }

        // The list is copied because teleportTo moves a player out of this level, which would
        // change the list being iterated.
        for (ServerPlayer player : List.copyOf(level.players())) {
            if (player.isSpectator() || player.isPassenger()) {
                continue;
            }

            // Threshold is two blocks under the dimension's minimum build height, e.g. y <= -66
            // when the minimum is -64.
            if (player.getY() <= level.getMinBuildHeight() - 2.0) {
                ServerLevel abyss = level.getServer().getLevel(ABYSS);
                if (abyss == null) {
                    continue;
                }

                int blockX = Mth.floor(player.getX());
                int blockZ = Mth.floor(player.getZ());
                // Arithmetic shift by 4 floors toward negative infinity, so block -1 maps to chunk
                // -1, not 0.
                ChunkPos playerChunk = new ChunkPos(blockX >> 4, blockZ >> 4);
                // The landing chunk and its eight neighbours are filled before findSurface runs,
                // so the surface scan sees real terrain instead of air.
                generateChunk(abyss, playerChunk);

                for (int xOffset = -1; xOffset <= 1; xOffset++) {
                    for (int zOffset = -1; zOffset <= 1; zOffset++) {
                        if (xOffset == 0 && zOffset == 0) {
                            continue;
                        }

                        generateChunk(abyss, new ChunkPos(playerChunk.x + xOffset, playerChunk.z + zOffset));
                    }
                }

                // Arrival height is 15 blocks above the local surface but never below 58: a
                // surface of 40 gives 58, a surface of 51 gives 66.
                double targetY = Math.max(findSurface(abyss, blockX, blockZ) + 15.0, BASE_Y + 27.0);
                level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 70, 0.6, 1.0, 0.6, 0.2);
                player.teleportTo(abyss, blockX + 0.5, targetY, blockZ + 0.5, player.getYRot(), player.getXRot());
                // Clears the fall distance built up while dropping below the world so it is not
                // applied as damage on landing.
                player.resetFallDistance();
                player.displayClientMessage(Component.translatable("message.obsidiansurvival.abyss.enter"), false);
            }
        }
    }

    /**
     * Only does work while someone is in the abyss. Chunk generation runs every 4 ticks, ambience
     * every 8, citadel checks every 10 and creature spawning every 80, each measured against the
     * level's game time.
     */
    private static void tickAbyss(ServerLevel abyss) {
        if (abyss.players().isEmpty()) {
            return;
        }

        long time = abyss.getGameTime();
        if (time % 4L == 0L) {
            // Generate at most one missing chunk per player, nearest rings first
            for (ServerPlayer player : List.copyOf(abyss.players())) {
                ChunkPos playerChunk = new ChunkPos(player.blockPosition());
                boolean generated = false;
                // Rings are measured by Chebyshev distance: ring 0 is the player's chunk, ring 1
                // its 8 neighbours and ring 2 the next 16, so a 5x5 area is covered nearest-first.
                // The generated flag stops all loops after the first fill, limiting each player to
                // one chunk per pass.
                for (int ring = 0; ring <= 2 && !generated; ring++) {
                    for (int xOffset = -ring; xOffset <= ring && !generated; xOffset++) {
                        for (int zOffset = -ring; zOffset <= ring; zOffset++) {
                            // Skips cells inside the current ring so that each ring visits only
                            // its border squares.
                            if (Math.max(Math.abs(xOffset), Math.abs(zOffset)) != ring) {
                                continue;
                            }

                            ChunkPos candidate = new ChunkPos(playerChunk.x + xOffset, playerChunk.z + zOffset);
                            if (!AbyssChunkData.get(abyss.getServer()).isProcessed(candidate)) {
                                generateChunk(abyss, candidate);
                                generated = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (time % 8L == 0L) {
            for (ServerPlayer player : List.copyOf(abyss.players())) {
                abyss.sendParticles(ParticleTypes.ASH, player.getX(), player.getY() + 2.0, player.getZ(), 8, 8.0, 3.0, 8.0, 0.01);
                // One chance in four per player per pass to add the low dragon-breath wisps.
                if (abyss.getRandom().nextInt(4) == 0) {
                    abyss.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 0.3, player.getZ(), 3, 5.0, 0.4, 5.0, 0.01);
                }
            }
        }

        if (time % 10L == 0L) {
            tickCitadels(abyss);
        }

        if (time % 80L == 0L) {
            for (ServerPlayer player : List.copyOf(abyss.players())) {
                trySpawnNocteran(abyss, player);
            }
        }
    }

    /**
     * Checks the player's own citadel region and the eight around it, because the nearest citadel
     * can lie in a neighbouring region. floorDiv keeps negative coordinates correct: block -1 is
     * in region -1.
     */
    private static void tickCitadels(ServerLevel abyss) {
        AbyssCitadelData citadelData = AbyssCitadelData.get(abyss.getServer());
        for (ServerPlayer player : List.copyOf(abyss.players())) {
            int blockX = Mth.floor(player.getX());
            int blockZ = Mth.floor(player.getZ());
            int homeRegionX = Math.floorDiv(blockX, CITADEL_REGION_SIZE);
            int homeRegionZ = Math.floorDiv(blockZ, CITADEL_REGION_SIZE);

            for (int regionX = homeRegionX - 1; regionX <= homeRegionX + 1; regionX++) {
                for (int regionZ = homeRegionZ - 1; regionZ <= homeRegionZ + 1; regionZ++) {
                    Citadel citadel = citadelFor(abyss, regionX, regionZ);
                    // Horizontal squared distance to the citadel centre
                    double dx = player.getX() - citadel.x();
                    double dz = player.getZ() - citadel.z();
                    double distanceSq = dx * dx + dz * dz;
                    // A citadel is built once, when any player comes within 170 blocks
                    // horizontally; marking it generated stops it being rebuilt.
                    if (distanceSq <= 170.0 * 170.0 && !citadelData.isGenerated(citadel.key())) {
                        generateCitadel(abyss, citadel);
                        citadelData.markGenerated(citadel.key());
                    }

                    // The boss wakes only when a player is within 20 blocks of a built citadel
                    // that is neither defeated nor already awake.
                    if (distanceSq <= 20.0 * 20.0 && citadelData.isGenerated(citadel.key())
                            && !citadelData.isDefeated(citadel.key()) && !citadelData.isAwakened(citadel.key())) {
                        awakenNoctarch(abyss, citadel, citadelData);
                    }
                }
            }
        }
    }

    /**
     * Deterministic for a seed and region, so every call gives the same citadel. floorMod by 241
     * yields 0 to 240, and subtracting 120 gives an offset of -120 to 120. For region 0, x
     * therefore falls between 200 and 440. The z offset reads bits shifted right by 20 so that it
     * differs from the x offset.
     */
    private static Citadel citadelFor(ServerLevel abyss, int regionX, int regionZ) {
        long key = ChunkPos.asLong(regionX, regionZ);
        long noise = mix(abyss.getSeed() ^ 0x4e4f435441524348L, regionX, regionZ);
        int offsetX = (int) Math.floorMod(noise, 241L) - 120;
        int offsetZ = (int) Math.floorMod(noise >>> 20, 241L) - 120;
        int x = regionX * CITADEL_REGION_SIZE + CITADEL_REGION_SIZE / 2 + offsetX;
        int z = regionZ * CITADEL_REGION_SIZE + CITADEL_REGION_SIZE / 2 + offsetZ;
        return new Citadel(key, x, z);
    }

    /**
     * Builds in a fixed order. The covering terrain chunks are generated first, and a sphere-like
     * space above the floor is cleared. Then come the three-layer platform, the north bridge,
     * walls, towers, a central disc, pillars, a dais and an arch. Support columns come last,
     * because they search downward for terrain and must not overwrite the finished floor.
     */
    private static void generateCitadel(ServerLevel abyss, Citadel citadel) {
        int cx = citadel.x();
        int cz = citadel.z();
        // Chunk range covers 44 blocks around the centre, plus 8 more toward negative z for the
        // bridge reaching z - 50. For example cx = 300 gives chunks 16 through 21.
        int firstChunkX = Math.floorDiv(cx - 44, 16);
        int lastChunkX = Math.floorDiv(cx + 44, 16);
        int firstChunkZ = Math.floorDiv(cz - 44 - 8, 16);
        int lastChunkZ = Math.floorDiv(cz + 44, 16);
        for (int chunkX = firstChunkX; chunkX <= lastChunkX; chunkX++) {
            for (int chunkZ = firstChunkZ; chunkZ <= lastChunkZ; chunkZ++) {
                generateChunk(abyss, new ChunkPos(chunkX, chunkZ));
            }
        }

        int floorY = CITADEL_Y - 2;
        int roofY = floorY + 26;

        // Clears a radius-37 circle from floorY + 3 up to roofY (53 to 76). Only non-air blocks
        // are set, which avoids needless updates.
        for (int x = -37; x <= 37; x++) {
            for (int z = -37; z <= 37; z++) {
                if (x * x + z * z > 37 * 37) {
                    continue;
                }

                for (int y = floorY + 3; y <= roofY; y++) {
                    BlockPos pos = new BlockPos(cx + x, y, cz + z);
                    if (!abyss.getBlockState(pos).isAir()) {
                        abyss.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // A 69x69 platform on layers 50, 51 and 52. The bottom layer has bedrock in the outer ring
        // (ring >= 32). The top layer has bedrock there and wherever (13x + 7z) & 15 is 0, and
        // crying obsidian elsewhere when |x| + |z| is a multiple of 9.
        for (int x = -34; x <= 34; x++) {
            for (int z = -34; z <= 34; z++) {
                int ring = Math.max(Math.abs(x), Math.abs(z));
                BlockPos low = new BlockPos(cx + x, floorY, cz + z);
                BlockPos mid = low.above();
                BlockPos high = mid.above();
                abyss.setBlock(low, ring >= 32 ? Blocks.BEDROCK.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
                abyss.setBlock(mid, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
                abyss.setBlock(high, ring < 32 && ((x * 13 + z * 7) & 15) != 0
                        ? ((Math.abs(x) + Math.abs(z)) % 9 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState())
                        : Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        // A 9-wide bridge from z - 50 to z - 35 on the top platform layer, with bedrock edges at x
        // = ±4 and crying obsidian where (x + z) & 3 is 0.
        for (int z = -50; z <= -35; z++) {
            for (int x = -4; x <= 4; x++) {
                BlockPos pos = new BlockPos(cx + x, floorY + 2, cz + z);
                abyss.setBlock(pos, Math.abs(x) == 4 ? Blocks.BEDROCK.defaultBlockState()
                        : ((x + z) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        // Walls stand 27 blocks out on all four sides, from floorY + 3 to floorY + 10. The same z
        // loop variable places the west and east walls along z and the south and north walls along
        // x.
        for (int z = -27; z <= 27; z++) {
            for (int y = floorY + 3; y <= floorY + 10; y++) {
                BlockState wall = ((z + y) % 7 == 0) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                abyss.setBlock(new BlockPos(cx - 27, y, cz + z), wall, Block.UPDATE_CLIENTS);
                abyss.setBlock(new BlockPos(cx + 27, y, cz + z), wall, Block.UPDATE_CLIENTS);
                abyss.setBlock(new BlockPos(cx + z, y, cz + 27), wall, Block.UPDATE_CLIENTS);
                // Leave a gateway open in the north wall
                if (Math.abs(z) <= 4 && y < floorY + 9) {
                    continue;
                }

                abyss.setBlock(new BlockPos(cx + z, y, cz - 27), wall, Block.UPDATE_CLIENTS);
            }
        }

        // Bedrock merlons go every fourth block at floorY + 12, one block above the wall top at
        // floorY + 10.
        for (int z = -27; z <= 27; z += 4) {
            abyss.setBlock(new BlockPos(cx - 27, floorY + 12, cz + z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            abyss.setBlock(new BlockPos(cx + 27, floorY + 12, cz + z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            abyss.setBlock(new BlockPos(cx + z, floorY + 12, cz - 27), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            abyss.setBlock(new BlockPos(cx + z, floorY + 12, cz + 27), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // One tower is centred on each wall corner.
        buildTower(abyss, cx - 27, cz - 27);
        buildTower(abyss, cx + 27, cz - 27);
        buildTower(abyss, cx - 27, cz + 27);
        buildTower(abyss, cx + 27, cz + 27);

        // A radius-19 disc (19 squared is 361) replaces the top platform layer. Its rim, where
        // radiusSq is 256 or more (radius 16 and up), is all crying obsidian.
        for (int x = -19; x <= 19; x++) {
            for (int z = -19; z <= 19; z++) {
                int radiusSq = x * x + z * z;
                if (radiusSq > 361) {
                    continue;
                }

                BlockState ring = radiusSq >= 256
                        ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                        : ((x * x + z * 3) & 11) == 0
                        ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                        : Blocks.OBSIDIAN.defaultBlockState();
                abyss.setBlock(new BlockPos(cx + x, floorY + 2, cz + z), ring, Block.UPDATE_CLIENTS);
            }
        }

        // Four 2x2 pillars sit on the diagonals 18 blocks out.
        buildPillar(abyss, cx - 18, cz - 18);
        buildPillar(abyss, cx + 18, cz - 18);
        buildPillar(abyss, cx - 18, cz + 18);
        buildPillar(abyss, cx + 18, cz + 18);

        // Stepped square dais centred at cz + 19. Its four layers shrink from radius 7 to 4 on y
        // 53 to 56, and the top layer is crying obsidian.
        for (int layer = 0; layer < 4; layer++) {
            int radius = 7 - layer;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockState state = layer == 3 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
                    abyss.setBlock(new BlockPos(cx + x, floorY + 3 + layer, cz + 19 + z), state, Block.UPDATE_CLIENTS);
                }
            }
        }

        // Two bedrock posts at x = ±5 on row cz + 23, rising from floorY + 7 to floorY + 13.
        for (int y = floorY + 7; y <= floorY + 13; y++) {
            abyss.setBlock(new BlockPos(cx - 5, y, cz + 23), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            abyss.setBlock(new BlockPos(cx + 5, y, cz + 23), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // The lintel joins the posts at floorY + 13: its ends and even x are bedrock, odd x crying
        // obsidian. & 1 also tests parity correctly for negative x.
        for (int x = -5; x <= 5; x++) {
            BlockPos pos = new BlockPos(cx + x, floorY + 13, cz + 23);
            abyss.setBlock(pos, x == -5 || x == 5 || (x & 1) == 0 ? Blocks.BEDROCK.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // Offsets run -32, -26, ... 28, eleven positions, under the north and south platform
        // edges; with topY = floorY the columns stop just below the bottom layer.
        for (int offset = -32; offset <= 32; offset += 6) {
            buildSupportToGround(abyss, cx + offset, cz - 32, floorY);
            buildSupportToGround(abyss, cx + offset, cz + 32, floorY);
        }

        // The same eleven positions are used along the west and east edges.
        for (int z = -32; z <= 32; z += 6) {
            buildSupportToGround(abyss, cx - 32, cz + z, floorY);
            buildSupportToGround(abyss, cx + 32, cz + z, floorY);
        }

        // Eight interior supports on an 18-block grid; the centre point is left out.
        for (int x : new int[]{-18, 0, 18}) {
            for (int z : new int[]{-18, 0, 18}) {
                if (x != 0 || z != 0) {
                    buildSupportToGround(abyss, cx + x, cz + z, floorY);
                }
            }
        }

        // Supports under the bridge at z - 50, -46, -42 and -38, topped just below the bridge
        // layer at floorY + 2.
        for (int z = -50; z <= -36; z += 4) {
            buildSupportToGround(abyss, cx - 3, cz + z, floorY + 2);
            buildSupportToGround(abyss, cx + 3, cz + z, floorY + 2);
        }

        for (int x : new int[]{-27, 27}) {
            for (int z : new int[]{-27, 27}) {
                buildSupportToGround(abyss, cx + x, cz + z, floorY + 3);
            }
        }
    }

    /**
     * Builds a hollow 9x9 shell (only cells with |x| or |z| equal to 4) from floorY + 3 to floorY
     * + 17. On top sits a bedrock ring of width two at floorY + 18, with an open 7x7 middle. Nine
     * small posts go at x and z in {-5, 0, 5}: bedrock on the two lower levels, capped with crying
     * obsidian at floorY + 21.
     */
    private static void buildTower(ServerLevel abyss, int cx, int cz) {
        int floorY = CITADEL_Y - 2;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (Math.abs(x) != 4 && Math.abs(z) != 4) {
                    continue;
                }

                for (int y = floorY + 3; y <= floorY + 17; y++) {
                    // Java's % keeps the sign, but a remainder of 0 still means an exact multiple
                    // of 9 for negative sums.
                    BlockState state = ((x + z + y) % 9 == 0)
                            ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                            : Blocks.OBSIDIAN.defaultBlockState();
                    abyss.setBlock(new BlockPos(cx + x, y, cz + z), state, Block.UPDATE_CLIENTS);
                }
            }
        }

        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                if (Math.max(Math.abs(x), Math.abs(z)) >= 4) {
                    abyss.setBlock(new BlockPos(cx + x, floorY + 18, cz + z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        for (int x = -5; x <= 5; x += 5) {
            for (int z = -5; z <= 5; z += 5) {
                abyss.setBlock(new BlockPos(cx + x, floorY + 21, cz + z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
                abyss.setBlock(new BlockPos(cx + x, floorY + 20, cz + z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                abyss.setBlock(new BlockPos(cx + x, floorY + 19, cz + z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    /**
     * A 2x2 column from floorY + 3 to floorY + 11 (y 53 to 61). Crying obsidian appears on rows
     * where y is divisible by 4, i.e. 56 and 60. Bedrock caps go on two diagonal corners only.
     */
    private static void buildPillar(ServerLevel abyss, int cx, int cz) {
        int floorY = CITADEL_Y - 2;
        for (int y = floorY + 3; y <= floorY + 11; y++) {
            BlockState state = y % 4 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
            abyss.setBlock(new BlockPos(cx, y, cz), state, Block.UPDATE_CLIENTS);
            abyss.setBlock(new BlockPos(cx + 1, y, cz), state, Block.UPDATE_CLIENTS);
            abyss.setBlock(new BlockPos(cx, y, cz + 1), state, Block.UPDATE_CLIENTS);
            abyss.setBlock(new BlockPos(cx + 1, y, cz + 1), state, Block.UPDATE_CLIENTS);
        }

        abyss.setBlock(new BlockPos(cx, floorY + 12, cz), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        abyss.setBlock(new BlockPos(cx + 1, floorY + 12, cz + 1), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Fills a column from just above the nearest terrain-material block below topY up to topY - 1.
     * If the block right under topY is already obsidian, crying obsidian or bedrock, nothing is
     * placed. Where x + z is even, every row with y divisible by 5 also gets obsidian stubs to the
     * east and south, but only into air.
     */
    private static void buildSupportToGround(ServerLevel abyss, int x, int z, int topY) {
        int groundY = findSurfaceBelow(abyss, x, z, topY - 1);
        for (int y = groundY + 1; y < topY; y++) {
            BlockState state = ((x + z + y) & 5) == 0
                    ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                    : ((x - z + y) & 3) == 0
                    ? Blocks.OBSIDIAN.defaultBlockState()
                    : Blocks.BEDROCK.defaultBlockState();
            abyss.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
            if (((x + z) & 1) == 0 && y % 5 == 0) {
                BlockPos east = new BlockPos(x + 1, y, z);
                if (abyss.getBlockState(east).isAir()) {
                    abyss.setBlock(east, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
                }

                BlockPos south = new BlockPos(x, y, z + 1);
                if (abyss.getBlockState(south).isAir()) {
                    abyss.setBlock(south, Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Returns the first obsidian, crying obsidian or bedrock block found going down from startY;
     * other blocks are passed through. If none is found above BASE_Y - 3 (28), it returns 28, so a
     * support starts at 29.
     */
    private static int findSurfaceBelow(ServerLevel abyss, int x, int z, int startY) {
        int minY = BASE_Y - 3;
        for (int y = startY; y >= minY; y--) {
            BlockState state = abyss.getBlockState(new BlockPos(x, y, z));
            if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN) || state.is(Blocks.BEDROCK)) {
                return y;
            }
        }

        return minY;
    }

    /**
     * The arena box spans 26 blocks each way horizontally around the citadel centre, from the
     * floor up 26 blocks. A live Noctarch already inside only gets the citadel marked awake, so a
     * second one is never spawned into the same arena.
     */
    private static void awakenNoctarch(ServerLevel abyss, Citadel citadel, AbyssCitadelData citadelData) {
        AABB arena = new AABB(
                citadel.x() - 26.0,
                CITADEL_Y - 2.0,
                citadel.z() - 26.0,
                citadel.x() + 26.0,
                CITADEL_Y + 24.0,
                citadel.z() + 26.0
        );
        if (!abyss.getEntitiesOfClass(Noctarch.class, arena, Noctarch::isAlive).isEmpty()) {
            citadelData.markAwakened(citadel.key());
            return;
        }

        Noctarch noctarch = VanillaPlusPlusMod.NOCTARCH_ENTITY.get().create(abyss);
        // Returning before markAwakened leaves the citadel eligible, so the spawn is retried on a
        // later citadel check while a player is still close.
        if (noctarch == null) {
            return;
        }

        noctarch.setCitadelKey(citadel.key());
        // The first spot is 9 blocks toward positive z from the centre, with a random yaw. The
        // citadel key ties the boss to its citadel record, and restrictTo keeps it within 30
        // blocks of the centre.
        noctarch.moveTo(citadel.x() + 0.5, CITADEL_Y + 1.0, citadel.z() + 9.5, abyss.getRandom().nextFloat() * 360.0F, 0.0F);
        noctarch.finalizeSpawn(abyss, abyss.getCurrentDifficultyAt(noctarch.blockPosition()), MobSpawnType.EVENT, null);
        noctarch.setPersistenceRequired();
        noctarch.restrictTo(new BlockPos(citadel.x(), CITADEL_Y, citadel.z()), 30);
        // If the body would collide there, it falls back to the centre, facing yaw 180, before
        // being added to the world.
        if (!abyss.noCollision(noctarch)) {
            noctarch.moveTo(citadel.x() + 0.5, CITADEL_Y + 1.0, citadel.z() + 0.5, 180.0F, 0.0F);
        }
        abyss.addFreshEntity(noctarch);
        citadelData.markAwakened(citadel.key());

        abyss.sendParticles(ParticleTypes.DRAGON_BREATH, citadel.x() + 0.5, CITADEL_Y + 2.0, citadel.z() + 5.0, 160, 7.0, 2.0, 7.0, 0.04);
        abyss.playSound(null, new BlockPos(citadel.x(), CITADEL_Y, citadel.z()), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.6F, 0.55F);
        // Only players within 80 blocks of the centre are told of the awakening.
        for (ServerPlayer player : List.copyOf(abyss.players())) {
            if (player.distanceToSqr(citadel.x() + 0.5, CITADEL_Y + 1.0, citadel.z() + 0.5) < 80.0 * 80.0) {
                player.displayClientMessage(Component.translatable("message.obsidiansurvival.noctarch.awakened"), false);
            }
        }
    }

    /**
     * Public so that callers outside the abyss may pass any level; only the abyss is written to,
     * and each chunk is filled once. getChunk loads or creates the chunk before any block is set.
     */
    public static void generateChunk(ServerLevel abyss, ChunkPos chunkPos) {
        if (!abyss.dimension().equals(ABYSS)) {
            return;
        }

        AbyssChunkData chunkData = AbyssChunkData.get(abyss.getServer());
        if (chunkData.isProcessed(chunkPos)) {
            return;
        }

        abyss.getChunk(chunkPos.x, chunkPos.z);
        // XOR with a fixed constant gives terrain its own seed, separate from the one used for
        // citadel placement.
        long seed = abyss.getSeed() ^ 0x5a17b11d5eedL;
        int startX = chunkPos.getMinBlockX();
        int startZ = chunkPos.getMinBlockZ();

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int x = startX + localX;
                int z = startZ + localZ;
                // Each noise term lies in [-1, 1), so relief stays within -13 to 13 and surfaceY
                // ends up between 31 and 47. For example, a relief of -5 gives 29, which is
                // clamped to 31.
                int relief = (int) Math.round(valueNoise(seed, x, z, 24) * 9.0 + valueNoise(seed ^ 0xc0ffee11L, x, z, 9) * 4.0);
                int surfaceY = Mth.clamp(BASE_Y + 3 + relief, BASE_Y, BASE_Y + 20);
                int lowestY = BASE_Y - 3;

                for (int y = lowestY; y <= surfaceY; y++) {
                    // Adding y * 31 to the seed changes the hash on every layer. The resulting 0
                    // to 99 roll gives bedrock for 0 to 7 (8%), crying obsidian for 8 to 24 (17%)
                    // and obsidian otherwise.
                    int material = (int) Math.floorMod(mix(seed + y * 31L, x, z), 100L);
                    BlockState state;
                    if (material < 8) {
                        state = Blocks.BEDROCK.defaultBlockState();
                    } else if (material < 25) {
                        state = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                    } else {
                        state = Blocks.OBSIDIAN.defaultBlockState();
                    }
                    abyss.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
                }

                // Rare spires on top of the terrain
                long roll = mix(seed ^ 0xa8b19e37L, x, z);
                // About one column in 173 gets a spire. A different bit range of the same roll
                // sets its height to 4 plus 0 to 12, i.e. 4 to 16 blocks.
                if (Math.floorMod(roll, 173L) == 0L) {
                    int height = 4 + (int) Math.floorMod(roll >>> 13, 13L);
                    for (int y = surfaceY + 1; y <= surfaceY + height; y++) {
                        BlockState pillar = ((y + x + z) & 3) == 0
                                ? Blocks.BEDROCK.defaultBlockState()
                                : ((y + x) & 2) == 0
                                ? Blocks.CRYING_OBSIDIAN.defaultBlockState()
                                : Blocks.OBSIDIAN.defaultBlockState();
                        abyss.setBlock(new BlockPos(x, y, z), pillar, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        // Marked only after every column is written, so an exception part-way leaves the chunk
        // unmarked for a later retry.
        chunkData.markProcessed(chunkPos);
    }

    /**
     * Scans from y 80 down to 0 for the topmost obsidian, crying obsidian or bedrock block. Spires
     * and citadel blocks count as surface too. If none is found it falls back to BASE_Y.
     */
    private static int findSurface(ServerLevel abyss, int x, int z) {
        for (int y = 80; y >= 0; y--) {
            BlockState state = abyss.getBlockState(new BlockPos(x, y, z));
            if (state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN) || state.is(Blocks.BEDROCK)) {
                return y;
            }
        }

        return BASE_Y;
    }

    /**
     * Does nothing when four or more live Nocterans are within 52 blocks of the player's bounding
     * box. Otherwise it continues with a 55% chance.
     */
    private static void trySpawnNocteran(ServerLevel abyss, ServerPlayer player) {
        if (abyss.getEntitiesOfClass(Nocteran.class, player.getBoundingBox().inflate(52.0), Nocteran::isAlive).size() >= 4) {
            return;
        }

        if (abyss.getRandom().nextFloat() > 0.55F) {
            return;
        }

        // Up to 16 random spots 18 to 40 blocks away are tried. Each spot's chunk is generated
        // first so that the surface scan finds terrain, and a spot is accepted only if the three
        // blocks above the surface are air.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = abyss.getRandom().nextDouble() * Math.PI * 2.0;
            double distance = 18.0 + abyss.getRandom().nextDouble() * 22.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);

            ChunkPos chunkPos = new ChunkPos(x >> 4, z >> 4);
            generateChunk(abyss, chunkPos);

            int groundY = findSurface(abyss, x, z) + 1;
            BlockPos spawnPos = new BlockPos(x, groundY, z);
            if (!abyss.getBlockState(spawnPos).isAir() || !abyss.getBlockState(spawnPos.above()).isAir() || !abyss.getBlockState(spawnPos.above(2)).isAir()) {
                continue;
            }

            Nocteran nocteran = VanillaPlusPlusMod.NOCTERAN_ENTITY.get().create(abyss);
            if (nocteran == null) {
                return;
            }

            nocteran.moveTo(x + 0.5, groundY, z + 0.5, abyss.getRandom().nextFloat() * 360.0F, 0.0F);
            nocteran.finalizeSpawn(abyss, abyss.getCurrentDifficultyAt(spawnPos), MobSpawnType.NATURAL, null);
            if (abyss.noCollision(nocteran)) {
                abyss.addFreshEntity(nocteran);
            }
            // After the first acceptable spot, the method ends whether or not the creature fit
            // there, so there is at most one spawn per call.
            return;
        }
    }

    /**
     * Value noise on a grid of cellSize blocks. The four hashed corner values are blended
     * bilinearly using smoothstep weights t²(3 − 2t), so the result stays within the corners' [-1,
     * 1) range. Example: x = 30 with cell 24 gives baseX 1, t = 0.25, and a weight of 0.15625.
     */
    private static double valueNoise(long seed, int x, int z, int cellSize) {
        int baseX = Math.floorDiv(x, cellSize);
        int baseZ = Math.floorDiv(z, cellSize);
        double tx = Math.floorMod(x, cellSize) / (double) cellSize;
        double tz = Math.floorMod(z, cellSize) / (double) cellSize;
        tx = tx * tx * (3.0 - 2.0 * tx);
        tz = tz * tz * (3.0 - 2.0 * tz);

        double n00 = unit(mix(seed, baseX, baseZ));
        double n10 = unit(mix(seed, baseX + 1, baseZ));
        double n01 = unit(mix(seed, baseX, baseZ + 1));
        double n11 = unit(mix(seed, baseX + 1, baseZ + 1));
        double nx0 = n00 + (n10 - n00) * tx;
        double nx1 = n01 + (n11 - n01) * tx;
        return nx0 + (nx1 - nx0) * tz;
    }

    // Maps a hash to a double in [-1, 1)
    private static double unit(long hash) {
        // The top 53 bits fill a double's mantissa exactly, so (hash >>> 11) times 2^-53 lies in
        // [0, 1) before being doubled and shifted down by 1.
        return ((hash >>> 11) * 0x1.0p-53) * 2.0 - 1.0;
    }

    // 64-bit hash of a seed and two coordinates
    private static long mix(long seed, int x, int z) {
        long value = seed;
        // The int coordinate is promoted to long before the multiply, so the product does not wrap
        // at 32 bits.
        value ^= x * 341873128712L;
        value ^= z * 132897987541L;
        // Two rounds of xor-shift and multiply spread each input bit across the whole result, so
        // neighbouring coordinates hash to unrelated values; equal inputs always give the same
        // output.
        value = (value ^ (value >>> 33)) * -49064778989728563L;
        value = (value ^ (value >>> 33)) * -4265267296055464877L;
        return value ^ (value >>> 33);
    }
}
