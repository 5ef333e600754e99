// Stand-in for JEI's runtime: runs the plugins and keeps their categories, recipes and catalysts; lays out recipes.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class JeiRegistry implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper {
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** JEI's order: every plugin's categories, then every plugin's recipes, then catalysts. */
    public void runPlugins(List<IModPlugin> plugins) {
        // Only these three hooks run here; JEI also calls other plugin hooks, such as
        // registerGuiHandlers and onRuntimeAvailable.
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(this);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(this);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipeCatalysts(this);
        }
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            RecipeType<?> type = category.getRecipeType();
            if (categories.containsKey(type)) {
                throw new IllegalArgumentException(type + " already has a category");
            }
            categories.put(type, category);
            recipes.put(type, new ArrayList<>());
            catalysts.put(type, new ArrayList<>());
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        List<Object> list = registered(recipes, recipeType);
        for (T recipe : added) {
            list.add(recipeType.getRecipeClass().cast(recipe));
        }
    }

    @Override
    public void addRecipeCatalyst(ItemLike ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            registered(catalysts, type).add(new ItemStack(ingredient));
        }
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new Drawable(width, height, ItemStack.EMPTY);
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        return new Drawable(16, 16, new ItemStack(itemLike));
    }

    public Collection<IRecipeCategory<?>> getCategories() {
        return Collections.unmodifiableCollection(categories.values());
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getCategory(RecipeType<T> type) {
        return (IRecipeCategory<T>) registered(categories, type);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return Collections.unmodifiableList((List<T>) registered(recipes, type));
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return Collections.unmodifiableList(registered(catalysts, type));
    }

    /** Runs the category's setRecipe with an empty focus, as JEI does when the player browses the category. */
    public <T> List<Slot> layout(RecipeType<T> type, T recipe) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        };
        IFocusGroup noFocus = () -> true;
        getCategory(type).setRecipe(builder, recipe, noFocus);
        return slots;
    }

    private static <V> V registered(Map<RecipeType<?>, V> map, RecipeType<?> type) {
        V value = map.get(type);
        if (value == null) {
            throw new IllegalStateException("No category takes recipes of " + type.getUid());
        }
        return value;
    }

    /** A drawable of a fixed size, optionally showing an item; drawing does nothing in the stand-in. */
    public record Drawable(int width, int height, ItemStack item) implements IDrawable {
        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) {
            // drawing: nothing to do without a renderer
        }
    }

    /** One laid-out recipe slot: its role, position, ingredients and background. */
    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private String background = "none";

        private Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack itemStack) {
            stacks.add(itemStack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public List<ItemStack> stacks() {
            return Collections.unmodifiableList(stacks);
        }

        public String background() {
            return background;
        }
    }
}
