/*
 * A container menu for an enchanting station. The player puts an item in the first input slot and
 * an almanac in the second, and the menu lists up to 32 enchantments the item can take, each with
 * a chosen level, a level cap, an XP-level cost and the item's current level. Any change to the
 * inputs clears and rebuilds that option table, which is held in a ContainerData so it is synced
 * to the client. Button clicks either step an option's chosen level, recomputing its cost, or
 * apply it to a copy of the item that is then written back into the first slot. Registry work runs
 * only through the ContainerLevelAccess, so with the NULL access used by the client constructor
 * nothing is computed or applied locally.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;

public class AlmanacMenu extends AbstractContainerMenu {
    /**
     * Caps the number of listed enchantments and also sets the width of each button-id band in
     * clickMenuButton.
     */
    public static final int MAX_OPTIONS = 32;
    /**
     * Each option uses five consecutive ints in choices, so option n occupies indexes n*5 to
     * n*5+4; for example, option 3's XP cost is at index 3*5+3 = 18.
     */
    private static final int STRIDE = 5;

    /**
     * Overriding setChanged sends every change to either input slot through slotsChanged, so the
     * option table is rebuilt whenever the item or almanac is placed, taken or replaced.
     */
    private final SimpleContainer inputs = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    // Per option: enchantment id (-1 = none), selected level, maximum level, xp cost, current level
    private final ContainerData choices = new ContainerData() {
        // Holds 32*5 = 160 ints, and the initializer marks every option empty with id -1, because
        // 0 is a valid registry id.
        private final int[] values = new int[MAX_OPTIONS * STRIDE];

        {
            for (int index = 0; index < MAX_OPTIONS; index++) {
                values[index * STRIDE] = -1;
            }
        }

        @Override
        public int get(int index) {
            return values[index];
        }

        @Override
        public void set(int index, int value) {
            values[index] = value;
        }

        @Override
        public int getCount() {
            return values.length;
        }
    };

    /**
     * Client-side constructor: with the NULL access, refreshing and applying do nothing here, and
     * the option values arrive from the server through the data slots.
     */
    public AlmanacMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AlmanacMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(VanillaPlusPlusMod.ALMANAC_MENU.get(), containerId);
        this.access = access;
        // Registering choices as data slots is what sends the option table to the client.
        addDataSlots(choices);

        addSlot(new Slot(inputs, 0, 29, 35) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });

        addSlot(new Slot(inputs, 1, 29, 71) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return isAlmanac(stack);
            }
        });

        // Main-inventory indexes 9 to 35 become menu slots 2 to 28, and hotbar indexes 0 to 8
        // become menu slots 29 to 37; quickMoveStack relies on menu slots 0 and 1 being the
        // inputs.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 88 + column * 18, 132 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 88 + column * 18, 190));
        }
    }

    private static boolean isAlmanac(ItemStack stack) {
        return stack.is(VanillaPlusPlusMod.SIMPLE_ALMANAC.get())
                || stack.is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        refreshChoices();
    }

    /**
     * All five fields are reset, so no entries from a previous item remain, and getOptionCount
     * stops at the first -1.
     */
    private void clearChoices() {
        for (int index = 0; index < MAX_OPTIONS; index++) {
            choices.set(index * STRIDE, -1);
            choices.set(index * STRIDE + 1, 0);
            choices.set(index * STRIDE + 2, 0);
            choices.set(index * STRIDE + 3, 0);
            choices.set(index * STRIDE + 4, 0);
        }
    }

    private void refreshChoices() {
        clearChoices();

        ItemStack target = inputs.getItem(0);
        ItemStack almanac = inputs.getItem(1);
        boolean grandAlmanac = almanac.is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
        // Leaves the table cleared when the first slot is empty or the second does not hold either
        // almanac.
        if (target.isEmpty() || (!grandAlmanac && !almanac.is(VanillaPlusPlusMod.SIMPLE_ALMANAC.get()))) {
            return;
        }

        access.execute((level, pos) -> {
            Registry<Enchantment> registry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            // Candidates come only from the enchanting-table tag; if that tag is absent, the table
            // stays empty.
            Optional<HolderSet.Named<Enchantment>> tableEnchantments = registry.getTag(EnchantmentTags.IN_ENCHANTING_TABLE);
            if (tableEnchantments.isEmpty()) {
                return;
            }

            ItemEnchantments currentEnchantments = EnchantmentHelper.getEnchantmentsForCrafting(target);
            Set<Holder<Enchantment>> currentSet = currentEnchantments.keySet();
            // Enchantments already on the item are kept so their level can be changed; any other
            // enchantment is kept only if it is compatible with all current ones.
            List<Holder<Enchantment>> candidates = new ArrayList<>(tableEnchantments.get().stream()
                    .filter(target::supportsEnchantment)
                    .filter(holder -> currentSet.contains(holder) || EnchantmentHelper.isEnchantmentCompatible(currentSet, holder))
                    .toList());
            // Sorting by registry id gives a fixed order for a given candidate set, so option
            // indexes and button ids map predictably to enchantments.
            candidates.sort(Comparator.comparingInt(registry.asHolderIdMap()::getId));

            // Candidates beyond the 32nd are dropped.
            for (int optionIndex = 0; optionIndex < Math.min(MAX_OPTIONS, candidates.size()); optionIndex++) {
                Holder<Enchantment> holder = candidates.get(optionIndex);
                int enchantmentId = registry.asHolderIdMap().getId(holder);
                int vanillaMaximum = Math.max(1, holder.value().getMaxLevel());
                // With the grand almanac, an enchantment whose normal maximum is 5 is raised to
                // 10, while a single-level enchantment stays at 1. The Math.max above keeps the
                // cap at least 1.
                int maximumLevel = grandAlmanac && vanillaMaximum > 1 ? 10 : vanillaMaximum;
                int currentLevel = currentEnchantments.getLevel(holder);
                // The chosen level starts at the current level, so an existing enchantment starts
                // with cost 0, and applying it unchanged is refused in clickMenuButton.
                int defaultLevel = currentLevel > 0 ? currentLevel : 1;
                choices.set(optionIndex * STRIDE, enchantmentId);
                choices.set(optionIndex * STRIDE + 1, defaultLevel);
                choices.set(optionIndex * STRIDE + 2, maximumLevel);
                choices.set(optionIndex * STRIDE + 3, calculateXpCost(grandAlmanac, currentLevel, defaultLevel));
                choices.set(optionIndex * STRIDE + 4, currentLevel);
            }
            broadcastChanges();
        });
    }

    /**
     * The simple almanac charges 7 + level and the grand almanac charges 18 + 2*level, so level 3
     * costs 10 or 24.
     */
    private static int calculateCost(boolean grandAlmanac, int level) {
        int base = grandAlmanac ? 18 : 7;
        int perLevel = grandAlmanac ? 2 : 1;
        return base + level * perLevel;
    }

    /**
     * The cost of a change is the difference between the absolute costs, floored at 0 so lowering
     * is free. For example, with the simple almanac, going from level 2 (cost 9) to level 5 (cost
     * 12) costs 3; with the grand almanac, going from 4 (cost 26) to 1 (cost 20) costs 0.
     */
    private static int calculateXpCost(boolean grandAlmanac, int currentLevel, int enchantmentLevel) {
        int targetCost = enchantmentLevel <= 0 ? 0 : calculateCost(grandAlmanac, enchantmentLevel);
        int currentCost = currentLevel <= 0 ? 0 : calculateCost(grandAlmanac, currentLevel);
        return Math.max(0, targetCost - currentCost);
    }

    public int getEnchantmentId(int optionIndex) {
        return choices.get(optionIndex * STRIDE);
    }

    public int getEnchantmentLevel(int optionIndex) {
        // An empty option reports level 0; a filled option reports at least 1, even if its stored
        // level is 0.
        return getEnchantmentId(optionIndex) < 0 ? 0 : Math.max(1, choices.get(optionIndex * STRIDE + 1));
    }

    public int getMaximumLevel(int optionIndex) {
        return choices.get(optionIndex * STRIDE + 2);
    }

    public int getXpCost(int optionIndex) {
        return choices.get(optionIndex * STRIDE + 3);
    }

    public int getCurrentLevel(int optionIndex) {
        return choices.get(optionIndex * STRIDE + 4);
    }

    /**
     * Counts only the leading filled options, which works because refreshChoices fills options
     * contiguously from index 0.
     */
    public int getOptionCount() {
        int count = 0;
        while (count < MAX_OPTIONS && getEnchantmentId(count) >= 0) {
            count++;
        }
        return count;
    }

    // Button ids: 200+ raises the level, 100+ lowers it, 0..MAX_OPTIONS-1 applies the option
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The ranges are checked in this order; any id not in either band is treated as an apply
        // request, and ids outside 0 to 31 are refused below.
        if (id >= 200 && id < 200 + MAX_OPTIONS) {
            return changeLevel(id - 200, 1);
        }
        if (id >= 100 && id < 100 + MAX_OPTIONS) {
            return changeLevel(id - 100, -1);
        }
        if (id < 0 || id >= MAX_OPTIONS || getEnchantmentId(id) < 0) {
            return false;
        }

        ItemStack target = inputs.getItem(0);
        ItemStack almanac = inputs.getItem(1);
        int xpCost = getXpCost(id);
        int enchantmentLevel = getEnchantmentLevel(id);
        int currentLevel = getCurrentLevel(id);
        // Re-checks the inputs and refuses a no-op where the chosen level equals the current
        // level.
        if (target.isEmpty() || !isAlmanac(almanac) || enchantmentLevel == currentLevel) {
            return false;
        }
        // Players in creative mode skip both this check and the deduction below.
        if (!player.getAbilities().instabuild && player.experienceLevel < xpCost) {
            return false;
        }

        int enchantmentId = getEnchantmentId(id);
        access.execute((level, pos) -> {
            Registry<Enchantment> registry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            // byId returns null for an id not in the registry, and in that case nothing is
            // changed.
            Holder<Enchantment> holder = registry.asHolderIdMap().byId(enchantmentId);
            if (holder == null) {
                return;
            }
            // The modified copy is written back with setItem, which marks the container changed
            // and rebuilds the table, so the applied level becomes the option's new current level.
            ItemStack enchantedTarget = target.copy();
            // set replaces any existing level of that enchantment, so lowering a level works the
            // same way as raising it.
            EnchantmentHelper.updateEnchantments(enchantedTarget, mutable -> mutable.set(holder, enchantmentLevel));
            inputs.setItem(0, enchantedTarget);

            if (!player.getAbilities().instabuild && xpCost > 0) {
                player.giveExperienceLevels(-xpCost);
            }
            level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 0.85F);
            broadcastChanges();
        });
        return true;
    }

    /**
     * The new level is clamped to the range 1 to the maximum; for example, with a maximum of 5 and
     * a chosen level of 5, raising it keeps it at 5. The cost is recomputed against the current
     * level, using the almanac present in the second slot at the time of the click.
     */
    private boolean changeLevel(int optionIndex, int delta) {
        if (optionIndex < 0 || optionIndex >= MAX_OPTIONS || getEnchantmentId(optionIndex) < 0) {
            return false;
        }
        int nextLevel = Math.max(1, Math.min(getMaximumLevel(optionIndex), getEnchantmentLevel(optionIndex) + delta));
        choices.set(optionIndex * STRIDE + 1, nextLevel);
        boolean grandAlmanac = inputs.getItem(1).is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
        choices.set(optionIndex * STRIDE + 3, calculateXpCost(grandAlmanac, getCurrentLevel(optionIndex), nextLevel));
        broadcastChanges();
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the player remains in range of the almanac enchanting
        // table block at the access position.
        return stillValid(access, player, VanillaPlusPlusMod.ALMANAC_ENCHANTING_TABLE.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns both inputs to the player when the menu closes, so they are not left in the
        // menu.
        access.execute((Level level, BlockPos pos) -> clearContainer(player, inputs));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return moved;
        }

        ItemStack source = slot.getItem();
        moved = source.copy();
        if (index < 2) {
            if (!moveItemStackTo(source, 2, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (isAlmanac(source)) {
            if (!moveItemStackTo(source, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(source, 0, 1, false)) {
            return ItemStack.EMPTY;
        }

        if (source.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, source);
        return moved;
    }
}
