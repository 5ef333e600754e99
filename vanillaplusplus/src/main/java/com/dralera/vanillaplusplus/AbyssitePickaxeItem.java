/*
 * Pickaxe built on the abyssite tier; its tooltip adds two translated lines, one in dark purple
 * and one in gray, without calling the inherited method.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;

public class AbyssitePickaxeItem extends PickaxeItem {
    public AbyssitePickaxeItem(Properties properties) {
        // AbyssiteTier.INSTANCE supplies the speed, durability and damage values this pickaxe
        // uses.
        super(AbyssiteTier.INSTANCE, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.abyssite_pickaxe.bedrock").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.abyssite_pickaxe.cost").withStyle(ChatFormatting.GRAY));
    }
}
