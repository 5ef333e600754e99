/*
 * Immutable holder of one forge recipe as JEI shows it: an id, the grid inputs and the result.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record DragonForgeJeiRecipe(ResourceLocation id, List<ItemStack> inputs, ItemStack output) {
}
