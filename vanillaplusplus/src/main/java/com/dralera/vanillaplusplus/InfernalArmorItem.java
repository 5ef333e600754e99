/*
 * Armor item for the Infernal set. Its stack is not hurt by damage tagged as explosion or fire,
 * and every piece shows the same five tooltip lines describing the set's bonuses.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Infernal armor; the item cannot be hurt by explosion or fire damage.
 */
public final class InfernalArmorItem extends ArmorItem {
    public InfernalArmorItem(ArmorItem.Type type, Item.Properties properties) {
        // All pieces share the Infernal material, and type selects which slot the piece fills.
        super(VanillaPlusPlusMod.INFERNAL_ARMOR_MATERIAL, type, properties);
    }

    @Override
    public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        return !source.is(DamageTypeTags.IS_EXPLOSION)
                && !source.is(DamageTypeTags.IS_FIRE)
                && super.canBeHurtBy(stack, source);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_armor.full_set")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_armor.flight")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_armor.health")
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_armor.sight")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_armor.durable_drop")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
