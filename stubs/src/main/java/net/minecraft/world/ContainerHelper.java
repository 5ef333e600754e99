// Stand-in for Minecraft's ContainerHelper: splitting stacks in a list and saving/loading them as NBT.
package net.minecraft.world;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int amount) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && amount > 0
                ? stacks.get(slot).split(amount) : ItemStack.EMPTY;
    }

    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    public static int clearOrCountMatchingItems(Container container, Predicate<ItemStack> predicate, int maxCount,
            boolean simulate) {
        int total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            int taken = clearOrCountMatchingItems(stack, predicate, maxCount - total, simulate);
            if (taken > 0 && !simulate && stack.isEmpty()) {
                container.setItem(i, ItemStack.EMPTY);
            }
            total += taken;
        }
        return total;
    }

    public static int clearOrCountMatchingItems(ItemStack stack, Predicate<ItemStack> predicate, int maxCount,
            boolean simulate) {
        if (stack.isEmpty() || !predicate.test(stack)) {
            return 0;
        }
        if (simulate) {
            return stack.getCount();
        }
        int taken = maxCount < 0 ? stack.getCount() : Math.min(maxCount, stack.getCount());
        stack.shrink(taken);
        return taken;
    }

    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        return saveAllItems(tag, items, true, registries);
    }

    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, boolean alwaysPutTag,
            HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                CompoundTag entry = new CompoundTag();
                entry.putByte("Slot", (byte) i);
                list.add(stack.save(registries, entry));
            }
        }
        if (!list.isEmpty() || alwaysPutTag) {
            tag.put("Items", list);
        }
        return tag;
    }

    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) {
                // A stack that fails to parse empties the slot here; the game's loadAllItems
                // instead skips it and leaves whatever the slot already held.
                items.set(slot, ItemStack.parse(registries, entry).orElse(ItemStack.EMPTY));
            }
        }
    }
}
