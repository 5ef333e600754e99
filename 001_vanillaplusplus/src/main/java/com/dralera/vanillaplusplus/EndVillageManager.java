/*
 * Builds and keeps up small purpur settlements in the End as players explore. Every 100 game
 * ticks, tick first repairs beds and guards near existing settlements. It then checks the 3x3
 * block of 512-block regions around each non-spectator player. For each region it uses the world
 * seed to decide whether a settlement belongs there and where. It builds at most one settlement
 * per call, and only once the chosen spot is near a player and its chunks are loaded. Building
 * clears a footprint, lays a plaza with supports down to the island, then adds houses, stalls,
 * villagers tied to beds and a golem guard.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class EndVillageManager {
    /**
     * Side length of a square region. floorDiv maps negative coordinates correctly, so x = -1
     * falls in region -1, not region 0.
     */
    private static final int REGION_BLOCKS = 512;
    /**
     * Candidate spots whose horizontal distance from the world origin is below this are discarded,
     * and their region is marked processed.
     */
    private static final int MIN_END_DISTANCE = 1150;
    /**
     * Half-width of the square plaza. insideVillageShape also applies a diagonal limit to this
     * square.
     */
    private static final int BUILD_RADIUS = 18;
    /**
     * A player must be within this horizontal distance of a candidate spot before its chunks are
     * examined. Regions farther away stay unprocessed and are retried later.
     */
    private static final int CHECK_DISTANCE = 190;

    private EndVillageManager() {}

    public static void tick(ServerLevel level) {
        // Runs only in the End, only on every 100th game tick and only when players are present.
        // Everything below runs at that cadence.
        if (level.dimension() != Level.END || level.getGameTime() % 100L != 0L || level.players().isEmpty()) return;
        maintainLoadedSettlements(level);

        EndVillageData data = EndVillageData.get(level.getServer());
        long seed = level.getSeed();

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            int centerRx = Math.floorDiv(player.getBlockX(), REGION_BLOCKS);
            int centerRz = Math.floorDiv(player.getBlockZ(), REGION_BLOCKS);

            for (int rx = centerRx - 1; rx <= centerRx + 1; rx++) {
                for (int rz = centerRz - 1; rz <= centerRz + 1; rz++) {
                    if (data.isProcessed(rx, rz)) continue;
                    // The hash depends only on the seed and the region, so the keep-or-skip roll
                    // and the spot are the same on every run and for every player.
                    long value = mix(seed, rx, rz);
                    // floorMod keeps the remainder in 0..99 even for negative hashes. Regions
                    // rolling 52 or above get no settlement and are marked processed at once.
                    if (Math.floorMod(value, 100L) >= 52L) {
                        data.markProcessed(rx, rz);
                        continue;
                    }

                    // The offset within the region is 96..415, so a spot stays at least 96 blocks
                    // from every region edge. Example: rx = 3 gives x in 1632..1951. x and z draw
                    // on different shifts of the same hash.
                    int x = rx * REGION_BLOCKS + 96 + Math.floorMod(value >>> 9, 320);
                    int z = rz * REGION_BLOCKS + 96 + Math.floorMod(value >>> 27, 320);
                    // The squares are widened to long so they cannot overflow. Example: x = z =
                    // 800 gives 1,280,000, which is below 1,322,500, so the spot is rejected.
                    if ((long) x * x + (long) z * z < (long) MIN_END_DISTANCE * MIN_END_DISTANCE) {
                        data.markProcessed(rx, rz);
                        continue;
                    }

                    // Distance from the player to the middle of the target block.
                    double dx = player.getX() - (x + 0.5);
                    double dz = player.getZ() - (z + 0.5);
                    if (dx * dx + dz * dz > (double) CHECK_DISTANCE * CHECK_DISTANCE) continue;

                    // Returns null both when probe chunks are unloaded and when no high end stone
                    // exists. The allVillageChunksLoaded check below tells these two cases apart.
                    BlockPos center = findLoadedIslandCenter(level, x, z);
                    if (center == null) {
                        // Only give up on the region once its chunks were loaded and no island was found
                        if (allVillageChunksLoaded(level, new BlockPos(x, 70, z))) {
                            data.markProcessed(rx, rz);
                        }
                        continue;
                    }

                    // The return ends the whole tick, not just this player's loop, so at most one
                    // settlement is built per 100 ticks.
                    buildVillage(level, center, value);
                    data.markProcessed(rx, rz);
                    return;
                }
            }
        }
    }

    /**
     * Tries the spot itself, then eight neighbours 24 blocks away in a fixed order. The first
     * probe with loaded chunks and end stone at y 48 or higher wins. The returned Y is one block
     * above the chosen platform height, so the plaza floor sits just above the terrain.
     */
    private static BlockPos findLoadedIslandCenter(ServerLevel level, int fallbackX, int fallbackZ) {
        int[][] offsets = {{0, 0}, {24, 0}, {-24, 0}, {0, 24}, {0, -24}, {24, 24}, {24, -24}, {-24, 24}, {-24, -24}};
        for (int[] offset : offsets) {
            int x = fallbackX + offset[0];
            int z = fallbackZ + offset[1];
            if (!allVillageChunksLoaded(level, new BlockPos(x, 70, z))) continue;
            int surfaceY = endStoneSurface(level, x, z);
            // Surfaces below 48, including -1 for "no end stone found", skip this probe.
            if (surfaceY >= 48) return new BlockPos(x, choosePlatformY(level, x, z, surfaceY) + 1, z);
        }
        return null;
    }

    /**
     * Samples a 3x3 grid at 12-block spacing and raises the platform to the highest qualifying
     * surface, but never more than 10 above the centre surface. Example: centre 60, samples 58 and
     * 75 give best 75, capped to 70.
     */
    private static int choosePlatformY(ServerLevel level, int x, int z, int surfaceY) {
        int best = surfaceY;
        for (int ox : new int[]{-12, 0, 12}) {
            for (int oz : new int[]{-12, 0, 12}) {
                int y = endStoneSurface(level, x + ox, z + oz);
                if (y >= 48) best = Math.max(best, y);
            }
        }
        return Math.min(best, surfaceY + 10);
    }

    private static int endStoneSurface(ServerLevel level, int x, int z) {
        // The heightmap gives the first free Y above the column, so subtracting 1 starts at the
        // top solid block.
        int topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        // Scans at most 29 blocks down and never below y 35. Example: topY 69 scans 69 down to 41.
        // Blocks such as chorus on top are passed over until end stone appears.
        int lowY = Math.max(35, topY - 28);
        for (int y = topY; y >= lowY; y--) {
            if (level.getBlockState(new BlockPos(x, y, z)).is(Blocks.END_STONE)) return y;
        }
        return -1;
    }

    /**
     * Tests only five columns: the centre and the four corners at ±20. This covers the 18-block
     * build radius plus a margin. The y of 70 does not affect which chunk is tested.
     */
    private static boolean allVillageChunksLoaded(ServerLevel level, BlockPos center) {
        int radius = 20;
        return level.hasChunkAt(center)
                && level.hasChunkAt(center.offset(radius, 0, radius))
                && level.hasChunkAt(center.offset(radius, 0, -radius))
                && level.hasChunkAt(center.offset(-radius, 0, radius))
                && level.hasChunkAt(center.offset(-radius, 0, -radius));
    }

    /**
     * Steps run in this order: clear the volume, lay the floor and supports, add the central dais,
     * build the structures, then spawn entities. Later steps overwrite earlier blocks at shared
     * positions.
     */
    private static void buildVillage(ServerLevel level, BlockPos center, long seedHash) {
        int y = center.getY();
        for (int x = -BUILD_RADIUS; x <= BUILD_RADIUS; x++) {
            for (int z = -BUILD_RADIUS; z <= BUILD_RADIUS; z++) {
                if (!insideVillageShape(x, z)) continue;
                // The clear starts at h = 0, so the floor layer itself is removed before being
                // rebuilt. Blocks that are already air are skipped, which avoids needless updates.
                for (int h = 0; h <= 9; h++) {
                    BlockPos clear = center.offset(x, h, z);
                    if (!level.getBlockState(clear).isAir()) level.setBlock(clear, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }

        for (int x = -BUILD_RADIUS; x <= BUILD_RADIUS; x++) {
            for (int z = -BUILD_RADIUS; z <= BUILD_RADIUS; z++) {
                if (!insideVillageShape(x, z)) continue;
                BlockPos floorPos = center.offset(x, 0, z);
                // A cross three blocks wide runs along both axes through the centre.
                boolean isPath = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                // A rim cell has at least one of its four neighbours outside the shape. Example:
                // (17,14) is a rim cell because (18,14) sums to 32 and falls outside. This gives
                // the cut corners a stepped edge.
                boolean isRim = !insideVillageShape(x + 1, z) || !insideVillageShape(x - 1, z)
                        || !insideVillageShape(x, z + 1) || !insideVillageShape(x, z - 1);
                // Path wins over rim, so where the cross meets the edge the block is purpur, not
                // pillar.
                level.setBlock(floorPos, isPath ? Blocks.PURPUR_BLOCK.defaultBlockState() : isRim ? Blocks.PURPUR_PILLAR.defaultBlockState() : Blocks.END_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                // Java's % yields 0 for negative multiples too (-5 % 5 == 0), so the support grid
                // is symmetric about the centre.
                if ((x % 5 == 0 && z % 5 == 0) || (isRim && ((x + z) % 6 == 0))) supportToIsland(level, floorPos.below());
                // Walls go on every other rim cell, chosen by even x + z. This also works for
                // negative sums.
                if (isRim && ((x + z) % 2 == 0)) level.setBlock(floorPos.above(), Blocks.END_STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // A 9x9 slab dais is laid first. The centre column is then replaced by obsidian, crying
        // obsidian and an end rod.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(center.offset(x, 1, z), Blocks.PURPUR_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // findNearbySettlementCenter locates a settlement by the crying obsidian directly on
        // obsidian at offsets 2 and 1. Changing these two blocks stops later bed and guard upkeep.
        level.setBlock(center.offset(0, 1, 0), Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(center.offset(0, 2, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(center.offset(0, 3, 0), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        for (int[] corner : new int[][]{{-4, -4}, {-4, 4}, {4, -4}, {4, 4}}) {
            level.setBlock(center.offset(corner[0], 2, corner[1]), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(center.offset(corner[0], 3, corner[1]), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Each house returns two bed foot positions, giving eight beds in house order.
        List<BlockPos> beds = new ArrayList<>();
        beds.addAll(buildHouse(level, center.offset(-11, 1, -10), Direction.SOUTH));
        beds.addAll(buildHouse(level, center.offset(11, 1, -10), Direction.SOUTH));
        beds.addAll(buildHouse(level, center.offset(-11, 1, 10), Direction.NORTH));
        beds.addAll(buildHouse(level, center.offset(11, 1, 10), Direction.NORTH));
        buildMarketStall(level, center.offset(-12, 1, 0));
        buildMarketStall(level, center.offset(12, 1, 0));

        // Four spawns stand inside the houses on their floor, which sits one block above the
        // plaza. The fifth stands on the central dais. With eight beds, i % size gives each of the
        // five villagers its own bed; the fifth takes the third house's first bed.
        List<BlockPos> spawnPositions = new ArrayList<>();
        spawnPositions.add(center.offset(-11, 2, -8));
        spawnPositions.add(center.offset(11, 2, -8));
        spawnPositions.add(center.offset(-11, 2, 8));
        spawnPositions.add(center.offset(11, 2, 8));
        spawnPositions.add(center.offset(3, 2, 0));
        for (int i = 0; i < spawnPositions.size(); i++) {
            BlockPos bed = beds.isEmpty() ? null : beds.get(i % beds.size());
            spawnEndVillager(level, spawnPositions.get(i), bed);
        }
        spawnEndVillageGuard(level, center, seedHash);
        // Particles are sent to nearby clients only and leave nothing in the world.
        level.sendParticles(ParticleTypes.PORTAL, center.getX() + 0.5, y + 3.0, center.getZ() + 0.5, 80, 8.0, 2.0, 8.0, 0.04);
    }

    /**
     * A square of half-width 18 with its corners cut wherever |x| + |z| exceeds 31. Example:
     * (18,13) is inside and (18,14) is outside.
     */
    private static boolean insideVillageShape(int x, int z) {
        return Math.abs(x) <= BUILD_RADIUS && Math.abs(z) <= BUILD_RADIUS && Math.abs(x) + Math.abs(z) <= 31;
    }

    /**
     * Scans down from start to the first block that is neither air nor replaceable, then fills
     * pillars from start down to just above that block. Example: start y 64, ground at 58 fills
     * 64..59. If start is already solid nothing is placed. If nothing solid lies above the build
     * floor, the call does nothing.
     */
    private static void supportToIsland(ServerLevel level, BlockPos start) {
        int foundY = Integer.MIN_VALUE;
        int minY = level.getMinBuildHeight();
        for (int y = start.getY(); y > minY; y--) {
            BlockState state = level.getBlockState(new BlockPos(start.getX(), y, start.getZ()));
            if (!state.isAir() && !state.canBeReplaced()) {
                foundY = y;
                break;
            }
        }
        if (foundY == Integer.MIN_VALUE) return;
        for (int y = start.getY(); y > foundY; y--) {
            level.setBlock(new BlockPos(start.getX(), y, start.getZ()), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos root = new BlockPos(start.getX(), foundY, start.getZ());
        // When the ground found is a chorus plant or flower, it is swapped for end stone bricks
        // under the pillar.
        if (level.getBlockState(root).is(Blocks.CHORUS_PLANT) || level.getBlockState(root).is(Blocks.CHORUS_FLOWER)) {
            level.setBlock(root, Blocks.END_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Lays an 11x9 floor, a 9x7 ring of walls four high, a three-layer roof and a porch on the
     * entrance side. entrance must be SOUTH or NORTH; it decides which z wall gets the door.
     * Returns the two bed foot positions.
     */
    private static List<BlockPos> buildHouse(ServerLevel level, BlockPos floorCenter, Direction entrance) {
        int w = 4;
        int d = 3;
        for (int x = -w - 1; x <= w + 1; x++) {
            for (int z = -d - 1; z <= d + 1; z++) {
                BlockPos floorPos = floorCenter.offset(x, 0, z);
                boolean outer = Math.abs(x) == w + 1 || Math.abs(z) == d + 1;
                level.setBlock(floorPos, outer ? Blocks.END_STONE_BRICKS.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                // Supports go under the whole outer ring and under interior cells where both x and
                // z are even.
                if (outer || (x % 2 == 0 && z % 2 == 0)) supportToIsland(level, floorPos.below());
            }
        }
        for (int x = -w; x <= w; x++) {
            for (int z = -d; z <= d; z++) {
                boolean wall = Math.abs(x) == w || Math.abs(z) == d;
                boolean corner = Math.abs(x) == w && Math.abs(z) == d;
                boolean door = (entrance == Direction.SOUTH && z == d && x == 0) || (entrance == Direction.NORTH && z == -d && x == 0);
                boolean midWindow = Math.abs(x) == w && z == 0;
                // Long windows sit only on the wall opposite the entrance, at x = ±2. The middle
                // windows sit on the two side walls.
                boolean longWindow = (z == d || z == -d) && Math.abs(x) == 2 && z != (entrance == Direction.SOUTH ? d : -d);
                for (int h = 1; h <= 4; h++) {
                    BlockPos pos = floorCenter.offset(x, h, z);
                    // Branch order decides overlaps. Interior cells are cleared, the doorway
                    // overrides everything below h 3, and windows take precedence over plain wall.
                    // Corners never meet a window condition.
                    if (!wall) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (door && h <= 2) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if ((midWindow || longWindow) && (h >= 2 && h <= 3)) {
                        level.setBlock(pos, Blocks.PURPLE_STAINED_GLASS_PANE.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (corner) {
                        level.setBlock(pos, Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (h == 1) {
                        level.setBlock(pos, Blocks.END_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    } else {
                        // The parity of x + z + h gives a checkerboard that alternates with
                        // height. & 1 also works on negative sums.
                        level.setBlock(pos, ((x + z + h) & 1) == 0 ? Blocks.PURPUR_BLOCK.defaultBlockState() : Blocks.END_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        // Furniture is placed after the interior air pass, which would otherwise erase it. The end
        // rod sits on top of the crafting table.
        level.setBlock(floorCenter.offset(0, 1, 0), Blocks.CRAFTING_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos chest = floorCenter.offset(-2, 1, 1);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        fillEndVillageChest(level, chest);
        level.setBlock(floorCenter.offset(2, 1, -1), Blocks.ENDER_CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(floorCenter.offset(0, 2, 0), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        // Bed feet at (-2,-1) facing east and (2,1) facing west put their heads at (-1,-1) and
        // (1,1). These do not overlap the chest at (-2,1) or the ender chest at (2,-1).
        List<BlockPos> beds = placeHouseBeds(level, floorCenter);

        // Pillars frame the two-high doorway and a slab caps it at h 3. The porch slabs at doorZ +
        // step replace the outer floor-ring blocks in front of the door.
        int doorZ = entrance == Direction.SOUTH ? d : -d;
        int step = entrance == Direction.SOUTH ? 1 : -1;
        for (int h = 1; h <= 3; h++) {
            level.setBlock(floorCenter.offset(-1, h, doorZ), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(floorCenter.offset(1, h, doorZ), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(floorCenter.offset(0, 3, doorZ), Blocks.END_STONE_BRICK_SLAB.defaultBlockState(), Block.UPDATE_ALL);
        for (int x = -1; x <= 1; x++) {
            level.setBlock(floorCenter.offset(x, 0, doorZ + step), Blocks.END_STONE_BRICK_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            if (x != 0) level.setBlock(floorCenter.offset(x, 1, doorZ + step), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        }

        // The lower roof covers the full footprint with stairs on its edge. The layers above
        // shrink to 7x5 slabs, then a ridge of pillars along z, then an end rod.
        for (int x = -5; x <= 5; x++) {
            for (int z = -4; z <= 4; z++) {
                boolean edge = Math.abs(x) == 5 || Math.abs(z) == 4;
                BlockPos roof = floorCenter.offset(x, 5, z);
                level.setBlock(roof, edge ? Blocks.PURPUR_STAIRS.defaultBlockState() : Blocks.PURPUR_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(floorCenter.offset(x, 6, z), Blocks.PURPUR_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (int z = -2; z <= 2; z++) {
            level.setBlock(floorCenter.offset(0, 7, z), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(floorCenter.offset(0, 8, 0), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);

        // Stairs stand just outside the side walls at x = ±5, facing the house, at both z = ±2.
        for (int z : new int[]{-2, 2}) {
            level.setBlock(floorCenter.offset(-5, 2, z), Blocks.PURPUR_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
            level.setBlock(floorCenter.offset(5, 2, z), Blocks.PURPUR_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
        }
        return beds;
    }

    /**
     * Builds a 5x5 floor with supports under the four corners and the centre, corner pillars, and
     * a stained-glass canopy at h 4 alternating by parity of x + z.
     */
    private static void buildMarketStall(ServerLevel level, BlockPos floorCenter) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos pos = floorCenter.offset(x, 0, z);
                boolean border = Math.abs(x) == 2 || Math.abs(z) == 2;
                level.setBlock(pos, border ? Blocks.END_STONE_BRICKS.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                if ((Math.abs(x) == 2 && Math.abs(z) == 2) || (x == 0 && z == 0)) supportToIsland(level, pos.below());
            }
        }
        for (int x : new int[]{-2, 2}) {
            for (int z : new int[]{-2, 2}) {
                for (int h = 1; h <= 3; h++) level.setBlock(floorCenter.offset(x, h, z), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
                level.setBlock(floorCenter.offset(x, 4, z), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(floorCenter.offset(x, 4, z), ((x + z) % 2 == 0) ? Blocks.MAGENTA_STAINED_GLASS.defaultBlockState() : Blocks.PURPLE_STAINED_GLASS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The chest is set before it is filled, because the fill needs the container block entity
        // it creates.
        BlockPos chest = floorCenter.offset(0, 1, 0);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        fillEndVillageChest(level, chest);
        level.setBlock(floorCenter.offset(-1, 1, 1), Blocks.PURPLE_CANDLE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(floorCenter.offset(1, 1, -1), Blocks.ENDER_CHEST.defaultBlockState(), Block.UPDATE_ALL);
    }

    private static void fillEndVillageChest(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Container container)) return;
        // The generator is seeded from the world seed and the chest position, so a chest at a
        // given spot always rolls the same loot. Each roll consumes random values in order, so
        // inserting or reordering a roll changes every item after it.
        RandomSource random = RandomSource.create(level.getSeed() ^ pos.asLong() ^ 0x5EED0F0DL);
        // Leaves nothing but the rolled items. Amethyst is always 3..11; the rest are optional,
        // e.g. emeralds 1..6 with 85% chance and chorus fruit 2..7 with 45%.
        container.clearContent();
        addChestLoot(container, new ItemStack(Items.AMETHYST_SHARD, 3 + random.nextInt(9)), random);
        if (random.nextFloat() < 0.85F) addChestLoot(container, new ItemStack(Items.EMERALD, 1 + random.nextInt(6)), random);
        if (random.nextFloat() < 0.38F) addChestLoot(container, new ItemStack(Items.DIAMOND, 1 + random.nextInt(3)), random);
        if (random.nextFloat() < 0.52F) addChestLoot(container, randomVanillaArmor(random), random);
        if (random.nextFloat() < 0.55F) addChestLoot(container, new ItemStack(Items.ENDER_PEARL, 1 + random.nextInt(3)), random);
        if (random.nextFloat() < 0.45F) addChestLoot(container, new ItemStack(Items.CHORUS_FRUIT, 2 + random.nextInt(6)), random);
        container.setChanged();
    }

    /**
     * The tier comes from a roll of 0..99: below 45 iron (45%), below 70 chainmail (25%), below 90
     * gold (20%), else diamond (10%). The armour slot is rolled before the tier is checked, so
     * both values are always drawn.
     */
    private static ItemStack randomVanillaArmor(RandomSource random) {
        int tierRoll = random.nextInt(100);
        int slot = random.nextInt(4);
        if (tierRoll < 45) {
            return new ItemStack(switch (slot) { case 0 -> Items.IRON_HELMET; case 1 -> Items.IRON_CHESTPLATE; case 2 -> Items.IRON_LEGGINGS; default -> Items.IRON_BOOTS; });
        }
        if (tierRoll < 70) {
            return new ItemStack(switch (slot) { case 0 -> Items.CHAINMAIL_HELMET; case 1 -> Items.CHAINMAIL_CHESTPLATE; case 2 -> Items.CHAINMAIL_LEGGINGS; default -> Items.CHAINMAIL_BOOTS; });
        }
        if (tierRoll < 90) {
            return new ItemStack(switch (slot) { case 0 -> Items.GOLDEN_HELMET; case 1 -> Items.GOLDEN_CHESTPLATE; case 2 -> Items.GOLDEN_LEGGINGS; default -> Items.GOLDEN_BOOTS; });
        }
        return new ItemStack(switch (slot) { case 0 -> Items.DIAMOND_HELMET; case 1 -> Items.DIAMOND_CHESTPLATE; case 2 -> Items.DIAMOND_LEGGINGS; default -> Items.DIAMOND_BOOTS; });
    }

    /**
     * Tries up to 40 random slots to scatter items, then falls back to the first empty slot. When
     * the container is full the stack is dropped without error. An empty stack returns before
     * drawing any random value.
     */
    private static void addChestLoot(Container container, ItemStack stack, RandomSource random) {
        if (stack.isEmpty()) return;
        for (int attempt = 0; attempt < 40; attempt++) {
            int slot = random.nextInt(container.getContainerSize());
            if (container.getItem(slot).isEmpty()) {
                container.setItem(slot, stack);
                return;
            }
        }
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (container.getItem(slot).isEmpty()) {
                container.setItem(slot, stack);
                return;
            }
        }
    }

    /**
     * Used both at build time and by settlement upkeep, which re-places beds at the same offsets.
     * The foot positions returned serve as the beds' identities for villagers.
     */
    private static List<BlockPos> placeHouseBeds(ServerLevel level, BlockPos floorCenter) {
        List<BlockPos> beds = new ArrayList<>();
        BlockPos left = floorCenter.offset(-2, 1, -1);
        BlockPos right = floorCenter.offset(2, 1, 1);
        placePurpleBed(level, left, Direction.EAST);
        placePurpleBed(level, right, Direction.WEST);
        beds.add(left);
        beds.add(right);
        return beds;
    }

    /**
     * Both halves are written directly with the same facing: the head goes one block toward
     * direction, the foot stays at footPos, and both start unoccupied.
     */
    private static void placePurpleBed(ServerLevel level, BlockPos footPos, Direction direction) {
        BlockPos headPos = footPos.relative(direction);
        BlockState foot = Blocks.PURPLE_BED.defaultBlockState()
                .setValue(BedBlock.FACING, direction)
                .setValue(BedBlock.PART, BedPart.FOOT)
                .setValue(BedBlock.OCCUPIED, false);
        BlockState head = Blocks.PURPLE_BED.defaultBlockState()
                .setValue(BedBlock.FACING, direction)
                .setValue(BedBlock.PART, BedPart.HEAD)
                .setValue(BedBlock.OCCUPIED, false);
        level.setBlock(footPos, foot, Block.UPDATE_ALL);
        level.setBlock(headPos, head, Block.UPDATE_ALL);
    }

    /**
     * Skips spawning if any living golem tagged EndVillageGuard is within a 65-block cube around
     * the centre. This makes repeated calls from upkeep harmless.
     */
    private static void spawnEndVillageGuard(ServerLevel level, BlockPos center, long seedHash) {
        List<MaterialGolem> existing = level.getEntitiesOfClass(MaterialGolem.class, new AABB(center).inflate(32.0),
                golem -> golem.isAlive() && golem.getPersistentData().getBoolean("EndVillageGuard"));
        if (!existing.isEmpty()) return;

        MaterialGolem golem = VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get().create(level);
        if (golem == null) return;
        MaterialGolem.GolemMaterial[] materials = MaterialGolem.GolemMaterial.values();
        // floorMod keeps the index in range for negative hashes. The material depends on both the
        // hash and the centre position.
        golem.setMaterialVariant(materials[Math.floorMod(seedHash ^ center.asLong(), materials.length)]);
        golem.setPlayerCreated(false);
        golem.setPersistenceRequired();
        golem.getPersistentData().putBoolean("VillageGuard", true);
        // This tag is the one this class queries when checking for an existing guard.
        golem.getPersistentData().putBoolean("EndVillageGuard", true);
        // Tries 6.5 blocks north of the centre first, then the south side if that space collides.
        // The golem is added even if the second spot also collides.
        golem.moveTo(center.getX() + 0.5, center.getY() + 1.0, center.getZ() - 6.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(golem)) golem.moveTo(center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 6.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(golem);
    }

    private static void maintainLoadedSettlements(ServerLevel level) {
        if (level.getGameTime() % 100L != 0L) return;
        for (ServerPlayer player : level.players()) {
            // Only living End villagers within 64 blocks of each player count. A player with none
            // nearby is skipped.
            List<EndVillager> villagers = level.getEntitiesOfClass(EndVillager.class, player.getBoundingBox().inflate(64.0), LivingEntity::isAlive);
            if (villagers.isEmpty()) continue;
            boolean villagersNeedBeds = villagers.stream().anyMatch(villager -> !villager.hasValidEndVillageBed());
            boolean guardAlive = !level.getEntitiesOfClass(MaterialGolem.class, player.getBoundingBox().inflate(64.0),
                    golem -> golem.isAlive() && golem.getPersistentData().getBoolean("EndVillageGuard")).isEmpty();
            // Repairs run only when some villager needs a bed or no tagged guard is near the
            // player.
            if (!villagersNeedBeds && guardAlive) continue;

            // Only the first villager's position is searched, so every villager in range is
            // assigned to the one settlement found.
            BlockPos center = findNearbySettlementCenter(level, villagers.get(0).blockPosition());
            if (center == null) continue;
            List<BlockPos> beds = new ArrayList<>();
            // Overwrites the eight bed positions with fresh beds whatever now stands there. The
            // list always has eight entries, so the modulo below never divides by zero.
            beds.addAll(placeHouseBeds(level, center.offset(-11, 1, -10)));
            beds.addAll(placeHouseBeds(level, center.offset(11, 1, -10)));
            beds.addAll(placeHouseBeds(level, center.offset(-11, 1, 10)));
            beds.addAll(placeHouseBeds(level, center.offset(11, 1, 10)));
            for (int i = 0; i < villagers.size(); i++) {
                // Beds are assigned round-robin. More than eight villagers means some share a bed.
                villagers.get(i).setEndVillageBed(beds.get(i % beds.size()));
            }
            // The guard seed here is mixed from the centre's block coordinates. It is not the
            // region hash used when the settlement was first built.
            spawnEndVillageGuard(level, center, mix(level.getSeed(), center.getX(), center.getZ()));
        }
    }

    // The crying obsidian sits on its obsidian base two blocks above the plaza center
    private static BlockPos findNearbySettlementCenter(ServerLevel level, BlockPos start) {
        // Scans a 49x49 area 15 blocks tall around start: x outer, then z, then y. It returns the
        // first match in that order and skips unloaded positions. Returns null when no marker is
        // found. below(2) gives the plaza floor centre, matching the offsets used by buildVillage.
        int radius = 24;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -7; y <= 7; y++) {
                    BlockPos pos = start.offset(x, y, z);
                    if (!level.hasChunkAt(pos) || !level.getBlockState(pos).is(Blocks.CRYING_OBSIDIAN) || !level.getBlockState(pos.below()).is(Blocks.OBSIDIAN)) continue;
                    return pos.below(2);
                }
            }
        }
        return null;
    }

    /**
     * Places the villager at the block's horizontal centre with its feet at pos Y. finalizeSpawn
     * runs before the entity is added, and the bed is set last. A null bed leaves the villager
     * without one.
     */
    private static void spawnEndVillager(ServerLevel level, BlockPos pos, BlockPos bed) {
        EndVillager villager = VanillaPlusPlusMod.END_VILLAGER_ENTITY.get().create(level);
        if (villager == null) return;
        villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        villager.setPersistenceRequired();
        villager.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        if (bed != null) villager.setEndVillageBed(bed);
        level.addFreshEntity(villager);
    }

    // Hashes the world seed with region coordinates into a well-spread value
    private static long mix(long seed, int x, int z) {
        // Multiplies each coordinate into the seed, then applies two rounds of xor-shift and
        // multiply and a final xor-shift. This spreads every input bit into the low bits, which
        // tick reads with floorMod and shifts. Long multiplication wraps silently, which this
        // relies on.
        long value = seed ^ ((long) x * 341873128712L) ^ ((long) z * 132897987541L);
        value = (value ^ (value >>> 33)) * -49064778989728563L;
        value = (value ^ (value >>> 33)) * -4265267296055464877L;
        return value ^ (value >>> 33);
    }
}
