// Stand-in for Minecraft's Inventory: 36 main slots (0-8 hotbar), 4 armor slots and the offhand, as one 41-slot container.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(this.selected) ? this.items.get(this.selected) : ItemStack.EMPTY;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin) && destination.isStackable()
                && destination.getCount() < this.getMaxStackSize(destination);
    }

    public int getFreeSlot() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (this.hasRemainingSpaceForItem(this.getItem(this.selected), stack)) {
            return this.selected;
        }
        if (this.hasRemainingSpaceForItem(this.getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.hasRemainingSpaceForItem(this.items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    /** Adds the whole stack if it fits (merging first, then free slots); what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        return this.add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.isDamaged()) {
            if (slot == -1) {
                slot = this.getFreeSlot();
            }
            if (slot >= 0) {
                this.items.set(slot, stack.copyAndClear());
                this.setChanged();
                return true;
            }
            if (this.player.hasInfiniteMaterials()) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) {
                stack.setCount(this.addResource(stack));
            } else {
                stack.setCount(this.addResource(slot, stack));
            }
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && this.player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = this.getSlotWithRemainingSpace(stack);
        if (slot == -1) {
            slot = this.getFreeSlot();
        }
        return slot == -1 ? stack.getCount() : this.addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack current = this.getItem(slot);
        if (current.isEmpty()) {
            current = stack.copyWithCount(0);
            this.setItem(slot, current);
        }
        int space = this.getMaxStackSize(current) - current.getCount();
        int moved = Math.min(count, space);
        if (moved == 0) {
            return count;
        }
        // No pop time is set on the grown stack here, unlike Minecraft, which sets one so the new
        // items bounce in the inventory view.
        current.grow(moved);
        this.setChanged();
        return count - moved;
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    this.setChanged();
                    return;
                }
            }
        }
    }

    private NonNullList<ItemStack> compartmentFor(int[] slot) {
        for (NonNullList<ItemStack> list : this.compartments) {
            if (slot[0] < list.size()) {
                return list;
            }
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public ItemStack removeItem(int index, int count) {
        int[] slot = {index};
        NonNullList<ItemStack> list = this.compartmentFor(slot);
        if (list == null || list.get(slot[0]).isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = ContainerHelper.removeItem(list, slot[0], count);
        this.setChanged();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        int[] slot = {index};
        NonNullList<ItemStack> list = this.compartmentFor(slot);
        if (list == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = list.get(slot[0]);
        list.set(slot[0], ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        int[] slot = {index};
        NonNullList<ItemStack> list = this.compartmentFor(slot);
        if (list != null) {
            list.set(slot[0], stack);
        }
    }

    @Override
    public ItemStack getItem(int index) {
        int[] slot = {index};
        NonNullList<ItemStack> list = this.compartmentFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(slot[0]);
    }

    /** Stack in an equipment slot: the selected hotbar slot, the offhand, or an armor slot. */
    public ItemStack getItemForSlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.getSelected();
            case OFFHAND -> this.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> this.armor.get(slot.getIndex());
            case BODY -> ItemStack.EMPTY;
        };
    }

    public void setItemForSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            this.items.set(this.selected, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            this.offhand.set(0, stack);
        } else if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
            this.armor.set(slot.getIndex(), stack);
        }
    }

    @Override
    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void dropAll() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (!stack.isEmpty()) {
                    this.player.drop(stack, true, false);
                    list.set(i, ItemStack.EMPTY);
                }
            }
        }
    }

    @Override
    public void setChanged() {
        this.timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (ItemStack item : list) {
                if (!item.isEmpty() && ItemStack.isSameItemSameComponents(item, stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : this.compartments) {
            list.clear();
        }
    }

    /** Counts matching items here and in the crafting grid; removes up to maxCount of them (0 only counts, -1 all). */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int maxCount, Container craftSlots) {
        int count = 0;
        boolean countOnly = maxCount == 0;
        count += ContainerHelper.clearOrCountMatchingItems(this, predicate, maxCount - count, countOnly);
        count += ContainerHelper.clearOrCountMatchingItems(craftSlots, predicate, maxCount - count, countOnly);
        ItemStack carried = this.player.containerMenu.getCarried();
        count += ContainerHelper.clearOrCountMatchingItems(carried, predicate, maxCount - count, countOnly);
        if (carried.isEmpty()) {
            this.player.containerMenu.setCarried(ItemStack.EMPTY);
        }
        return count;
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < this.getContainerSize(); i++) {
            this.setItem(i, other.getItem(i));
        }
        this.selected = other.selected;
    }
}
