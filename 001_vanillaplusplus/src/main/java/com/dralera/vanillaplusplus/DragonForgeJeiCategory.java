/*
 * Describes for JEI how Dragon Forge recipes are drawn: a blank 112 by 54 panel with a 3 by 3
 * input grid and one output slot. JEI reads the type, title, background and icon, then calls
 * setRecipe for each DragonForgeJeiRecipe to place its items.
 */
package com.dralera.vanillaplusplus;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class DragonForgeJeiCategory implements IRecipeCategory<DragonForgeJeiRecipe> {

    /**
     * Category id under the obsidiansurvival namespace, bound to the DragonForgeJeiRecipe class.
     */
    public static final RecipeType<DragonForgeJeiRecipe> TYPE = RecipeType.create("obsidiansurvival", "dragon_forge", DragonForgeJeiRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public DragonForgeJeiCategory(IGuiHelper helper) {
        this.background = helper.createBlankDrawable(112, 54);
        // The category icon is the Dragon Forge block item.
        this.icon = helper.createDrawableItemLike(VanillaPlusPlusMod.DRAGON_FORGE.get());
    }

    @Override
    public RecipeType<DragonForgeJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.obsidiansurvival.dragon_forge");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, DragonForgeJeiRecipe recipe, IFocusGroup focuses) {
        // Slots are laid out row by row with an 18-pixel pitch; e.g. i = 4 gives x = 1 + 1*18 =
        // 19, y = 19, and i = 8 gives 37, 37. inputs() must have at least 9 entries.
        for (int i = 0; i < 9; i++) {
            int x = 1 + i % 3 * 18;
            int y = 1 + i / 3 * 18;
            IRecipeSlotBuilder slot = builder.addInputSlot(x, y).setStandardSlotBackground();
            ItemStack stack = recipe.inputs().get(i);
            // Empty stacks still get a slot with a background but no item, keeping the grid shape.
            if (!stack.isEmpty()) {
                slot.addItemStack(stack);
            }
        }
        // y = 19 lines the output up with the middle input row.
        builder.addOutputSlot(89, 19).setOutputSlotBackground().addItemStack(recipe.output());
    }

    @Override
    public ResourceLocation getRegistryName(DragonForgeJeiRecipe recipe) {
        // JEI identifies each recipe by the recipe's own id.
        return recipe.id();
    }
}
