// Stand-in for JEI's IModPlugin: a mod's JEI plugin; each hook is optional (JEI's defaults register nothing).
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerCategories(IRecipeCategoryRegistration registration) {
        // optional hook: this plugin adds no categories
    }

    default void registerRecipes(IRecipeRegistration registration) {
        // optional hook: this plugin adds no recipes
    }

    default void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // optional hook: this plugin adds no catalysts
    }
}
