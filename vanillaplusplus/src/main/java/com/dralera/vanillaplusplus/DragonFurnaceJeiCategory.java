/*
 * JEI recipe category that shows each DragonFurnaceJeiRecipe as one input slot on the left and one
 * output slot on the right, titled and iconed by the dragon furnace.
 */
package com.dralera.vanillaplusplus;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DragonFurnaceJeiCategory implements IRecipeCategory<DragonFurnaceJeiRecipe> {
    /**
     * Category id obsidiansurvival:dragon_furnace; recipes registered under it must be
     * DragonFurnaceJeiRecipe.
     */
    public static final RecipeType<DragonFurnaceJeiRecipe> TYPE = RecipeType.create(
            "obsidiansurvival",
            "dragon_furnace",
            DragonFurnaceJeiRecipe.class
    );

    private final IDrawable background;
    private final IDrawable icon;

    public DragonFurnaceJeiCategory(IGuiHelper guiHelper) {
        // A blank 82 by 26 area; the slots draw their own backgrounds, so no texture is needed.
        this.background = guiHelper.createBlankDrawable(82, 26);
        this.icon = guiHelper.createDrawableItemLike(VanillaPlusPlusMod.DRAGON_FURNACE.get());
    }

    @Override
    public RecipeType<DragonFurnaceJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.obsidiansurvival.dragon_furnace");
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
    public void setRecipe(IRecipeLayoutBuilder builder, DragonFurnaceJeiRecipe recipe, IFocusGroup focuses) {
        // Input at x 1 and output at x 61, both 5 down, leaving a 60-pixel gap; an 18-wide slot at
        // 61 ends at 79, inside the 82 width.
        builder.addInputSlot(1, 5).setStandardSlotBackground().addItemStack(recipe.input());
        builder.addOutputSlot(61, 5).setOutputSlotBackground().addItemStack(recipe.output());
    }

    @Override
    public ResourceLocation getRegistryName(DragonFurnaceJeiRecipe recipe) {
        // Gives JEI the recipe's own id as its identity.
        return recipe.id();
    }
}
