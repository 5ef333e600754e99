// Stand-in for Minecraft's LevelChunk: a chunk that lives in a level, running block place/remove hooks and block entities.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public LevelAccessor getWorldForge() {
        return level;
    }

    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = super.setBlockState(pos, state, isMoving);
        if (old == null) {
            return null;
        }
        BlockPos immutable = pos.immutable();
        if (!level.isClientSide()) {
            old.onRemove(level, immutable, state, isMoving);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(immutable);
        }
        // Checks the whole state; Minecraft only checks that the same block remains, ignoring
        // property changes.
        if (getBlockState(immutable) != state) {
            return null;
        }
        if (!level.isClientSide()) {
            state.onPlace(level, immutable, old, isMoving);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = getBlockEntity(immutable);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = entityBlock.newBlockEntity(immutable, state);
                if (created != null) {
                    setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
                level.updateBlockEntityTicker(existing);
            }
        }
        return old;
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        // Minecraft logs and skips a block entity whose position holds no block-entity block; this
        // stub stores it anyway.
        BlockEntity old = getBlockEntity(blockEntity.getBlockPos());
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        if (old != null && old != blockEntity) {
            old.setRemoved();
        }
        super.setBlockEntity(blockEntity);
        level.updateBlockEntityTicker(blockEntity);
    }

    @Override
    public void removeBlockEntity(BlockPos pos) {
        super.removeBlockEntity(pos);
        level.removeBlockEntityTicker(pos);
    }
}
