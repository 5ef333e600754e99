/*
 * Defines six tool tiers tied to vanilla ore items. Each tier holds durability, mining speed,
 * attack bonus, enchantability, a repair ingredient and the block tag it cannot harvest, and the
 * Tier getters return these values unchanged. Constructor arguments run uses, speed, damage, then
 * enchantability. For example, COPPER has 320 uses, speed 5.5, +1.5 damage and enchantability 12,
 * and is repaired with copper ingots.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public enum OreToolTier implements Tier {
    COPPER(320, 5.5F, 1.5F, 12, Ingredient.of(Items.COPPER_INGOT), BlockTags.INCORRECT_FOR_STONE_TOOL),
    EMERALD(1450, 8.2F, 3.0F, 18, Ingredient.of(Items.EMERALD), BlockTags.INCORRECT_FOR_DIAMOND_TOOL),
    LAPIS(720, 6.8F, 2.0F, 28, Ingredient.of(Items.LAPIS_LAZULI), BlockTags.INCORRECT_FOR_IRON_TOOL),
    REDSTONE(640, 8.8F, 1.8F, 16, Ingredient.of(Items.REDSTONE), BlockTags.INCORRECT_FOR_IRON_TOOL),
    COAL(210, 4.5F, 1.0F, 8, Ingredient.of(Items.COAL), BlockTags.INCORRECT_FOR_STONE_TOOL),
    QUARTZ(980, 7.4F, 2.5F, 20, Ingredient.of(Items.QUARTZ), BlockTags.INCORRECT_FOR_IRON_TOOL);

    private final int uses;
    /**
     * Declared in a different order from the constructor parameters. The constructor assigns each
     * field by name, so field order does not matter.
     */
    private final int enchantment;
    private final float speed;
    private final float damage;
    private final Ingredient repair;
    /**
     * Tag of blocks this tier is not correct for, so mining them yields no drops. EMERALD uses the
     * diamond tag and harvests what diamond tools harvest.
     */
    private final TagKey<Block> incorrect;

    OreToolTier(int uses, float speed, float damage, int enchantment, Ingredient repair, TagKey<Block> incorrect) {
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantment = enchantment;
        this.repair = repair;
        this.incorrect = incorrect;
    }

    public int getUses() {
        return uses;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAttackDamageBonus() {
        return damage;
    }

    public TagKey<Block> getIncorrectBlocksForDrops() {
        return incorrect;
    }

    public int getEnchantmentValue() {
        return enchantment;
    }

    public Ingredient getRepairIngredient() {
        return repair;
    }
}
