/*
 * Places a small patch of abyssite ore on the End stone surface of some outer End chunks as they
 * load. Each eligible chunk is decided once. The world seed and chunk coordinates are hashed into
 * a chunk seed, about one chunk in six is chosen, and the same seed drives the random placement,
 * so the outcome depends only on the world seed and the chunk position. AbyssiteSurfaceData
 * records each decided chunk so later loads skip it.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public final class AbyssiteSurfaceGenerator {
    /**
     * Distance in blocks from the world origin, compared squared; chunks whose centre is closer
     * are skipped.
     */
    private static final int MIN_OUTER_END_DISTANCE = 1000;
    private static final int CHANCE = 6;

    private AbyssiteSurfaceGenerator() {
    }

    public static void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
        if (level.dimension() != Level.END) {
            return;
        }

        ChunkPos chunkPos = chunk.getPos();
        int centerX = chunkPos.getMiddleBlockX();
        int centerZ = chunkPos.getMiddleBlockZ();
        // Longs keep the squares from overflowing int. For example, a centre at (600, 800) gives
        // 360000 + 640000 = 1000000, which is not below 1000 squared, so that chunk qualifies.
        if (((long) centerX * centerX + (long) centerZ * centerZ) < ((long) MIN_OUTER_END_DISTANCE * MIN_OUTER_END_DISTANCE)) {
            return;
        }

        AbyssiteSurfaceData data = AbyssiteSurfaceData.get(level.getServer());
        if (data.isProcessed(chunkPos)) {
            return;
        }

        long chunkSeed = mix(level.getSeed(), chunkPos.x, chunkPos.z);
        // floorMod keeps the remainder non-negative for negative seeds, so exactly one residue in
        // six is selected; unselected chunks are marked so they are never rolled again.
        if (Math.floorMod(chunkSeed, CHANCE) != 0) {
            data.markProcessed(chunkPos);
            return;
        }

        RandomSource random = RandomSource.create(chunkSeed);
        int placed = 0;
        // The loop stops after the first placement, so a chunk gets at most one primary ore plus
        // one neighbour. If all 16 tries find no End stone, the chunk is still marked processed
        // and is never retried.
        for (int attempt = 0; attempt < 16 && placed == 0; attempt++) {
            // Offsets of 1 to 14 keep the primary ore off the chunk edge.
            int localX = 1 + random.nextInt(14);
            int localZ = 1 + random.nextInt(14);
            BlockPos pos = findTopEndStone(chunk, chunkPos, localX, localZ);
            if (pos != null) {
                chunk.setBlockState(pos, VanillaPlusPlusMod.ABYSSITE_ORE.get().defaultBlockState(), false);
                placed++;

                if (random.nextFloat() < 0.55F) {
                    Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                    int secondLocalX = localX + direction.getStepX();
                    int secondLocalZ = localZ + direction.getStepZ();
                    if (secondLocalX >= 0 && secondLocalX < 16 && secondLocalZ >= 0 && secondLocalZ < 16) {
                        BlockPos second = findTopEndStone(chunk, chunkPos, secondLocalX, secondLocalZ);
                        // The neighbour is placed only within two blocks of the primary's height,
                        // which keeps the pair on one surface.
                        if (second != null && Math.abs(second.getY() - pos.getY()) <= 2) {
                            chunk.setBlockState(second, VanillaPlusPlusMod.ABYSSITE_ORE.get().defaultBlockState(), false);
                        }
                    }
                }

                // Flags the chunk so these direct block edits are written to disk.
                chunk.setUnsaved(true);
            }
        }

        data.markProcessed(chunkPos);
    }

    /**
     * Scans down from the generation-time surface height through at most 19 positions, stopping at
     * the build floor, and returns the first End stone in world coordinates, or null if there is
     * none.
     */
    private static BlockPos findTopEndStone(ChunkAccess chunk, ChunkPos chunkPos, int localX, int localZ) {
        int topY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ);
        int minY = Math.max(chunk.getMinBuildHeight(), topY - 18);
        int x = chunkPos.getBlockX(localX);
        int z = chunkPos.getBlockZ(localZ);

        for (int y = topY; y >= minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (chunk.getBlockState(pos).is(Blocks.END_STONE)) {
                return pos;
            }
        }
        return null;
    }

    // Hashes the world seed and chunk coordinates into a stable per-chunk seed.
    private static long mix(long seed, int x, int z) {
        long mixed = seed;
        mixed ^= (long) x * 341873128712L;
        mixed ^= (long) z * 132897987541L;
        mixed = (mixed ^ (mixed >>> 33)) * -49064778989728563L;
        mixed = (mixed ^ (mixed >>> 33)) * -4265267296055464877L;
        return mixed ^ (mixed >>> 33);
    }
}
