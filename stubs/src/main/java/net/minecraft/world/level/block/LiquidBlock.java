// Stand-in for Minecraft's LiquidBlock: a block that is a fluid source (no collision, holds its fluid).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LiquidBlock extends Block {
    protected final Fluid fluid;

    public LiquidBlock(Fluid fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override
    protected MapCodec<LiquidBlock> codec() {
        return MapCodec.unit(() -> new LiquidBlock(fluid, BlockBehaviour.Properties.ofFullCopy(this)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Every state gives the fluid's default state; Minecraft's LiquidBlock has a LEVEL
        // property that maps to flowing fluid states too.
        return fluid.defaultFluidState();
    }
}
