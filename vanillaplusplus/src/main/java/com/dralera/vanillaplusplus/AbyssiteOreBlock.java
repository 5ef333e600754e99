/*
 * Ore block that only makes break progress for a netherite pickaxe or one of five mod pickaxes
 * held in the main hand, or for a player in creative mode; getDestroyProgress asks canMine about
 * the held item and returns zero progress otherwise, so survival players without such a pickaxe
 * can never finish breaking it.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AbyssiteOreBlock extends Block {
    public AbyssiteOreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Matches exact items, not tool tags or tiers, so any new pickaxe that should mine this ore
     * has to be added to this chain.
     */
    public static boolean canMine(ItemStack tool) {
        return tool.is(Items.NETHERITE_PICKAXE)
                || tool.is(VanillaPlusPlusMod.OBSIDIAN_PICKAXE.get())
                || tool.is(VanillaPlusPlusMod.BONE_SOVEREIGN_PICKAXE.get())
                || tool.is(VanillaPlusPlusMod.ABYSSITE_PICKAXE.get())
                || tool.is(VanillaPlusPlusMod.NOCTARCH_PICKAXE.get())
                || tool.is(VanillaPlusPlusMod.INFERNAL_PICKAXE.get());
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        // Without a suitable pickaxe the block never breaks, except in creative mode
        return player.getAbilities().instabuild || canMine(player.getMainHandItem())
                ? super.getDestroyProgress(state, player, level, pos)
                : 0.0F;
    }
}
