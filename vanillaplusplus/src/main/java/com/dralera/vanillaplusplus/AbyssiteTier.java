/*
 * Single-instance tool tier for abyssite gear: 3600 uses, mining speed 11, 5 extra attack damage,
 * enchantability 20, and it gets drops from exactly the blocks netherite tools can, since it
 * reuses netherite's incorrect-blocks tag.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum AbyssiteTier implements Tier {
    INSTANCE;

    @Override
    public int getUses() {
        return 3600;
    }

    @Override
    public float getSpeed() {
        return 11.0f;
    }

    @Override
    public float getAttackDamageBonus() {
        return 5.0f;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
    }

    @Override
    public int getEnchantmentValue() {
        return 20;
    }

    @Override
    public Ingredient getRepairIngredient() {
        // Resolves the registered ingot on each call, so it is only valid after item registration.
        return Ingredient.of(VanillaPlusPlusMod.ABYSSITE_INGOT.get());
    }
}
