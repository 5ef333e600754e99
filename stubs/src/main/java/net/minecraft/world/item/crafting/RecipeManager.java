// Stand-in for Minecraft's RecipeManager: recipes by id (vanilla smelting of what the mod smelts built in); finds the first match for an input.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    public RecipeManager(HolderLookup.Provider registries) {
        // Four smelting recipes are built in and the registries argument is ignored, while
        // Minecraft's manager starts empty and gets its recipes from data packs.
        smelting("iron_ingot_from_smelting_raw_iron", Items.RAW_IRON, Items.IRON_INGOT, 0.7F);
        smelting("gold_ingot_from_smelting_raw_gold", Items.RAW_GOLD, Items.GOLD_INGOT, 1.0F);
        smelting("copper_ingot_from_smelting_raw_copper", Items.RAW_COPPER, Items.COPPER_INGOT, 0.7F);
        smelting("netherite_scrap", Items.ANCIENT_DEBRIS, Items.NETHERITE_SCRAP, 2.0F);
    }

    private void smelting(String name, ItemLike input, ItemLike result, float experience) {
        addRecipe(new RecipeHolder<>(ResourceLocation.withDefaultNamespace(name), new SmeltingRecipe("",
                CookingBookCategory.MISC, Ingredient.of(input), new ItemStack(result), experience, 200)));
    }

    /** Adds (or replaces, by id) one recipe, e.g. one the host read from the mod's data. */
    public void addRecipe(RecipeHolder<?> recipe) {
        byName.put(recipe.id(), recipe);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }
}
