/*
 * A Bone Sovereign tier sword that always glints and puts Wither on any target it hits, with a
 * two-line tooltip.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;

public class BoneSovereignSwordItem extends SwordItem {

    public BoneSovereignSwordItem(Item.Properties properties) {
        // Tier stats come from the shared BoneSovereignTier singleton.
        super(BoneSovereignTier.INSTANCE, properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glint shows whether or not the stack is enchanted.
        return true;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Unlike the tools, there is no haste line, only the glint and wither lines.
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.bone_sovereign.glint").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("tooltip.obsidiansurvival.bone_sovereign.weapon.wither").withStyle(ChatFormatting.RED));
    }
}
