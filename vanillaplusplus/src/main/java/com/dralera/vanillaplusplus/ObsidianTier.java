/*
 * A single-instance tool tier with 1800 uses, mining speed 8.5, a 3.5 damage bonus and
 * enchantability 12, repaired with obsidian blocks.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public enum ObsidianTier implements Tier {
    INSTANCE;

    @Override
    public int getUses() {
        return 1800;
    }

    @Override
    public float getSpeed() {
        return 8.5f;
    }

    @Override
    public float getAttackDamageBonus() {
        return 3.5f;
    }

    @Override
    public TagKey<Block> getIncorrectBlocksForDrops() {
        // Reuses diamond's incorrect-for-drops tag, so blocks that drop nothing for a diamond tool
        // drop nothing for this tier either.
        return BlockTags.INCORRECT_FOR_DIAMOND_TOOL;
    }

    @Override
    public int getEnchantmentValue() {
        return 12;
    }

    @Override
    public Ingredient getRepairIngredient() {
        return Ingredient.of(Blocks.OBSIDIAN);
    }
}
