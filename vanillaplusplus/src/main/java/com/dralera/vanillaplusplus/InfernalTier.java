/*
 * A single tier shared by the infernal pickaxe and sword: 7800 uses, mining speed 16, attack bonus
 * 10 and enchantability 28, repaired with infernal shards.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/** Tool tier of the infernal tools, repaired with infernal shards. */
public enum InfernalTier implements Tier {
  INSTANCE;

  @Override public int getUses() { return 7800; }
  @Override public float getSpeed() { return 16.0F; }
  @Override public float getAttackDamageBonus() { return 10.0F; }
  /**
   * Reuses the netherite tag, so this tier drops from exactly the blocks a netherite tool can
   * harvest.
   */
  @Override public TagKey<Block> getIncorrectBlocksForDrops() {
    return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
  }
  @Override public int getEnchantmentValue() { return 28; }
  @Override public Ingredient getRepairIngredient() {
    return Ingredient.of(VanillaPlusPlusMod.INFERNAL_SHARD.get());
  }
}
