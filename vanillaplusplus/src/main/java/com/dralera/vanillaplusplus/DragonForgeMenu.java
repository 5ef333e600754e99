/*
 * Runs the Dragon Forge crafting screen: a 3×3 grid compared against four fixed nine-slot
 * patterns, and a result slot showing the matched item. Every change to the grid reaches
 * slotsChanged, which calls updateResult to recompute the result. Taking the result removes one
 * item from each grid slot, plays a sound at the block and recomputes again. The grid lives only
 * in this menu, so removed hands its items back to the player when the screen closes.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DragonForgeMenu extends AbstractContainerMenu {

    /**
     * Where the forge block sits. With ContainerLevelAccess.NULL, execute does nothing and
     * stillValid always passes, so the sound and the reach check only apply when a real position
     * is supplied.
     */
    private final ContainerLevelAccess access;
    /**
     * Built with this menu as its owner, so edits to the grid call slotsChanged on this menu.
     */
    private final TransientCraftingContainer input = new TransientCraftingContainer(this, 3, 3);
    /**
     * Holds only the computed output, which updateResult overwrites on every recompute.
     */
    private final ResultContainer result = new ResultContainer();

    public DragonForgeMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public DragonForgeMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(VanillaPlusPlusMod.DRAGON_FORGE_MENU.get(), containerId);
        this.access = access;

        // Result slot
        this.addSlot(new Slot(result, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return matchesAnyRecipe();
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                if (matchesAnyRecipe()) {
                    // Every pattern fills all nine slots, so one craft costs exactly one item from
                    // each slot. Any extra items in a slot stay for the next craft.
                    for (int slot = 0; slot < 9; slot++) {
                        input.removeItem(slot, 1);
                    }
                    // Played at the block position with a null player, so all nearby players hear
                    // it, the crafter included. With NULL access nothing plays.
                    access.execute((level, pos) -> level.playSound(null, pos,
                            SoundEvents.END_PORTAL_FRAME_FILL,
                            SoundSource.BLOCKS,
                            0.9F,
                            0.75F));
                    // Refreshes the result from what is left. For example, a grid holding two of
                    // each item shows the result again after one craft.
                    updateResult();
                }
                super.onTake(player, stack);
            }
        });

        // Crafting input slots
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Menu slots 1–9 map to grid index col + row*3, so index 4 is the centre. Slots
                // are laid out on an 18-pixel step.
                this.addSlot(new Slot(input, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }

        // Player inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 10–36 are player inventory indices 9–35, the three main rows. The
                // hotbar, indices 0–8, follows as menu slots 37–45.
                this.addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }

        // Hotbar
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }

        updateResult();
    }

    /**
     * Exact-position match on item type only. Counts and stack data are ignored, and the pattern
     * must sit in these exact slots, not shifted or mirrored.
     */
    private boolean matchesPreservationCoreRecipe() {
        return input.getItem(0).is(Items.ECHO_SHARD)
                && input.getItem(1).is(Items.NETHER_STAR)
                && input.getItem(2).is(Items.ECHO_SHARD)
                && input.getItem(3).is(Items.DRAGON_HEAD)
                && input.getItem(4).is(VanillaPlusPlusMod.DRAGON_HEART.get())
                && input.getItem(5).is(Items.ENCHANTED_GOLDEN_APPLE)
                && input.getItem(6).is(Items.ECHO_SHARD)
                && input.getItem(7).is(Items.NETHER_STAR)
                && input.getItem(8).is(Items.ECHO_SHARD);
    }

    private boolean matchesPreservationTotemRecipe() {
        return input.getItem(0).is(Items.NETHER_STAR)
                && input.getItem(1).is(Items.NETHERITE_INGOT)
                && input.getItem(2).is(Items.NETHER_STAR)
                && input.getItem(3).is(Items.NETHERITE_INGOT)
                && input.getItem(4).is(VanillaPlusPlusMod.PRESERVATION_CORE.get())
                && input.getItem(5).is(Items.NETHERITE_INGOT)
                && input.getItem(6).is(Items.NETHER_STAR)
                && input.getItem(7).is(Items.NETHERITE_INGOT)
                && input.getItem(8).is(Items.NETHER_STAR);
    }

    private boolean matchesDragonSoulRecipe() {
        return input.getItem(0).is(Items.DIAMOND_BLOCK)
                && input.getItem(1).is(Items.NETHER_STAR)
                && input.getItem(2).is(Items.DIAMOND_BLOCK)
                && input.getItem(3).is(Items.ECHO_SHARD)
                && input.getItem(4).is(VanillaPlusPlusMod.DRAGON_HEART.get())
                && input.getItem(5).is(Items.ECHO_SHARD)
                && input.getItem(6).is(Items.DIAMOND_BLOCK)
                && input.getItem(7).is(Items.NETHER_STAR)
                && input.getItem(8).is(Items.DIAMOND_BLOCK);
    }

    private boolean matchesDragonFurnaceRecipe() {
        return input.getItem(0).is(Items.PURPUR_BLOCK)
                && input.getItem(1).is(Items.OBSIDIAN)
                && input.getItem(2).is(Items.PURPUR_BLOCK)
                && input.getItem(3).is(Items.OBSIDIAN)
                && input.getItem(4).is(Items.BLAST_FURNACE)
                && input.getItem(5).is(Items.OBSIDIAN)
                && input.getItem(6).is(Items.PURPUR_BLOCK)
                && input.getItem(7).is(Items.OBSIDIAN)
                && input.getItem(8).is(Items.PURPUR_BLOCK);
    }

    /**
     * Used by the result slot's mayPickup and onTake. The four patterns differ at index 0, so at
     * most one can match a given grid.
     */
    final boolean matchesAnyRecipe() {
        return matchesPreservationCoreRecipe()
                || matchesPreservationTotemRecipe()
            || matchesDragonSoulRecipe()
            || matchesDragonFurnaceRecipe();
    }

    /**
     * Picks the matching pattern and writes a fresh single-item stack, or EMPTY when none match.
     * broadcastChanges then sends the updated result slot to the menu's listeners.
     */
    final void updateResult() {
        ItemStack resultStack = ItemStack.EMPTY;
        if (matchesPreservationCoreRecipe()) {
            resultStack = new ItemStack(VanillaPlusPlusMod.PRESERVATION_CORE.get());
        } else if (matchesPreservationTotemRecipe()) {
            resultStack = new ItemStack(VanillaPlusPlusMod.PRESERVATION_TOTEM.get());
        } else if (matchesDragonSoulRecipe()) {
            resultStack = new ItemStack(VanillaPlusPlusMod.DRAGON_SOUL.get());
        } else if (matchesDragonFurnaceRecipe()) {
            resultStack = new ItemStack(VanillaPlusPlusMod.DRAGON_FURNACE_ITEM.get());
        }
        result.setItem(0, resultStack);
        broadcastChanges();
    }

    @Override
    public void slotsChanged(Container container) {
        // The super call runs first, then the result is recomputed from the new grid contents.
        super.slotsChanged(container);
        updateResult();
    }

    @Override
    public boolean stillValid(Player player) {
        // Fails once the forge block at the stored position is gone or the player is out of range,
        // which closes the screen.
        return stillValid(access, player, VanillaPlusPlusMod.DRAGON_FORGE.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // The grid is transient, so its items go back to the player, or are dropped, instead of
        // being lost. The result slot needs no clearing because it only mirrors the grid.
        this.clearContainer(player, input);
    }

    /**
     * Shift-click routing by menu slot index: 0 (the result) goes to 10–45, filled from the end;
     * 1–9 (the grid) go to 10–45; 10–45 (the player's slots) go into the grid 1–9. The end bound
     * given to moveItemStackTo is exclusive, hence 10 and 46. The method returns the pre-move
     * copy, or EMPTY when nothing moved.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();

        if (index == 0) {
            if (!this.moveItemStackTo(stack, 10, 46, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, copy);
        } else if (index >= 1 && index < 10) {
            if (!this.moveItemStackTo(stack, 10, 46, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, 1, 10, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // No item moved, for example because every target slot was full, so the method reports
        // nothing taken.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }

        // For the result slot this runs the onTake above, which consumes one item from each grid
        // slot.
        slot.onTake(player, stack);
        return copy;
    }
}
