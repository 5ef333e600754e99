/*
 * A pickaxe with the Noctarch tier's stats that appends two fixed translated tooltip lines, one
 * light purple and one gray.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.TooltipFlag;

public final class NoctarchPickaxeItem extends PickaxeItem {
    public NoctarchPickaxeItem(Properties properties) {
        super(NoctarchTier.INSTANCE, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The lines are added directly without calling the superclass method, so the tooltip holds
        // only what is added here.
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.noctarch_pickaxe.bedrock").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.noctarch_pickaxe.cost").withStyle(ChatFormatting.GRAY));
    }
}
