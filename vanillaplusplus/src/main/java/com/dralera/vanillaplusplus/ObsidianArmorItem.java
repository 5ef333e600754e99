/*
 * An armor item that adds two fixed translated lines, a dark gray full-set line and a gold
 * lava-resistance line, to its tooltip.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ObsidianArmorItem extends ArmorItem {

    public ObsidianArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Both lines are added for every stack, whatever is worn and whatever the tooltip flag.
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.obsidian_armor.full_set")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.obsidian_armor.lava_resistance")
                .withStyle(ChatFormatting.GOLD));
    }
}
