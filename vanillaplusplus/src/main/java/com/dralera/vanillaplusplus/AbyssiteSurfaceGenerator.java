/*
 * On chunk load in the End, places abyssite ore on exposed end stone in some chunks far from the
 * origin. A hash of the world seed and chunk coordinates decides both whether a chunk gets ore and
 * where, so the outcome is repeatable. Chunks are recorded in per-server data once handled,
 * whether or not ore was placed, and recorded chunks are skipped on later loads. findTopEndStone
 * scans down from the surface for end stone to place on.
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
     * Distance in blocks from the origin to the chunk's middle block; it is squared in the check
     * so no square root is needed.
     */
    private static final int MIN_OUTER_END_DISTANCE = 1_000;
    /**
     * A chunk gets ore only when its mixed seed is a multiple of this, so about one chunk in six.
     */
    private static final int CHANCE = 6;

    private AbyssiteSurfaceGenerator() {
    }

    public static void onChunkLoad(ServerLevel level, ChunkAccess chunk) {
        if (level.dimension() != Level.END) {
            return;
        }

        ChunkPos chunkPos = chunk.getPos();
        int cx = chunkPos.getMiddleBlockX();
        int cz = chunkPos.getMiddleBlockZ();
        // Long casts keep the squares from overflowing; e.g. a middle block at (600, 700) gives
        // 850,000, which is below 1,000,000, so the chunk is skipped.
        if ((long) cx * cx + (long) cz * cz < (long) MIN_OUTER_END_DISTANCE * MIN_OUTER_END_DISTANCE) {
            return;
        }

        AbyssiteSurfaceData data = AbyssiteSurfaceData.get(level.getServer());
        if (data.isProcessed(chunkPos)) {
            return;
        }

        long seed = mix(level.getSeed(), chunkPos.x, chunkPos.z);
        // floorMod keeps the result non-negative for negative hashes; losing chunks are recorded
        // too, so the roll is not repeated.
        if (Math.floorMod(seed, CHANCE) != 0) {
            data.markProcessed(chunkPos);
            return;
        }

        // Seeding the random source from the same value makes the ore positions repeatable for a
        // given world and chunk.
        RandomSource random = RandomSource.create(seed);
        boolean placed = false;
        // Up to 16 tries, stopping after the first placement; if no try finds end stone the chunk
        // is still recorded as processed.
        for (int attempt = 0; attempt < 16 && !placed; attempt++) {
            // Local coordinates run from 1 to 14, so the first ore never sits on the chunk edge.
            int localX = 1 + random.nextInt(14);
            int localZ = 1 + random.nextInt(14);
            BlockPos surface = findTopEndStone(chunk, chunkPos, localX, localZ);
            if (surface == null) {
                continue;
            }

            chunk.setBlockState(surface, VanillaPlusPlusMod.ABYSSITE_ORE.get().defaultBlockState(), false);
            placed = true;

            // Sometimes add a second ore next to the first one at a similar height
            if (random.nextFloat() < 0.55F) {
                Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                int nx = localX + direction.getStepX();
                int nz = localZ + direction.getStepZ();
                if (nx >= 0 && nx < 16 && nz >= 0 && nz < 16) {
                    BlockPos second = findTopEndStone(chunk, chunkPos, nx, nz);
                    // The second ore is placed only if its end stone lies within two blocks of the
                    // first ore's height.
                    if (second != null && Math.abs(second.getY() - surface.getY()) <= 2) {
                        chunk.setBlockState(second, VanillaPlusPlusMod.ABYSSITE_ORE.get().defaultBlockState(), false);
                    }
                }
            }

            chunk.setUnsaved(true);
        }

        data.markProcessed(chunkPos);
    }

    /**
     * Returns the highest end stone in the column from the WORLD_SURFACE height down 18 blocks,
     * clamped to the build floor, or null; e.g. a top of 70 scans y 70 down to 52.
     */
    private static BlockPos findTopEndStone(ChunkAccess chunk, ChunkPos chunkPos, int localX, int localZ) {
        int topY = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, localX, localZ);
        int minY = Math.max(chunk.getMinBuildHeight(), topY - 18);
        int worldX = chunkPos.getBlockX(localX);
        int worldZ = chunkPos.getBlockZ(localZ);

        for (int y = topY; y >= minY; y--) {
            BlockPos pos = new BlockPos(worldX, y, worldZ);
            if (chunk.getBlockState(pos).is(Blocks.END_STONE)) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Xor-shift and multiply rounds spread the seed and coordinates so neighbouring chunks get
     * unrelated values; the result may be negative.
     */
    private static long mix(long worldSeed, int chunkX, int chunkZ) {
        long h = worldSeed ^ chunkX * 341873128712L ^ chunkZ * 132897987541L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        return h;
    }
}
