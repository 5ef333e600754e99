/*
 * serverTick spends fuel from slot 1 and turns one raw abyssite in slot 0 into one ingot in slot 2
 * every COOK_TIME ticks of burning. The burn and cook counters live in fields that the
 * ContainerData exposes to DragonFurnaceMenu and that loadAdditional and saveAdditional keep in
 * NBT. createMenu hands the menu this entity itself, so slot edits in the menu change the same
 * item list.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Smelts raw abyssite into abyssite ingots, burning ordinary furnace fuel. */
public class DragonFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int INPUT_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int RESULT_SLOT = 2;
    /**
     * Ticks per ingot: 200, ten seconds at 20 ticks per second.
     */
    public static final int COOK_TIME = 200;

    private NonNullList<ItemStack> items = NonNullList.withSize(3, ItemStack.EMPTY);
    private int litTime;
    private int litDuration;
    private int cookingProgress;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> litTime;
                case 1 -> litDuration;
                case 2 -> cookingProgress;
                // Index 3 is the fixed total cook time, so the menu can compute progress; writes
                // to it are ignored below.
                default -> COOK_TIME;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> litTime = value;
                case 1 -> litDuration = value;
                case 2 -> cookingProgress = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    public DragonFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(VanillaPlusPlusMod.DRAGON_FURNACE_BLOCK_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DragonFurnaceBlockEntity furnace) {
        // Taken before the decrement, so a change in lit state this tick can be detected at the
        // end.
        boolean wasLit = furnace.litTime > 0;
        boolean changed = false;
        if (furnace.litTime > 0) {
            furnace.litTime--;
        }

        ItemStack fuel = furnace.items.get(FUEL_SLOT);
        boolean canSmelt = furnace.canSmelt();
        // New fuel is taken only when the last burn is spent and there is something to smelt, so
        // an idle furnace keeps its fuel; an item with burn time 0 sets nothing and is not used
        // up.
        if (furnace.litTime <= 0 && canSmelt && !fuel.isEmpty()) {
            furnace.litDuration = fuel.getBurnTime(RecipeType.SMELTING);
            furnace.litTime = furnace.litDuration;
            if (furnace.litTime > 0) {
                changed = true;
                // Fuel with a leftover, such as a lava bucket, is swapped for that leftover
                // instead of shrunk.
                if (fuel.hasCraftingRemainingItem()) {
                    furnace.items.set(FUEL_SLOT, fuel.getCraftingRemainingItem());
                } else {
                    fuel.shrink(1);
                }
            }
        }

        if (furnace.litTime > 0 && canSmelt) {
            // Coal burning 1600 ticks covers 8 ingots at 200 ticks each; progress rolls over to 0
            // after each ingot.
            if (++furnace.cookingProgress >= COOK_TIME) {
                furnace.cookingProgress = 0;
                furnace.items.get(INPUT_SLOT).shrink(1);
                ItemStack result = furnace.items.get(RESULT_SLOT);
                if (result.isEmpty()) {
                    furnace.items.set(RESULT_SLOT, new ItemStack(VanillaPlusPlusMod.ABYSSITE_INGOT.get()));
                } else {
                    result.grow(1);
                }
            }
            changed = true;
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = 0;
            changed = true;
        }

        // The block state is rewritten only when lit flips; the block must have the LIT property
        // or setValue throws.
        if (wasLit != furnace.litTime > 0) {
            level.setBlock(pos, state.setValue(AbstractFurnaceBlock.LIT, furnace.litTime > 0), Block.UPDATE_ALL);
        }
        if (changed) {
            // Marks the entity dirty so the chunk is saved with the new counters.
            setChanged(level, pos, state);
        }
    }

    private boolean canSmelt() {
        ItemStack result = items.get(RESULT_SLOT);
        return items.get(INPUT_SLOT).is(VanillaPlusPlusMod.RAW_ABYSSITE.get())
                && (result.isEmpty() || result.is(VanillaPlusPlusMod.ABYSSITE_INGOT.get()) && result.getCount() < result.getMaxStackSize());
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.obsidiansurvival.dragon_furnace");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new DragonFurnaceMenu(containerId, inventory, this, data);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A fresh empty list first, so slots missing from the tag load as empty instead of keeping
        // old items.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        // Absent keys read as 0.
        litTime = tag.getInt("BurnTime");
        litDuration = tag.getInt("BurnDuration");
        cookingProgress = tag.getInt("CookTime");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("BurnTime", litTime);
        tag.putInt("BurnDuration", litDuration);
        tag.putInt("CookTime", cookingProgress);
    }
}
