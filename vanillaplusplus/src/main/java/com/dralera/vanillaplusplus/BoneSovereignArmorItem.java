/*
 * Armor piece built on the shared Bone Sovereign material for whichever slot type is passed in,
 * always drawn with the enchantment glint and given one purple tooltip line.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class BoneSovereignArmorItem extends ArmorItem {

    public BoneSovereignArmorItem(ArmorItem.Type type, Item.Properties properties) {
        super(VanillaPlusPlusMod.BONE_SOVEREIGN_ARMOR_MATERIAL, type, properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // True even with no enchantments, so the glint is permanent.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.bone_sovereign.glint").withStyle(ChatFormatting.DARK_PURPLE));
    }
}
