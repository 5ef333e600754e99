// Stand-in for Minecraft's ItemCost: the item and count a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record ItemCost(Holder<Item> item, int count, ItemStack itemStack) {
    public ItemCost(ItemLike item, int count) {
        this(BuiltInRegistries.ITEM.wrapAsHolder(item.asItem()), count, new ItemStack(item, count));
    }

    public ItemCost(ItemLike item) {
        this(item, 1);
    }

    /**
     * Only the item is compared, while Minecraft's ItemCost also tests the stack's components.
     */
    public boolean test(ItemStack stack) {
        return stack.is(item);
    }
}
