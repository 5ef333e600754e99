// Stand-in for Minecraft's ChunkAccess: a 16x16 column of block states in sparse 16-high sections, with heightmaps and block entities.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    /** One array of 4096 states per 16-high section; null while the section is all air. */
    private final BlockState[][] sections;
    protected final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
        this.sections = new BlockState[levelHeightAccessor.getSectionsCount()][];
        for (Heightmap.Types type : Heightmap.Types.values()) {
            heightmaps.put(type, new Heightmap(this, type));
        }
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState[] section = sections[getSectionIndex(pos.getY())];
        if (section == null) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = section[index(pos.getX(), pos.getY(), pos.getZ())];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state; returns the previous state, or null when nothing changed. */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        if (isOutsideBuildHeight(pos.getY())) {
            return null;
        }
        int sectionIndex = getSectionIndex(pos.getY());
        BlockState[] section = sections[sectionIndex];
        if (section == null) {
            if (state.isAir()) {
                return null;
            }
            section = new BlockState[4096];
            sections[sectionIndex] = section;
        }
        int i = index(pos.getX(), pos.getY(), pos.getZ());
        BlockState old = section[i] == null ? Blocks.AIR.defaultBlockState() : section[i];
        if (old == state) {
            return null;
        }
        section[i] = state;
        // All six types are updated on every change, including the two worldgen types that
        // Minecraft's live chunk leaves alone.
        for (Heightmap heightmap : heightmaps.values()) {
            heightmap.update(pos.getX() & 15, pos.getY(), pos.getZ() & 15, state);
        }
        unsaved = true;
        return old;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // Gives the first free y; Minecraft's ChunkAccess.getHeight returns one less, the top
        // matching block.
        return heightmaps.get(type).getFirstAvailable(x & 15, z & 15);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        unsaved = true;
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
            unsaved = true;
        }
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** NeoForge's accessor for the level this chunk belongs to (null while it is not in one). */
    @Nullable
    public abstract LevelAccessor getWorldForge();
}
