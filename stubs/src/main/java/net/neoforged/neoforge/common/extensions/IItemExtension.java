// Stand-in for NeoForge's IItemExtension: the extra item hooks NeoForge adds (use before the block, burn time).
package net.neoforged.neoforge.common.extensions;

import javax.annotation.Nullable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;

public interface IItemExtension {
    private Item self() {
        return (Item) this;
    }

    default InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Ticks this item burns as furnace fuel; the stand-in's vanilla fuel table stands in for NeoForge's data map. */
    default int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType) {
        return net.minecraft.world.item.Items.burnTime(self());
    }
}
