/*
 * Block that opens the Dragon Forge crafting menu when used with an empty hand, handing that menu
 * the block's level and position.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class DragonForgeBlock extends Block {
    /**
     * Built from the properties-only constructor and returned by codec(), which Block requires
     * every subclass to supply.
     */
    public static final MapCodec<DragonForgeBlock> CODEC = simpleCodec(DragonForgeBlock::new);

    public DragonForgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            player.openMenu(getMenuProvider(state, level, pos));
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return new SimpleMenuProvider(
                (id, inventory, player) -> new DragonForgeMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                Component.translatable("container.obsidiansurvival.dragon_forge")
        );
    }
}
