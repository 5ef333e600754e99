/*
 * An axe on the shared InfernalTier whose stack, once dropped, cannot be hurt by fire or
 * explosions, and whose tooltip always shows the same three translated lines.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class InfernalAxeItem extends AxeItem {
    public InfernalAxeItem(Properties properties) {
        super(InfernalTier.INSTANCE, properties);
    }

    /**
     * Refuses any source tagged as explosion or fire. For other sources it defers to the inherited
     * rule, so that rule still applies.
     */
    @Override
    public boolean canBeHurtBy(ItemStack stack, DamageSource source) {
        return !source.is(DamageTypeTags.IS_EXPLOSION) && !source.is(DamageTypeTags.IS_FIRE)
                && super.canBeHurtBy(stack, source);
    }

    /**
     * Adds three fixed lines in gold, gray and dark gray, ignoring the stack, context and flag.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_axe.tree")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_axe.single")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.infernal_tools.durable_drop")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
