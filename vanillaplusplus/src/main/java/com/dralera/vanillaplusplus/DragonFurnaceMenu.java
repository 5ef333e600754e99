/*
 * Container menu for the dragon furnace: three furnace slots, then the player's 27 inventory and 9
 * hotbar slots, plus four synced data values. The short constructor starts from an empty
 * three-slot container and zeroed data that syncing fills in; the long one gets the block entity
 * and its ContainerData.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class DragonFurnaceMenu extends AbstractContainerMenu {

    private final Container container;
    private final ContainerData data;

    public DragonFurnaceMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3), new SimpleContainerData(4));
    }

    public DragonFurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(VanillaPlusPlusMod.DRAGON_FURNACE_MENU.get(), containerId);
        this.container = container;
        this.data = data;

        this.addSlot(new Slot(container, DragonFurnaceBlockEntity.INPUT_SLOT, 56, 17));
        this.addSlot(new Slot(container, DragonFurnaceBlockEntity.FUEL_SLOT, 56, 53));
        this.addSlot(new Slot(container, DragonFurnaceBlockEntity.RESULT_SLOT, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 3-29 map to inventory indices 9-35, laid out 18 pixels apart.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        // Hotbar
        for (int col = 0; col < 9; col++) {
            // Hotbar is menu slots 30-38, inventory indices 0-8.
            this.addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }

        // Lets the four values sync to the client.
        this.addDataSlots(data);
    }

    public boolean isLit() {
        return data.get(0) > 0;
    }

    public int getBurnProgress(int width) {
        // Scales progress to width, e.g. 100 of 200 at width 24 gives 12; a total of 0, before
        // sync arrives, gives 0.
        return data.get(3) == 0 ? 0 : data.get(2) * width / data.get(3);
    }

    public int getLitProgress(int height) {
        // Falls back to 200 when duration is 0 to avoid dividing by zero; e.g. 800 left of 1600 at
        // height 14 gives 7.
        int duration = data.get(1) == 0 ? DragonFurnaceBlockEntity.COOK_TIME : data.get(1);
        return data.get(0) * height / duration;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        // Furnace slots go into the player slots 3-38, tried from the hotbar end first.
        if (index < 3) {
            if (!this.moveItemStackTo(stack, 3, 39, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, copy);
        } else if (stack.is(VanillaPlusPlusMod.RAW_ABYSSITE.get())) {
            if (!this.moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.getBurnTime(RecipeType.SMELTING) > 0) {
            if (!this.moveItemStackTo(stack, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Returns empty when nothing moved, which stops the caller's repeat; otherwise it returns
        // the copy of the original stack.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }

        slot.onTake(player, stack);
        return copy;
    }
}
