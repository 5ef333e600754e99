/*
 * A two-slot enchanting menu: slot 0 holds the item to enchant and slot 1 holds a simple or grand
 * almanac. Any input change runs refreshChoices, which on the server lists the enchanting-table
 * enchantments the item supports that are already on it or compatible with it. It writes up to 32
 * options into a synced int array of five values each. The client reads these through the getters
 * and sends button ids: 200+n raises option n's selected level, 100+n lowers it, and n applies it
 * for the XP-level cost difference. Closing the menu returns both inputs.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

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

public class AlmanacMenu extends AbstractContainerMenu {
    public static final int MAX_OPTIONS = 32;
    private static final int STRIDE = 5; // id, level, max, cost, current enchant level
    /**
     * Overriding setChanged routes every input change through slotsChanged, so the option list is
     * rebuilt whenever either slot changes.
     */
    private final SimpleContainer inputs = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            AlmanacMenu.this.slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    /**
     * Option n occupies indices n*5 to n*5+4 of the 160-entry array, which addDataSlots syncs to
     * the client, and an id of -1 marks an empty option.
     */
    private final ContainerData choices = new ContainerData() {
        // The initializer below sets every id to -1, so a fresh menu reports zero options.
        private final int[] values = new int[MAX_OPTIONS * STRIDE];
        { for (int i = 0; i < MAX_OPTIONS; i++) values[i * STRIDE] = -1; }
        @Override public int get(int index) { return values[index]; }
        @Override public void set(int index, int value) { values[index] = value; }
        @Override public int getCount() { return values.length; }
    };

    public AlmanacMenu(int id, Inventory inventory) {
        // With the NULL access, execute runs nothing, so on this side of the menu refreshChoices
        // and clickMenuButton do no work.
        this(id, inventory, ContainerLevelAccess.NULL);
    }

    public AlmanacMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(VanillaPlusPlusMod.ALMANAC_MENU.get(), id);
        this.access = access;
        addDataSlots(this.choices);
        this.addSlot(new Slot(this.inputs, 0, 29, 35) {
            @Override public int getMaxStackSize() { return 1; }
        });
        this.addSlot(new Slot(this.inputs, 1, 29, 71) {
            @Override public int getMaxStackSize() { return 1; }
            @Override public boolean mayPlace(ItemStack stack) { return isAlmanac(stack); }
        });
        // Menu slots 2–28 map to inventory indices 9–35 (main rows) and slots 29–37 to indices 0–8
        // (hotbar).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(inventory, col + row * 9 + 9, 88 + col * 18, 132 + row * 18));
        for (int col = 0; col < 9; col++) this.addSlot(new Slot(inventory, col, 88 + col * 18, 190));
    }

    private static boolean isAlmanac(ItemStack stack) {
        return stack.is(VanillaPlusPlusMod.SIMPLE_ALMANAC.get()) || stack.is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
    }

    @Override
    public void slotsChanged(Container inventory) {
        super.slotsChanged(inventory);
        refreshChoices();
    }

    private void clearChoices() {
        for (int i = 0; i < MAX_OPTIONS; i++) {
            this.choices.set(i * STRIDE, -1);
            this.choices.set(i * STRIDE + 1, 0);
            this.choices.set(i * STRIDE + 2, 0);
            this.choices.set(i * STRIDE + 3, 0);
            this.choices.set(i * STRIDE + 4, 0);
        }
    }

    private void refreshChoices() {
        // Clearing first removes stale options when an input is taken out or is not a valid
        // almanac.
        this.clearChoices();
        ItemStack stack = this.inputs.getItem(0);
        ItemStack currentAlmanac = this.inputs.getItem(1);
        boolean grand = currentAlmanac.is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
        if (stack.isEmpty() || !(grand || currentAlmanac.is(VanillaPlusPlusMod.SIMPLE_ALMANAC.get()))) return;
        this.access.execute((level, pos) -> {
            Registry<Enchantment> registry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
            Optional<HolderSet.Named<Enchantment>> tag = registry.getTag(EnchantmentTags.IN_ENCHANTING_TABLE);
            if (tag.isEmpty()) return;
            ItemEnchantments current = EnchantmentHelper.getEnchantmentsForCrafting(stack);
            Set<Holder<Enchantment>> currentKeys = current.keySet();
            // Enchantments already on the item are kept explicitly because the compatibility check
            // runs against the item's own key set, which contains them, so they can still be
            // re-leveled.
            List<Holder<Enchantment>> options = new ArrayList<>(tag.get().stream()
                .filter(stack::supportsEnchantment)
                .filter(holder -> currentKeys.contains(holder) || EnchantmentHelper.isEnchantmentCompatible(currentKeys, holder))
                .toList());
            // Sorting by registry id gives a stable order across refreshes, and only the first 32
            // are kept below.
            options.sort(Comparator.comparingInt(registry.asHolderIdMap()::getId));
            for (int i = 0; i < Math.min(MAX_OPTIONS, options.size()); i++) {
                Holder<Enchantment> holder = options.get(i);
                int id = registry.asHolderIdMap().getId(holder);
                int baseMax = Math.max(1, holder.value().getMaxLevel());
                // A grand almanac lifts multi-level enchantments to 10, so a base max of 5 becomes
                // 10, while a base max of 1 stays 1.
                int max = grand && baseMax > 1 ? 10 : baseMax;
                int currentLevel = current.getLevel(holder);
                // The starting selection equals the current level, so an existing enchantment
                // starts at cost 0. A new one starts at level 1, costing 8 levels with the simple
                // almanac or 20 with the grand one.
                int selected = currentLevel > 0 ? currentLevel : 1;
                this.choices.set(i * STRIDE, id);
                this.choices.set(i * STRIDE + 1, selected);
                this.choices.set(i * STRIDE + 2, max);
                this.choices.set(i * STRIDE + 3, AlmanacMenu.calculateXpCost(grand, currentLevel, selected));
                this.choices.set(i * STRIDE + 4, currentLevel);
            }
            this.broadcastChanges();
        });
    }

    /**
     * Examples: level 3 costs 7+3=10 with the simple almanac and 18+6=24 with the grand one.
     */
    private static int calculateCost(boolean grand, int level) {
        return (grand ? 18 : 7) + level * (grand ? 2 : 1);
    }

    /**
     * Only the increase is charged: grand 2→5 costs (18+10)−(18+4)=6. Lowering gives a negative
     * difference that is clamped to 0, so downgrades are free.
     */
    private static int calculateXpCost(boolean grand, int oldLevel, int newLevel) {
        int oldCost = oldLevel <= 0 ? 0 : calculateCost(grand, oldLevel);
        int newCost = newLevel <= 0 ? 0 : calculateCost(grand, newLevel);
        return Math.max(0, newCost - oldCost);
    }

    public int getEnchantmentId(int option) { return this.choices.get(option * STRIDE); }
    public int getEnchantmentLevel(int option) { return getEnchantmentId(option) < 0 ? 0 : Math.max(1, this.choices.get(option * STRIDE + 1)); }
    public int getMaximumLevel(int option) { return this.choices.get(option * STRIDE + 2); }
    public int getXpCost(int option) { return this.choices.get(option * STRIDE + 3); }
    public int getCurrentLevel(int option) { return this.choices.get(option * STRIDE + 4); }
    /**
     * Counts options up to the first -1 id, which holds because refreshChoices fills them
     * contiguously from index 0.
     */
    public int getOptionCount() { int count = 0; while (count < MAX_OPTIONS && getEnchantmentId(count) >= 0) count++; return count; }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button ids 200–231 raise, 100–131 lower and 0–31 apply the option at that offset.
        if (id >= 200 && id < 200 + MAX_OPTIONS) return this.changeLevel(id - 200, 1);
        if (id >= 100 && id < 100 + MAX_OPTIONS) return this.changeLevel(id - 100, -1);
        if (id < 0 || id >= MAX_OPTIONS || this.getEnchantmentId(id) < 0) return false;
        ItemStack input = this.inputs.getItem(0);
        ItemStack almanac = this.inputs.getItem(1);
        int cost = this.getXpCost(id);
        int enchantmentLevel = this.getEnchantmentLevel(id);
        int currentLevel = this.getCurrentLevel(id);
        // Refuses when an input is missing, when the selection equals the current level, or when a
        // non-creative player has fewer levels than the cost.
        if (input.isEmpty() || !isAlmanac(almanac) || enchantmentLevel == currentLevel || (!player.getAbilities().instabuild && player.experienceLevel < cost)) return false;
        int enchantmentId = this.getEnchantmentId(id);
        // The checks above decide the return value even where access does nothing.
        this.access.execute((level, pos) -> {
            Holder<Enchantment> enchantment = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).asHolderIdMap().byId(enchantmentId);
            // A registry id that no longer resolves simply leaves the item untouched.
            if (enchantment == null) return;
            ItemStack enchanted = input.copy();
            // Setting the level replaces any existing level for that enchantment, so this both
            // upgrades and downgrades.
            EnchantmentHelper.updateEnchantments(enchanted, values -> values.set(enchantment, enchantmentLevel));
            this.inputs.setItem(0, enchanted);
            if (!player.getAbilities().instabuild && cost > 0) player.giveExperienceLevels(-cost);
            level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 0.85F);
            this.broadcastChanges();
        });
        return true;
    }

    private boolean changeLevel(int option, int direction) {
        if (option < 0 || option >= MAX_OPTIONS || this.getEnchantmentId(option) < 0) return false;
        // The level is clamped to the range 1 to max, so with max 10 a raise from 10 stays 10 and
        // a lower from 1 stays 1.
        int next = Math.max(1, Math.min(this.getMaximumLevel(option), this.getEnchantmentLevel(option) + direction));
        this.choices.set(option * STRIDE + 1, next);
        boolean grand = this.inputs.getItem(1).is(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get());
        // The almanac type is re-read from slot 1, and the cost is measured from the item's
        // current level, not from the previous selection.
        this.choices.set(option * STRIDE + 3, calculateXpCost(grand, this.getCurrentLevel(option), next));
        this.broadcastChanges();
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the block at the access position is the almanac
        // enchanting table.
        return AbstractContainerMenu.stillValid(this.access, player, VanillaPlusPlusMod.ALMANAC_ENCHANTING_TABLE.get());
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns both input items to the player on close, which happens only where access is a
        // real position.
        this.access.execute((level, pos) -> this.clearContainer(player, this.inputs));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();
        // Moving from an input goes to the player slots, filling from the end of the range first.
        if (index < 2) {
            if (!this.moveItemStackTo(stack, 2, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (isAlmanac(stack)) {
            if (!this.moveItemStackTo(stack, 1, 2, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack leaves its source slot emptied; a partial move just marks it
        // changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        slot.onTake(player, stack);
        return result;
    }
}
