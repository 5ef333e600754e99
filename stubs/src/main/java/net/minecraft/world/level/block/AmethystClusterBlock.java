// Stand-in for Minecraft's AmethystClusterBlock: a cluster attached to a face, shaped by its height and offset.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AmethystClusterBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    private final float height;
    private final float aabbOffset;

    public AmethystClusterBlock(float height, float aabbOffset, BlockBehaviour.Properties properties) {
        super(properties);
        this.height = height;
        this.aabbOffset = aabbOffset;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends AmethystClusterBlock> codec() {
        return MapCodec.unit(() -> new AmethystClusterBlock(height, aabbOffset, BlockBehaviour.Properties.ofFullCopy(this)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        float lo = aabbOffset;
        float hi = 16.0F - aabbOffset;
        return switch (state.getValue(FACING)) {
            case NORTH -> Block.box(lo, lo, 16.0F - height, hi, hi, 16.0D);
            case SOUTH -> Block.box(lo, lo, 0.0D, hi, hi, height);
            case EAST -> Block.box(0.0D, lo, lo, height, hi, hi);
            case WEST -> Block.box(16.0F - height, lo, lo, 16.0D, hi, hi);
            case UP -> Block.box(lo, 0.0D, lo, hi, height, hi);
            case DOWN -> Block.box(lo, 16.0F - height, lo, hi, 16.0D, hi);
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only FACING is added, while the game's amethyst cluster also has a WATERLOGGED property,
        // so the states here cannot hold water.
        builder.add(FACING);
    }
}
