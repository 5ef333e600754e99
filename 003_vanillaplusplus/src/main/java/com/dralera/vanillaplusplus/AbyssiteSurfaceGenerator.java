/*
 * Places one or two abyssite ore blocks on exposed end stone in some End chunks whose centre is at
 * least 1000 blocks from the origin, when a chunk loads. Whether a chunk gets ore comes from a
 * hash of the world seed and chunk coordinates, so the result does not depend on load order.
 * AbyssiteSurfaceData records each decided chunk so later loads skip it.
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
    private static final int MIN_OUTER_END_DISTANCE = 1000;
    /**
     * About one chunk in six qualifies, because the mixed seed must be divisible by this value.
     */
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
        // Squared distances are compared in long arithmetic, so no square root is needed and
        // nothing overflows. A chunk centred at (600, 800) gives 360000 + 640000 = 1000000, which
        // is not below 1000 squared, so it passes.
        if ((long) centerX * centerX + (long) centerZ * centerZ < (long) MIN_OUTER_END_DISTANCE * MIN_OUTER_END_DISTANCE) {
            return;
        }

        AbyssiteSurfaceData data = AbyssiteSurfaceData.get(level.getServer());
        if (data.isProcessed(chunkPos)) {
            return;
        }

        long seed = mix(level.getSeed(), chunkPos.x, chunkPos.z);
        // floorMod keeps the remainder non-negative for negative seeds. Chunks that fail are still
        // marked, so they are not rolled again.
        if (Math.floorMod(seed, CHANCE) != 0L) {
            data.markProcessed(chunkPos);
            return;
        }

        RandomSource random = RandomSource.create(seed);
        boolean placed = false;
        // Up to 16 random columns are tried until one has end stone. Local columns 1 to 14 keep
        // the first ore one block in from the chunk edge.
        for (int i = 0; i < 16 && !placed; i++) {
            int x = 1 + random.nextInt(14);
            int z = 1 + random.nextInt(14);
            BlockPos top = findTopEndStone(chunk, chunkPos, x, z);
            if (top == null) {
                continue;
            }

            chunk.setBlockState(top, VanillaPlusPlusMod.ABYSSITE_ORE.get().defaultBlockState(), false);
            placed = true;

            if (random.nextFloat() < 0.55F) {
                Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                int nx = x + direction.getStepX();
                int nz = z + direction.getStepZ();
                // The neighbour must stay within local columns 0 to 15 and lie within 2 blocks
                // vertically of the first ore, so the pair sits on one surface.
                if (nx >= 0 && nx < 16 && nz >= 0 && nz < 16) {
                    BlockPos side = findTopEndStone(chunk, chunkPos, nx, nz);
                    if (side != null && Math.abs(side.getY() - top.getY()) <= 2) {
                        chunk.setBlockState(side, VanillaPlusPlusMod.ABYSSITE_ORE.get().defaultBlockState(), false);
                    }
                }
            }

            chunk.setUnsaved(true);
        }

        data.markProcessed(chunkPos);
    }

    private static BlockPos findTopEndStone(ChunkAccess chunk, ChunkPos chunkPos, int localX, int localZ) {
        // Scans down from the worldgen surface height through 19 layers, surfaceY to surfaceY -
        // 18, clamped to the build floor. Returns the first end stone found, or null.
        int surfaceY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, localX, localZ);
        int minScanY = Math.max(chunk.getMinBuildHeight(), surfaceY - 18);
        int worldX = chunkPos.getBlockX(localX);
        int worldZ = chunkPos.getBlockZ(localZ);
        for (int y = surfaceY; y >= minScanY; y--) {
            BlockPos pos = new BlockPos(worldX, y, worldZ);
            if (chunk.getBlockState(pos).is(Blocks.END_STONE)) {
                return pos;
            }
        }
        return null;
    }

    // Derives a deterministic per-chunk seed from the world seed and chunk coordinates.
    private static long mix(long worldSeed, int chunkX, int chunkZ) {
        long h = worldSeed;
        h ^= (long) chunkX * 341873128712L;
        h ^= (long) chunkZ * 132897987541L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        return h;
    }
}
