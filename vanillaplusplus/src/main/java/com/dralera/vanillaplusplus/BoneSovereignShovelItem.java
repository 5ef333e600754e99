/*
 * Shovel on the shared BoneSovereignTier that always glints and shows the same two tooltip lines
 * as its sibling tools.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.TooltipFlag;

public class BoneSovereignShovelItem extends ShovelItem {
    public BoneSovereignShovelItem(Properties properties) {
        super(BoneSovereignTier.INSTANCE, properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.bone_sovereign.glint").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.bone_sovereign.tool.haste").withStyle(ChatFormatting.AQUA));
    }
}
