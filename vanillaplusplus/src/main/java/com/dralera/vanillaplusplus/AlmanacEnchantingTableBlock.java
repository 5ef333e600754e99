/*
 * Block for the almanac enchanting table: a 12-pixel-high shape that carries an
 * AlmanacTableBlockEntity and, when used with an empty hand, opens an AlmanacMenu tied to its
 * position. useWithoutItem opens the menu only on the server, getting it from getMenuProvider,
 * while the block entity gives the client renderer a place to draw.
 */
package com.dralera.vanillaplusplus;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AlmanacEnchantingTableBlock extends Block implements EntityBlock {
    /**
     * simpleCodec rebuilds the block from its properties alone, which is all this class holds.
     */
    public static final MapCodec<AlmanacEnchantingTableBlock> CODEC = simpleCodec(AlmanacEnchantingTableBlock::new);
    /**
     * Full width and 12 of 16 pixels tall; also used as the collision shape, since none is given
     * separately.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 12, 16);

    public AlmanacEnchantingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AlmanacTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            player.openMenu(getMenuProvider(state, level, pos));
        }

        // The client returns SUCCESS so the arm swings; the server returns CONSUME after opening
        // the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return new SimpleMenuProvider(
                (id, inventory, player) -> new AlmanacMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                Component.translatable("container.obsidiansurvival.almanac_enchanting")
        );
    }
}
