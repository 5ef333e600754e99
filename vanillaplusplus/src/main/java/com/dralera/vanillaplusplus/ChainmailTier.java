/*
 * A single-value tool tier giving chainmail-grade tools their durability, mining speed, damage
 * bonus, enchantability and repair item.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum ChainmailTier implements Tier {
    INSTANCE;

    @Override
    public int getUses() {
        // Total durability of a new tool.
        return 400;
    }

    @Override
    public float getSpeed() {
        return 6.5F;
    }

    @Override
    public float getAttackDamageBonus() {
        return 1.5F;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        // Uses the iron tool tag, so these tools fail to get drops from the same blocks an iron
        // tool fails on.
        return BlockTags.INCORRECT_FOR_IRON_TOOL;
    }

    @Override
    public int getEnchantmentValue() {
        return 13;
    }

    @Override
    public Ingredient getRepairIngredient() {
        // Anvil repair uses iron nuggets.
        return Ingredient.of(Items.IRON_NUGGET);
    }
}
