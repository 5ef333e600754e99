// Stand-in for Minecraft's Heightmap: per-column first free y above the highest block matching a type's rule.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private static final Predicate<BlockState> NOT_AIR = state -> !state.isAir();
    private static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::blocksMotion;

    private final ChunkAccess chunk;
    private final Types type;
    private final int[] data = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(data, chunk.getMinBuildHeight());
    }

    /** Updates the column after the block at local x/z, world y became state; true if the height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int first = getFirstAvailable(x, z);
        if (y <= first - 2) {
            return false;
        }
        if (type.isOpaque().test(state)) {
            if (y >= first) {
                data[x + z * 16] = y + 1;
                return true;
            }
        } else if (first - 1 == y) {
            for (int scan = y - 1; scan >= chunk.getMinBuildHeight(); scan--) {
                if (type.isOpaque().test(chunk.getBlockState(new BlockPos(x, scan, z)))) {
                    data[x + z * 16] = scan + 1;
                    return true;
                }
            }
            data[x + z * 16] = chunk.getMinBuildHeight();
            return true;
        }
        return false;
    }

    public int getFirstAvailable(int x, int z) {
        return data[x + z * 16];
    }

    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR),
        WORLD_SURFACE(NOT_AIR),
        OCEAN_FLOOR_WG(MATERIAL_MOTION_BLOCKING),
        OCEAN_FLOOR(MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty()) && !state.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
