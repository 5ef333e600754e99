/*
 * JEI category that shows a Dragon Forge recipe as a 3 by 3 input grid with one output slot,
 * taking its inputs, output and id from each recipe record.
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
     * The plugin registers recipes and the catalyst under this same key, so they all land in this
     * category.
     */
    public static final RecipeType<DragonForgeJeiRecipe> TYPE = RecipeType.create(
            "obsidiansurvival",
            "dragon_forge",
            DragonForgeJeiRecipe.class
    );

    private final IDrawable background;
    private final IDrawable icon;

    public DragonForgeJeiCategory(IGuiHelper guiHelper) {
        // A blank 112 by 54 drawable with no texture; slot backgrounds are drawn per slot instead.
        this.background = guiHelper.createBlankDrawable(112, 54);
        this.icon = guiHelper.createDrawableItemLike(VanillaPlusPlusMod.DRAGON_FORGE.get());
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
        // Inputs are read in row-major order, for example i = 4 gives row 1 and column 1 at (19,
        // 19) with an 18 pixel pitch; inputs() must hold at least 9 entries or get(i) throws.
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;
            IRecipeSlotBuilder slot = builder.addInputSlot(1 + col * 18, 1 + row * 18).setStandardSlotBackground();
            ItemStack ingredient = recipe.inputs().get(i);
            // Empty stacks still get a slot with a background, just with nothing shown in it.
            if (!ingredient.isEmpty()) {
                slot.addItemStack(ingredient);
            }
        }
        // y = 19 lines the output up with the middle row of the grid.
        builder.addOutputSlot(89, 19).setOutputSlotBackground().addItemStack(recipe.output());
    }

    @Override
    public ResourceLocation getRegistryName(DragonForgeJeiRecipe recipe) {
        return recipe.id();
    }
}
