// Stand-in for Minecraft's LevelReader: chunk, heightmap and collision queries over a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    ChunkAccess getChunk(int chunkX, int chunkZ);

    boolean hasChunk(int chunkX, int chunkZ);

    boolean isClientSide();

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** True when no block collision box overlaps the given box. */
    default boolean noCollision(Entity entity, AABB box) {
        // Unlike Minecraft, only block shapes are checked; entity collision boxes and the world
        // border are ignored, and the entity does not choose context-dependent shapes.
        int minX = (int) Math.floor(box.minX) - 1;
        int minY = (int) Math.floor(box.minY) - 1;
        int minZ = (int) Math.floor(box.minZ) - 1;
        int maxX = (int) Math.floor(box.maxX) + 1;
        int maxY = (int) Math.floor(box.maxY) + 1;
        int maxZ = (int) Math.floor(box.maxZ) + 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = Math.max(minY, getMinBuildHeight()); y <= Math.min(maxY, getMaxBuildHeight() - 1); y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    for (AABB part : state.getCollisionShape(this, pos).toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
