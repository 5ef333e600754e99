/*
 * Data for one JEI dragon furnace entry: id, input, output.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record DragonFurnaceJeiRecipe(ResourceLocation id, ItemStack input, ItemStack output) {
}
