/*
 * A single-instance tool tier: 5200 uses, speed 13, +6.5 attack damage bonus and enchantability
 * 24, repaired with the Noctarch plate item. It reuses netherite's incorrect-blocks tag, so the
 * blocks it cannot harvest for drops are the same as for netherite tools.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum NoctarchTier implements Tier {
    INSTANCE;

    @Override
    public int getUses() {
        return 5200;
    }

    @Override
    public float getSpeed() {
        return 13.0f;
    }

    @Override
    public float getAttackDamageBonus() {
        return 6.5f;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
    }

    @Override
    public int getEnchantmentValue() {
        return 24;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.of(VanillaPlusPlusMod.NOCTARCH_PLATE.get());
    }
}
