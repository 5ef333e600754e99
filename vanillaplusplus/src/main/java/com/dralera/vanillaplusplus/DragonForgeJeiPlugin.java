/*
 * JEI plugin, found by JEI through the @JeiPlugin annotation, that sets up two custom recipe
 * views. It registers the Dragon Forge and Dragon Furnace categories, fills them with recipes
 * built directly in code instead of read from recipe data, and attaches the forge block and the
 * furnace item as catalysts. The category TYPE constants tie the three steps together, so a recipe
 * shows only in the category whose TYPE it is registered under.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@JeiPlugin
public class DragonForgeJeiPlugin implements IModPlugin {
    /**
     * Identifier for this plugin as a whole, kept separate from the recipe ids below.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "dragon_forge_jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Both categories are built from the same GUI helper; JEI registers categories before
        // recipes, so the TYPE keys used in registerRecipes already exist.
        registration.addRecipeCategories(
                new DragonForgeJeiCategory(registration.getJeiHelpers().getGuiHelper()),
                new DragonFurnaceJeiCategory(registration.getJeiHelpers().getGuiHelper())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each input list is a row-major 3 by 3 grid in the category's slot order, so index 4,
        // here the dragon heart, is the centre slot.
        DragonForgeJeiRecipe preservationCore = new DragonForgeJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "dragon_forge/preservation_core"),
                List.of(
                        new ItemStack(Items.ECHO_SHARD), new ItemStack(Items.NETHER_STAR), new ItemStack(Items.ECHO_SHARD),
                        new ItemStack(Items.DRAGON_HEAD), new ItemStack(VanillaPlusPlusMod.DRAGON_HEART.get()), new ItemStack(Items.ENCHANTED_GOLDEN_APPLE),
                        new ItemStack(Items.ECHO_SHARD), new ItemStack(Items.NETHER_STAR), new ItemStack(Items.ECHO_SHARD)
                ),
                new ItemStack(VanillaPlusPlusMod.PRESERVATION_CORE.get())
        );
        // Its centre input is the preservation core made by the recipe above, so the totem is
        // shown as a second step.
        DragonForgeJeiRecipe preservationTotem = new DragonForgeJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "dragon_forge/preservation_totem"),
                List.of(
                        new ItemStack(Items.NETHER_STAR), new ItemStack(Items.NETHERITE_INGOT), new ItemStack(Items.NETHER_STAR),
                        new ItemStack(Items.NETHERITE_INGOT), new ItemStack(VanillaPlusPlusMod.PRESERVATION_CORE.get()), new ItemStack(Items.NETHERITE_INGOT),
                        new ItemStack(Items.NETHER_STAR), new ItemStack(Items.NETHERITE_INGOT), new ItemStack(Items.NETHER_STAR)
                ),
                new ItemStack(VanillaPlusPlusMod.PRESERVATION_TOTEM.get())
        );
        // Same layout as the core recipe but with diamond blocks in the corners and echo shards
        // beside the dragon heart.
        DragonForgeJeiRecipe dragonSoul = new DragonForgeJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "dragon_forge/dragon_soul"),
                List.of(
                        new ItemStack(Items.DIAMOND_BLOCK), new ItemStack(Items.NETHER_STAR), new ItemStack(Items.DIAMOND_BLOCK),
                        new ItemStack(Items.ECHO_SHARD), new ItemStack(VanillaPlusPlusMod.DRAGON_HEART.get()), new ItemStack(Items.ECHO_SHARD),
                        new ItemStack(Items.DIAMOND_BLOCK), new ItemStack(Items.NETHER_STAR), new ItemStack(Items.DIAMOND_BLOCK)
                ),
                new ItemStack(VanillaPlusPlusMod.DRAGON_SOUL.get())
        );
        // Its output is the furnace item that registerRecipeCatalysts later attaches to the
        // furnace category.
        DragonForgeJeiRecipe dragonFurnace = new DragonForgeJeiRecipe(
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "dragon_forge/dragon_furnace"),
                List.of(
                        new ItemStack(Items.PURPUR_BLOCK), new ItemStack(Items.OBSIDIAN), new ItemStack(Items.PURPUR_BLOCK),
                        new ItemStack(Items.OBSIDIAN), new ItemStack(Items.BLAST_FURNACE), new ItemStack(Items.OBSIDIAN),
                        new ItemStack(Items.PURPUR_BLOCK), new ItemStack(Items.OBSIDIAN), new ItemStack(Items.PURPUR_BLOCK)
                ),
                new ItemStack(VanillaPlusPlusMod.DRAGON_FURNACE_ITEM.get())
        );
        // Every recipe id path is distinct, because the category returns the id as the recipe's
        // registry name.
        registration.addRecipes(DragonForgeJeiCategory.TYPE, List.of(preservationCore, preservationTotem, dragonSoul, dragonFurnace));
        // The furnace category takes a single input and a single output rather than a grid; only
        // raw abyssite to abyssite ingot is listed.
        registration.addRecipes(DragonFurnaceJeiCategory.TYPE, List.of(
                new DragonFurnaceJeiRecipe(
                        ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "dragon_furnace/abyssite_ingot"),
                        new ItemStack(VanillaPlusPlusMod.RAW_ABYSSITE.get()),
                        new ItemStack(VanillaPlusPlusMod.ABYSSITE_INGOT.get())
                )
        ));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Catalysts are shown as where each category's recipes are made: the forge block for forge
        // recipes, the furnace item for smelting ones.
        registration.addRecipeCatalyst(VanillaPlusPlusMod.DRAGON_FORGE.get(), DragonForgeJeiCategory.TYPE);
        registration.addRecipeCatalyst(VanillaPlusPlusMod.DRAGON_FURNACE_ITEM.get(), DragonFurnaceJeiCategory.TYPE);
    }
}
