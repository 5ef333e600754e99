/*
 * Places villages on the outer End islands as players come near them, and later restores beds and
 * guards for villages near players. Once every 100 game ticks, tick first runs that repair pass.
 * It then splits the world into 512-block regions and hashes each region with the world seed
 * through mix, which decides whether a village may go there and where. Each region is recorded in
 * EndVillageData once decided, so it is judged only once. buildVillage clears and paves a
 * clipped-square platform and adds houses, stalls, beds, seeded chest loot, villagers and a golem
 * guard. The obsidian and crying obsidian stack at the plaza centre is the marker the repair pass
 * searches for to find a village again.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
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
     * Side of the square region each candidate spot is drawn from; floorDiv maps block coordinates
     * to regions, so block -1 falls in region -1, not 0.
     */
    private static final int REGION_BLOCKS = 512;
    /**
     * Compared squared against the spot's position, so no square root is needed; a spot at (1000,
     * 500) gives 1,250,000, below 1,322,500, and is rejected.
     */
    private static final int MIN_END_DISTANCE = 1150;
    /**
     * Half-width of the village platform; the chunk check adds two blocks beyond it.
     */
    private static final int BUILD_RADIUS = 18;
    /**
     * A player must be within this horizontal distance of a region's spot before it is searched or
     * built.
     */
    private static final int CHECK_DISTANCE = 190;

    private EndVillageManager() {
    }

    /**
     * Builds at most one village per call, because the return after buildVillage ends the whole
     * pass. A region stays open for a later step when the player is too far away, or when no
     * island is found while chunks around the spot are still unloaded.
     */
    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.END || level.getGameTime() % 100L != 0L) {
            return;
        }
        if (level.players().isEmpty()) {
            return;
        }
        // The repair pass runs before any new build, so a village built in this call is first
        // checked on the next 100-tick step.
        maintainLoadedSettlements(level);

        EndVillageData data = EndVillageData.get(level.getServer());
        long seed = level.getSeed();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) {
                continue;
            }
            int regionX = Math.floorDiv(player.getBlockX(), REGION_BLOCKS);
            int regionZ = Math.floorDiv(player.getBlockZ(), REGION_BLOCKS);
            // The 3x3 block of regions around the player is checked, so a spot just across a
            // region edge is still found.
            for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
                for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
                    if (data.isProcessed(rx, rz)) {
                        continue;
                    }
                    // The hash depends only on the seed and region coordinates, so the same seed
                    // always picks the same regions and spots.
                    long h = mix(seed, rx, rz);
                    // floorMod keeps the roll in 0..99 even for a negative hash; rolls 0 to 51 go
                    // on, so about 52 percent of regions get a spot and the rest are closed at
                    // once.
                    int chance = (int) Math.floorMod(h, 100L);
                    if (chance >= 52) {
                        data.markProcessed(rx, rz);
                        continue;
                    }

                    // Different bit ranges of one hash give the X and Z offsets, each in 96..415,
                    // keeping the spot at least 96 blocks inside the region; in region 2 the X
                    // lands in 1120..1439.
                    int localX = 96 + (int) Math.floorMod(h >>> 9, 320L);
                    int localZ = 96 + (int) Math.floorMod(h >>> 27, 320L);
                    int x = rx * REGION_BLOCKS + localX;
                    int z = rz * REGION_BLOCKS + localZ;
                    // Long arithmetic keeps the squares from overflowing int; rejected spots are
                    // closed because their position never changes.
                    if ((long) x * x + (long) z * z < (long) MIN_END_DISTANCE * MIN_END_DISTANCE) {
                        data.markProcessed(rx, rz);
                        continue;
                    }

                    // A far player leaves the region open, so a nearer player can trigger it on a
                    // later step.
                    double dx = player.getX() - ((double) x + 0.5D);
                    double dz = player.getZ() - ((double) z + 0.5D);
                    if (dx * dx + dz * dz > (double) CHECK_DISTANCE * CHECK_DISTANCE) {
                        continue;
                    }
                    BlockPos center = findLoadedIslandCenter(level, x, z);
                    if (center == null) {
                        // When the chunks around the spot itself are loaded, the failed search
                        // counts as final and the region is closed; otherwise probes skipped as
                        // unloaded may still find an island later.
                        BlockPos fallback = new BlockPos(x, 70, z);
                        if (allVillageChunksLoaded(level, fallback)) {
                            data.markProcessed(rx, rz);
                        }
                        continue;
                    }
                    // center sits one block above the chosen surface, and the platform floor is
                    // laid at that height.
                    buildVillage(level, center, h);
                    data.markProcessed(rx, rz);
                    return;
                }
            }
        }
    }

    /**
     * Tries the spot, then eight spots 24 blocks away along the axes and diagonals. It returns the
     * first probe whose chunks are loaded and whose end stone top is at Y 48 or higher; probes in
     * unloaded chunks are skipped, not loaded.
     */
    private static BlockPos findLoadedIslandCenter(ServerLevel level, int baseX, int baseZ) {
        int[][] offsets = {
            {0, 0}, {24, 0}, {-24, 0}, {0, 24}, {0, -24},
            {24, 24}, {24, -24}, {-24, 24}, {-24, -24}
        };
        for (int[] offset : offsets) {
            int x = baseX + offset[0];
            int z = baseZ + offset[1];
            BlockPos probe = new BlockPos(x, 70, z);
            if (!allVillageChunksLoaded(level, probe)) {
                continue;
            }
            int surface = endStoneSurface(level, x, z);
            if (surface >= 48) {
                return new BlockPos(x, choosePlatformY(level, x, z, surface) + 1, z);
            }
        }
        return null;
    }

    /**
     * Raises the platform to the highest end stone surface among nine points 12 blocks apart,
     * capped at 10 above the centre's surface. For example, a centre at 60 with a neighbour at 75
     * gives 75, capped to 70; surfaces below 48, including -1 for none, are ignored.
     */
    private static int choosePlatformY(ServerLevel level, int x, int z, int centerSurface) {
        int y = centerSurface;
        int[] offsets = {-12, 0, 12};
        for (int ox : offsets) {
            for (int oz : offsets) {
                int surface = endStoneSurface(level, x + ox, z + oz);
                if (surface >= 48) {
                    y = Math.max(y, surface);
                }
            }
        }
        return Math.min(y, centerSurface + 10);
    }

    /**
     * Scans down from the heightmap top, which is one above the highest blocking block, hence the
     * minus one. It checks at most 29 blocks and never below Y 35, returning the first end stone Y
     * or -1; a heightmap of 81 scans 80 down to 52.
     */
    private static int endStoneSurface(ServerLevel level, int x, int z) {
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        for (int y = top; y >= Math.max(35, top - 28); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.getBlockState(pos).is(Blocks.END_STONE)) {
                return y;
            }
        }
        return -1;
    }

    /**
     * Checks only the centre and the four corners of a square reaching 20 blocks out, the build
     * radius plus two.
     */
    private static boolean allVillageChunksLoaded(ServerLevel level, BlockPos center) {
        int r = BUILD_RADIUS + 2;
        return level.hasChunkAt(center)
            && level.hasChunkAt(center.offset(r, 0, r))
            && level.hasChunkAt(center.offset(r, 0, -r))
            && level.hasChunkAt(center.offset(-r, 0, r))
            && level.hasChunkAt(center.offset(-r, 0, -r));
    }

    /**
     * Works in a fixed order: clear, pave and support the platform, then plaza, houses and stalls,
     * then entities. Later steps overwrite earlier blocks, so house and stall floors replace the
     * paving beneath them.
     */
    private static void buildVillage(ServerLevel level, BlockPos center, long seedHash) {
        int baseY = center.getY();

        for (int x = -BUILD_RADIUS; x <= BUILD_RADIUS; x++) {
            for (int z = -BUILD_RADIUS; z <= BUILD_RADIUS; z++) {
                if (!insideVillageShape(x, z)) {
                    continue;
                }
                // Clears from floor level up ten blocks within the shape; the floor layer is
                // cleared too and repaved in the next loop.
                for (int y = 0; y <= 9; y++) {
                    BlockPos p = center.offset(x, y, z);
                    if (!level.getBlockState(p).isAir()) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        for (int x = -BUILD_RADIUS; x <= BUILD_RADIUS; x++) {
            for (int z = -BUILD_RADIUS; z <= BUILD_RADIUS; z++) {
                if (!insideVillageShape(x, z)) {
                    continue;
                }

                BlockPos floor = center.offset(x, 0, z);
                // The three-wide path cross takes priority over the border, so path ends run to
                // the platform's edge.
                boolean path = Math.abs(x) <= 1 || Math.abs(z) <= 1;
                // A cell is border when any of its four neighbours falls outside the shape.
                boolean border = !insideVillageShape(x + 1, z)
                    || !insideVillageShape(x - 1, z)
                    || !insideVillageShape(x, z + 1)
                    || !insideVillageShape(x, z - 1);
                var state = path
                    ? Blocks.PURPUR_BLOCK.defaultBlockState()
                    : border ? Blocks.PURPUR_PILLAR.defaultBlockState() : Blocks.END_STONE_BRICKS.defaultBlockState();
                level.setBlock(floor, state, Block.UPDATE_ALL);

                // Java's remainder keeps the sign, but only zero is tested, so -10 % 5 and -6 % 6
                // both count and the support grid is the same on both sides of the centre.
                if ((x % 5 == 0 && z % 5 == 0) || (border && (x + z) % 6 == 0)) {
                    supportToIsland(level, floor.below());
                }

                // Walls go on every other border cell, leaving gaps in the railing.
                if (border && (x + z) % 2 == 0) {
                    level.setBlock(floor.above(), Blocks.END_STONE_BRICK_WALL.defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(center.offset(x, 1, z), Blocks.PURPUR_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // Obsidian directly under crying obsidian is what findNearbySettlementCenter looks for,
        // and it subtracts two from the crying obsidian's Y to recover this centre, so these
        // offsets must stay in step.
        level.setBlock(center.offset(0, 1, 0), Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(center.offset(0, 2, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(center.offset(0, 3, 0), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        for (int[] corner : new int[][] {{-4, -4}, {-4, 4}, {4, -4}, {4, 4}}) {
            level.setBlock(center.offset(corner[0], 2, corner[1]), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(center.offset(corner[0], 3, corner[1]), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        }

        // Each house returns its two bed foot positions, giving eight beds in build order.
        List<BlockPos> beds = new ArrayList<>();
        // Houses north of the plaza open south and those south of it open north, so each door
        // faces the central path.
        beds.addAll(buildHouse(level, center.offset(-11, 1, -10), Direction.SOUTH));
        beds.addAll(buildHouse(level, center.offset(11, 1, -10), Direction.SOUTH));
        beds.addAll(buildHouse(level, center.offset(-11, 1, 10), Direction.NORTH));
        beds.addAll(buildHouse(level, center.offset(11, 1, 10), Direction.NORTH));
        buildMarketStall(level, center.offset(-12, 1, 0));
        buildMarketStall(level, center.offset(12, 1, 0));

        // Four villagers start inside houses and one on the plaza; the fifth, i = 4, takes bed 4,
        // the first bed of the third house.
        List<BlockPos> spawns = new ArrayList<>();
        spawns.add(center.offset(-11, 2, -8));
        spawns.add(center.offset(11, 2, -8));
        spawns.add(center.offset(-11, 2, 8));
        spawns.add(center.offset(11, 2, 8));
        spawns.add(center.offset(3, 2, 0));
        for (int i = 0; i < spawns.size(); i++) {
            BlockPos bed = beds.isEmpty() ? null : beds.get(i % beds.size());
            spawnEndVillager(level, spawns.get(i), bed);
        }
        spawnEndVillageGuard(level, center, seedHash);

        level.sendParticles(ParticleTypes.PORTAL, center.getX() + 0.5D, baseY + 3.0D, center.getZ() + 0.5D, 80, 8.0D, 2.0D, 8.0D, 0.04D);
    }

    /**
     * The footprint is the 37x37 square around the centre with its corners cut by |x| + |z| <= 31,
     * giving an octagon; (18, 14) sums to 32 and is outside, (18, 13) is inside.
     */
    private static boolean insideVillageShape(int x, int z) {
        if (Math.abs(x) > BUILD_RADIUS || Math.abs(z) > BUILD_RADIUS) {
            return false;
        }
        return Math.abs(x) + Math.abs(z) <= 31;
    }

    /**
     * Drops a purpur pillar from start to the first block that is neither air nor replaceable. If
     * no such block is found above the minimum build height, nothing is placed; if start itself is
     * such a block, the fill does nothing.
     */
    private static void supportToIsland(ServerLevel level, BlockPos start) {
        int minY = level.getMinBuildHeight();
        int firstSolidY = Integer.MIN_VALUE;
        for (int y = start.getY(); y > minY; y--) {
            BlockPos p = new BlockPos(start.getX(), y, start.getZ());
            var state = level.getBlockState(p);
            if (!state.isAir() && !state.canBeReplaced()) {
                firstSolidY = y;
                break;
            }
        }
        if (firstSolidY == Integer.MIN_VALUE) {
            return;
        }
        // Replaceable blocks on the way are overwritten as well as air.
        for (int y = start.getY(); y > firstSolidY; y--) {
            BlockPos p = new BlockPos(start.getX(), y, start.getZ());
            level.setBlock(p, Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos cap = new BlockPos(start.getX(), firstSolidY, start.getZ());
        // Chorus parts count as solid and stop the scan; turning the one found into bricks gives
        // the pillar a block base.
        if (level.getBlockState(cap).is(Blocks.CHORUS_PLANT) || level.getBlockState(cap).is(Blocks.CHORUS_FLOWER)) {
            level.setBlock(cap, Blocks.END_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Builds an 11x9 foundation, a 9x7 shell four blocks tall, furniture, a porch and a stepped
     * roof around center, which is at the house's floor level. It returns the foot positions of
     * its two beds; callers pass only SOUTH or NORTH.
     */
    private static List<BlockPos> buildHouse(ServerLevel level, BlockPos center, Direction doorSide) {
        int halfX = 4;
        int halfZ = 3;
        for (int x = -halfX - 1; x <= halfX + 1; x++) {
            for (int z = -halfZ - 1; z <= halfZ + 1; z++) {
                BlockPos floor = center.offset(x, 0, z);
                boolean rim = Math.abs(x) == halfX + 1 || Math.abs(z) == halfZ + 1;
                level.setBlock(floor, rim ? Blocks.END_STONE_BRICKS.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                if (rim || (x % 2 == 0 && z % 2 == 0)) {
                    supportToIsland(level, floor.below());
                }
            }
        }
        for (int x = -halfX; x <= halfX; x++) {
            for (int z = -halfZ; z <= halfZ; z++) {
                boolean edge = Math.abs(x) == halfX || Math.abs(z) == halfZ;
                boolean corner = Math.abs(x) == halfX && Math.abs(z) == halfZ;
                boolean door = (doorSide == Direction.SOUTH && z == halfZ && x == 0)
                    || (doorSide == Direction.NORTH && z == -halfZ && x == 0);
                boolean sideWindow = Math.abs(x) == halfX && z == 0;
                boolean frontWindow = (z == halfZ || z == -halfZ) && Math.abs(x) == 2;
                // Front-wall windows are removed on the door side, so panes appear only in the
                // back wall and the two side walls.
                frontWindow = frontWindow && z != (doorSide == Direction.SOUTH ? halfZ : -halfZ);
                for (int y = 1; y <= 4; y++) {
                    BlockPos p = center.offset(x, y, z);
                    // The chain sets priority: interior air, then the two-high door gap, then
                    // windows at heights 2 and 3, then corner pillars, a brick base course and a
                    // purpur and brick checkerboard above; the & 1 parity stays correct for
                    // negative sums.
                    if (!edge) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (door && y <= 2) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if ((sideWindow || frontWindow) && y >= 2 && y <= 3) {
                        level.setBlock(p, Blocks.PURPLE_STAINED_GLASS_PANE.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (corner) {
                        level.setBlock(p, Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
                    } else if (y == 1) {
                        level.setBlock(p, Blocks.END_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    } else {
                        level.setBlock(p, ((x + z + y) & 1) == 0 ? Blocks.PURPUR_BLOCK.defaultBlockState() : Blocks.END_STONE_BRICKS.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
            }
        }

        level.setBlock(center.offset(0, 1, 0), Blocks.CRAFTING_TABLE.defaultBlockState(), Block.UPDATE_ALL);
        BlockPos houseChest = center.offset(-2, 1, 1);
        level.setBlock(houseChest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        fillEndVillageChest(level, houseChest);
        level.setBlock(center.offset(2, 1, -1), Blocks.ENDER_CHEST.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(center.offset(0, 2, 0), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        // Beds go in after the furniture, at cells none of it uses.
        List<BlockPos> houseBeds = placeHouseBeds(level, center);

        // Porch: pillars beside the door, a slab lintel and a slab step flanked by end rods.
        int doorZ = doorSide == Direction.SOUTH ? halfZ : -halfZ;
        // The porch step lies one block outside the door wall, on the side the door faces.
        int porchDir = doorSide == Direction.SOUTH ? 1 : -1;
        // The slab at height 3 between these pillars closes the top of the two-block door gap.
        for (int y = 1; y <= 3; y++) {
            level.setBlock(center.offset(-1, y, doorZ), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
            level.setBlock(center.offset(1, y, doorZ), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(center.offset(0, 3, doorZ), Blocks.END_STONE_BRICK_SLAB.defaultBlockState(), Block.UPDATE_ALL);
        for (int x = -1; x <= 1; x++) {
            level.setBlock(center.offset(x, 0, doorZ + porchDir), Blocks.END_STONE_BRICK_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            if (x != 0) {
                level.setBlock(center.offset(x, 1, doorZ + porchDir), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
            }
        }

        // Low roof: stair rim, slab layers and a pillar ridge topped by an end rod.
        for (int x = -5; x <= 5; x++) {
            // The height-5 roof layer covers the foundation's full 11x9 footprint, with stairs in
            // its default state on the outer ring.
            for (int z = -4; z <= 4; z++) {
                BlockPos p = center.offset(x, 5, z);
                boolean outer = Math.abs(x) == 5 || Math.abs(z) == 4;
                level.setBlock(p, outer ? Blocks.PURPUR_STAIRS.defaultBlockState() : Blocks.PURPUR_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // A smaller 7x5 slab layer and a pillar ridge along Z step the roof up to the end rod at
        // height 8.
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(center.offset(x, 6, z), Blocks.PURPUR_SLAB.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (int z = -2; z <= 2; z++) {
            level.setBlock(center.offset(0, 7, z), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(center.offset(0, 8, 0), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
        // Stairs stand on the foundation rim beside each side wall, turned to face the house.
        for (int z : new int[] {-2, 2}) {
            level.setBlock(center.offset(-5, 2, z), Blocks.PURPUR_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
            level.setBlock(center.offset(5, 2, z), Blocks.PURPUR_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST), Block.UPDATE_ALL);
        }
        return houseBeds;
    }

    private static void buildMarketStall(ServerLevel level, BlockPos center) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos floor = center.offset(x, 0, z);
                level.setBlock(floor, Math.abs(x) == 2 || Math.abs(z) == 2
                    ? Blocks.END_STONE_BRICKS.defaultBlockState()
                    : Blocks.PURPUR_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
                // Supports go under the four corners and the centre.
                if (Math.abs(x) == 2 && Math.abs(z) == 2 || (x == 0 && z == 0)) {
                    supportToIsland(level, floor.below());
                }
            }
        }
        for (int x : new int[] {-2, 2}) {
            for (int z : new int[] {-2, 2}) {
                for (int y = 1; y <= 3; y++) {
                    level.setBlock(center.offset(x, y, z), Blocks.PURPUR_PILLAR.defaultBlockState(), Block.UPDATE_ALL);
                }
                // The rods stand on the glass canopy, which is laid at height 4 over each corner
                // pillar.
                level.setBlock(center.offset(x, 5, z), Blocks.END_ROD.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlock(center.offset(x, 4, z), (x + z) % 2 == 0 ? Blocks.MAGENTA_STAINED_GLASS.defaultBlockState() : Blocks.PURPLE_STAINED_GLASS.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        BlockPos marketChest = center.offset(0, 1, 0);
        level.setBlock(marketChest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        fillEndVillageChest(level, marketChest);
        level.setBlock(center.offset(-1, 1, 1), Blocks.PURPLE_CANDLE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(center.offset(1, 1, -1), Blocks.ENDER_CHEST.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Returns at once unless the block at pos holds a container. The generator is seeded from the
     * world seed, the packed position and a fixed constant, so a chest at a given spot always
     * rolls the same loot; clearing first makes a refill replace the contents instead of adding to
     * them.
     */
    private static void fillEndVillageChest(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof Container chest)) {
            return;
        }
        RandomSource random = RandomSource.create(level.getSeed() ^ pos.asLong() ^ 0x5EED0F0DL);
        chest.clearContent();

        // Amethyst is always added, 3 to 11 shards; each later item is an independent roll:
        // emeralds 85%, diamonds 38%, armour 52%, ender pearls 55%, chorus fruit 45%.
        addChestLoot(chest, new ItemStack(Items.AMETHYST_SHARD, 3 + random.nextInt(9)), random);
        if (random.nextFloat() < 0.85F) {
            addChestLoot(chest, new ItemStack(Items.EMERALD, 1 + random.nextInt(6)), random);
        }
        if (random.nextFloat() < 0.38F) {
            addChestLoot(chest, new ItemStack(Items.DIAMOND, 1 + random.nextInt(3)), random);
        }
        if (random.nextFloat() < 0.52F) {
            addChestLoot(chest, randomVanillaArmor(random), random);
        }
        if (random.nextFloat() < 0.55F) {
            addChestLoot(chest, new ItemStack(Items.ENDER_PEARL, 1 + random.nextInt(3)), random);
        }
        if (random.nextFloat() < 0.45F) {
            addChestLoot(chest, new ItemStack(Items.CHORUS_FRUIT, 2 + random.nextInt(6)), random);
        }
        // No custom mod material armor: iron/chainmail/golden/diamond only.
        chest.setChanged();
    }

    /**
     * The material roll splits 0..99 into 45 iron, 25 chainmail, 20 golden and 10 diamond; the
     * piece is an even one-in-four pick. Both numbers are drawn each call, so the generator always
     * advances twice here.
     */
    private static ItemStack randomVanillaArmor(RandomSource random) {
        int materialRoll = random.nextInt(100);
        int piece = random.nextInt(4);
        if (materialRoll < 45) {
            return new ItemStack(piece == 0 ? Items.IRON_HELMET : piece == 1 ? Items.IRON_CHESTPLATE : piece == 2 ? Items.IRON_LEGGINGS : Items.IRON_BOOTS);
        }
        if (materialRoll < 70) {
            return new ItemStack(piece == 0 ? Items.CHAINMAIL_HELMET : piece == 1 ? Items.CHAINMAIL_CHESTPLATE : piece == 2 ? Items.CHAINMAIL_LEGGINGS : Items.CHAINMAIL_BOOTS);
        }
        if (materialRoll < 90) {
            return new ItemStack(piece == 0 ? Items.GOLDEN_HELMET : piece == 1 ? Items.GOLDEN_CHESTPLATE : piece == 2 ? Items.GOLDEN_LEGGINGS : Items.GOLDEN_BOOTS);
        }
        return new ItemStack(piece == 0 ? Items.DIAMOND_HELMET : piece == 1 ? Items.DIAMOND_CHESTPLATE : piece == 2 ? Items.DIAMOND_LEGGINGS : Items.DIAMOND_BOOTS);
    }

    /**
     * Puts the whole stack into an empty slot, trying up to 40 random slots before scanning from
     * slot 0; stacks are never merged, and if every slot is filled the stack is not placed.
     */
    private static void addChestLoot(Container chest, ItemStack stack, RandomSource random) {
        if (stack.isEmpty()) {
            return;
        }
        for (int attempt = 0; attempt < 40; attempt++) {
            int slot = random.nextInt(chest.getContainerSize());
            if (chest.getItem(slot).isEmpty()) {
                chest.setItem(slot, stack);
                return;
            }
        }
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            if (chest.getItem(slot).isEmpty()) {
                chest.setItem(slot, stack);
                return;
            }
        }
    }

    /**
     * Foot positions (-2, 1, -1) with head east and (2, 1, 1) with head west, relative to the
     * house's floor-level centre. Calling it again at the same centre overwrites the same blocks,
     * which lets the repair pass re-place beds where they were built.
     */
    private static List<BlockPos> placeHouseBeds(ServerLevel level, BlockPos houseCenter) {
        List<BlockPos> beds = new ArrayList<>();
        BlockPos bedA = houseCenter.offset(-2, 1, -1);
        BlockPos bedB = houseCenter.offset(2, 1, 1);
        placePurpleBed(level, bedA, Direction.EAST);
        placePurpleBed(level, bedB, Direction.WEST);
        beds.add(bedA);
        beds.add(bedB);
        return beds;
    }

    /**
     * The head goes one block toward facing; both halves share the facing and an unoccupied flag
     * so they form one bed.
     */
    private static void placePurpleBed(ServerLevel level, BlockPos foot, Direction facing) {
        BlockPos head = foot.relative(facing);
        BlockState footState = Blocks.PURPLE_BED.defaultBlockState()
            .setValue(BedBlock.FACING, facing)
            .setValue(BedBlock.PART, BedPart.FOOT)
            .setValue(BedBlock.OCCUPIED, false);
        BlockState headState = Blocks.PURPLE_BED.defaultBlockState()
            .setValue(BedBlock.FACING, facing)
            .setValue(BedBlock.PART, BedPart.HEAD)
            .setValue(BedBlock.OCCUPIED, false);
        level.setBlock(foot, footState, Block.UPDATE_ALL);
        level.setBlock(head, headState, Block.UPDATE_ALL);
    }

    /**
     * Returns early if a living golem tagged EndVillageGuard is inside the 65-block box around
     * center. The material index is floorMod of seedHash xor the packed centre, so equal inputs
     * always give the same material.
     */
    private static void spawnEndVillageGuard(ServerLevel level, BlockPos center, long seedHash) {
        boolean existing = !level.getEntitiesOfClass(MaterialGolem.class, new AABB(center).inflate(32.0D), guard -> guard.isAlive()
            && guard.getPersistentData().getBoolean("EndVillageGuard")).isEmpty();
        if (existing) {
            return;
        }
        MaterialGolem golem = VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get().create(level);
        if (golem == null) {
            return;
        }
        MaterialGolem.GolemMaterial[] materials = MaterialGolem.GolemMaterial.values();
        int index = Math.floorMod(seedHash ^ center.asLong(), materials.length);
        golem.setMaterialVariant(materials[index]);
        // EndVillageGuard is the tag both guard checks in this class look for; persistence keeps
        // the golem from despawning.
        golem.setPlayerCreated(false);
        golem.setPersistenceRequired();
        golem.getPersistentData().putBoolean("VillageGuard", true);
        golem.getPersistentData().putBoolean("EndVillageGuard", true);
        // The first spot is 6.5 blocks north of the centre, one block above the floor; if the
        // golem collides there it moves to the matching spot south.
        golem.moveTo(center.getX() + 0.5D, center.getY() + 1.0D, center.getZ() - 6.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (!level.noCollision(golem)) {
            golem.moveTo(center.getX() + 0.5D, center.getY() + 1.0D, center.getZ() + 6.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        }
        level.addFreshEntity(golem);
    }

    /**
     * For each player with living End villagers within 64 blocks, a missing valid bed or a missing
     * tagged guard triggers a repair. The repair finds the village centre from the first villager,
     * re-places all eight beds, hands them out in turn and spawns a guard if none is near that
     * centre; with no centre found nothing changes.
     */
    private static void maintainLoadedSettlements(ServerLevel level) {
        if (level.getGameTime() % 100L != 0L) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            List<EndVillager> villagers = level.getEntitiesOfClass(EndVillager.class, player.getBoundingBox().inflate(64.0D), LivingEntity::isAlive);
            if (villagers.isEmpty()) {
                continue;
            }
            boolean bedsNeedUpgrade = villagers.stream().anyMatch(villager -> !villager.hasValidEndVillageBed());
            boolean guardMissing = level.getEntitiesOfClass(MaterialGolem.class, player.getBoundingBox().inflate(64.0D),
                guard -> guard.isAlive() && guard.getPersistentData().getBoolean("EndVillageGuard")).isEmpty();
            if (!bedsNeedUpgrade && !guardMissing) {
                continue;
            }
            // Only the first villager is searched from, so list order decides which settlement is
            // repaired when several are near.
            BlockPos center = findNearbySettlementCenter(level, villagers.get(0).blockPosition());
            if (center == null) {
                continue;
            }
            List<BlockPos> beds = new ArrayList<>();
            // These are the same house centres buildVillage uses, so the beds land where they were
            // first built.
            beds.addAll(placeHouseBeds(level, center.offset(-11, 1, -10)));
            beds.addAll(placeHouseBeds(level, center.offset(11, 1, -10)));
            beds.addAll(placeHouseBeds(level, center.offset(-11, 1, 10)));
            beds.addAll(placeHouseBeds(level, center.offset(11, 1, 10)));
            for (int i = 0; i < villagers.size(); i++) {
                // Villager i gets bed i mod 8; with ten villagers, the ninth and tenth share beds
                // with the first two.
                villagers.get(i).setEndVillageBed(beds.get(i % beds.size()));
            }
            // This hash comes from the centre's X and Z and need not match the region hash used at
            // build time, so the material may differ.
            spawnEndVillageGuard(level, center, mix(level.getSeed(), center.getX(), center.getZ()));
        }
    }

    /**
     * Scans a 49x49x15 box around origin, 36,015 positions, skipping unloaded ones, for crying
     * obsidian right above obsidian. It returns the block two below the first match in loop order,
     * the plaza centre, or null.
     */
    private static BlockPos findNearbySettlementCenter(ServerLevel level, BlockPos origin) {
        int radius = 24;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -7; y <= 7; y++) {
                    BlockPos p = origin.offset(x, y, z);
                    if (level.hasChunkAt(p) && level.getBlockState(p).is(Blocks.CRYING_OBSIDIAN) && level.getBlockState(p.below()).is(Blocks.OBSIDIAN)) {
                        return p.below(2);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Centres the villager in its block with a random yaw, makes it persistent, runs structure
     * spawn setup at that spot's difficulty and assigns the bed, if any, before adding it to the
     * world.
     */
    private static void spawnEndVillager(ServerLevel level, BlockPos pos, BlockPos bedPos) {
        EndVillager villager = VanillaPlusPlusMod.END_VILLAGER_ENTITY.get().create(level);
        if (villager == null) {
            return;
        }
        villager.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        villager.setPersistenceRequired();
        villager.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
        if (bedPos != null) {
            villager.setEndVillageBed(bedPos);
        }
        level.addFreshEntity(villager);
    }

    /**
     * Xors the seed with large multiples of x and z, then applies the shift-multiply steps of the
     * MurmurHash3 64-bit finalizer, so neighbouring regions get unrelated values; tick uses the
     * low bits for the chance and the bits from 9 and 27 up for the offsets.
     */
    private static long mix(long seed, int x, int z) {
        long h = seed ^ ((long) x * 341_873_128_712L) ^ ((long) z * 132_897_987_541L);
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return h;
    }
}
