/*
 * Runs a villager shop menu on both server and client that sells fixed item lists for amethyst
 * shards, six rows per page. The shop type picks one of eight product lists, rebuilt on every
 * call. The villager entity id ties the menu to a living villager that the player must stay near.
 * The current page is held in a data slot so the server's value reaches the client screen, which
 * calls products(), page() and pageCount() to draw its rows. Purchases and page turns arrive as
 * button ids in clickMenuButton, and the player's 36 inventory slots are added so stacks can be
 * shift-moved between the main grid and the hotbar.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;

public class SecretShopMenu extends AbstractContainerMenu {
    /**
     * Rows per page; products() and pageCount() both slice by this, and the screen builds the same
     * six button rows.
     */
    private static final int MAX_VISIBLE_ROWS = 6;
    private static final int SLOT_SIZE = 18;
    /**
     * Compared against a squared distance, so the player may stand up to 8 blocks from the
     * villager before stillValid fails.
     */
    private static final double MAX_USE_DISTANCE_SQR = 64.0;

    private final Inventory inventory;
    /**
     * Selects the list in allProducts: 1 to 7 pick specific lists, and any other value gets the
     * default list.
     */
    private final int shopType;
    /**
     * Entity id of the villager; -1 means none, which makes stillValid return false and skips all
     * villager handling.
     */
    private final int villagerId;
    /**
     * Zero-based page index, registered as a data slot so page turns made on the server are synced
     * to the client.
     */
    private final DataSlot page;

    /**
     * One shop row: the stack handed over, including its count, and the number of amethyst shards
     * it costs.
     */
    public record Product(ItemStack result, int price) {}

    /**
     * Uses shop type 0, which falls to the default list, and no villager.
     */
    public SecretShopMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, 0, -1);
    }

    /**
     * Reads shop type first and villager id second, so the sender must write the two var-ints in
     * that same order.
     */
    public SecretShopMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readVarInt(), extraData.readVarInt());
    }

    public SecretShopMenu(int containerId, Inventory inventory, int shopType, int villagerId) {
        super(VanillaPlusPlusMod.SECRET_SHOP_MENU.get(), containerId);
        this.inventory = inventory;
        this.shopType = shopType;
        this.villagerId = villagerId;
        this.page = DataSlot.standalone();
        addDataSlot(page);

        // Main inventory: inventory indexes 9 to 35 become menu slots 0 to 26, in three rows of
        // 18-pixel cells starting at 44,176.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 44 + column * SLOT_SIZE, 176 + row * SLOT_SIZE));
            }
        }
        // Hotbar: inventory indexes 0 to 8 become menu slots 27 to 35, in one row at y 234.
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 44 + column * SLOT_SIZE, 234));
        }
        // Bind the villager to this player while the shop is open.
        keepVillagerTrading(inventory.player);
    }

    /**
     * On the server only, claims a living villager for this player, halts its pathing and turns
     * its head toward the player; on the client, or with no villager id, it does nothing.
     */
    private void keepVillagerTrading(Player player) {
        if (player.level().isClientSide() || villagerId < 0) {
            return;
        }
        Entity entity = player.level().getEntity(villagerId);
        if (entity instanceof Villager villager && villager.isAlive()) {
            villager.setTradingPlayer(player);
            villager.getNavigation().stop();
            villager.getLookControl().setLookAt(player, 30.0F, 30.0F);
        }
    }

    /**
     * Returns the current page's slice of the full list. Negative pages count as 0 and both ends
     * are clamped to the list size, so a page past the end yields an empty list instead of
     * throwing. For 13 products on page 2: from = min(12, 13) = 12 and to = min(18, 13) = 13,
     * which gives one row.
     */
    public List<Product> products() {
        List<Product> allProducts = allProducts();
        int from = Math.min(Math.max(0, page.get()) * MAX_VISIBLE_ROWS, allProducts.size());
        int to = Math.min(from + MAX_VISIBLE_ROWS, allProducts.size());
        return allProducts.subList(from, to);
    }

    public int page() {
        return page.get();
    }

    /**
     * Ceiling of the product count divided by six, with a minimum of 1: 12 products give (12 + 5)
     * / 6 = 2 pages, and 13 give 3.
     */
    public int pageCount() {
        return Math.max(1, (allProducts().size() + MAX_VISIBLE_ROWS - 1) / MAX_VISIBLE_ROWS);
    }

    /**
     * Each call builds fresh stacks, so the screen and clickMenuButton each get their own list.
     */
    private List<Product> allProducts() {
        return switch (shopType) {
            case 1 -> librarianProducts();
            case 2 -> List.of(
                    product(Items.DIAMOND_HELMET, 48),
                    product(Items.DIAMOND_CHESTPLATE, 80),
                    product(Items.DIAMOND_LEGGINGS, 72),
                    product(Items.DIAMOND_BOOTS, 44),
                    product(Items.NETHERITE_INGOT, 96),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_CHESTPLATE.get()), 160),
                    product(Items.TURTLE_HELMET, 56),
                    product(Items.SHIELD, 28),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_SHIELD.get()), 104),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_HELMET.get()), 128),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_LEGGINGS.get()), 144),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_BOOTS.get()), 112)
            );
            case 3 -> List.of(
                    product(Items.DIAMOND_SWORD, 56),
                    product(Items.DIAMOND_AXE, 52),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_SWORD.get()), 88),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_SWORD.get()), 160),
                    product(Items.TRIDENT, 128),
                    product(Items.MACE, 192),
                    product(Items.BOW, 24),
                    product(Items.CROSSBOW, 38),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_BOW.get()), 112),
                    product(Items.NETHERITE_SWORD, 144),
                    product(Items.NETHERITE_AXE, 152),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get(), 32), 64)
            );
            case 4 -> List.of(
                    product(Items.DIAMOND_PICKAXE, 52),
                    product(Items.DIAMOND_AXE, 48),
                    product(Items.DIAMOND_SHOVEL, 36),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_PICKAXE.get()), 92),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_PICKAXE.get()), 160),
                    product(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 128),
                    product(Items.NETHERITE_PICKAXE, 160),
                    product(Items.NETHERITE_SHOVEL, 128),
                    product(Items.NETHERITE_HOE, 120),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_AXE.get()), 152),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_SHOVEL.get()), 120),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_SOVEREIGN_HOE.get()), 112)
            );
            case 5 -> List.of(
                    new Product(new ItemStack(Items.EXPERIENCE_BOTTLE, 32), 24),
                    new Product(new ItemStack(Items.ENDER_PEARL, 8), 28),
                    new Product(new ItemStack(Items.BLAZE_ROD, 8), 36),
                    product(Items.TOTEM_OF_UNDYING, 112),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_CORE_SHARD.get(), 2), 72),
                    new Product(new ItemStack(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get()), 192),
                    new Product(new ItemStack(Items.GLOWSTONE_DUST, 32), 20),
                    new Product(new ItemStack(Items.REDSTONE, 64), 22),
                    new Product(new ItemStack(Items.LAPIS_LAZULI, 64), 24),
                    new Product(new ItemStack(Items.ENDER_EYE, 8), 44),
                    product(Items.DRAGON_BREATH, 56),
                    product(Items.ECHO_SHARD, 96),
                    product(Items.NETHER_STAR, 192)
            );
            case 6 -> List.of(
                    new Product(new ItemStack(Items.GOLDEN_CARROT, 32), 18),
                    new Product(new ItemStack(Items.GOLDEN_APPLE, 8), 40),
                    product(Items.ENCHANTED_GOLDEN_APPLE, 128),
                    new Product(new ItemStack(Items.COOKED_BEEF, 64), 24),
                    new Product(new ItemStack(Items.HONEY_BOTTLE, 16), 18),
                    new Product(new ItemStack(Items.SUSPICIOUS_STEW, 4), 20),
                    new Product(new ItemStack(Items.GOLDEN_CARROT, 64), 32),
                    new Product(new ItemStack(Items.COOKED_PORKCHOP, 64), 24),
                    new Product(new ItemStack(Items.CAKE, 4), 18),
                    new Product(new ItemStack(Items.PUMPKIN_PIE, 32), 16),
                    new Product(new ItemStack(Items.RABBIT_STEW, 8), 22),
                    new Product(new ItemStack(Items.GOLDEN_APPLE, 16), 72)
            );
            case 7 -> List.of(
                    new Product(new ItemStack(Items.ARROW, 64), 12),
                    new Product(new ItemStack(Items.SPECTRAL_ARROW, 32), 28),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get(), 32), 64),
                    product(Items.BOW, 20),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_BOW.get()), 112),
                    product(Items.CROSSBOW, 36),
                    tippedArrow(16, 32),
                    new Product(new ItemStack(Items.FIREWORK_ROCKET, 64), 28),
                    new Product(new ItemStack(Items.FEATHER, 64), 14),
                    new Product(new ItemStack(Items.FLINT, 64), 14),
                    product(Items.TRIDENT, 128),
                    new Product(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get(), 64), 120)
            );
            // Default list, used for shop type 0 and for any value outside 1 to 7.
            default -> List.of(
                    new Product(new ItemStack(Items.EMERALD, 8), 10),
                    new Product(new ItemStack(Items.DIAMOND, 3), 24),
                    product(Items.ENCHANTED_GOLDEN_APPLE, 128),
                    product(Items.TOTEM_OF_UNDYING, 112),
                    new Product(new ItemStack(VanillaPlusPlusMod.BONE_CORE_SHARD.get()), 48),
                    new Product(new ItemStack(VanillaPlusPlusMod.SIMPLE_ALMANAC.get()), 32),
                    new Product(new ItemStack(Items.EMERALD, 32), 36),
                    new Product(new ItemStack(Items.DIAMOND, 8), 60),
                    product(Items.NETHERITE_INGOT, 96),
                    new Product(new ItemStack(Items.EXPERIENCE_BOTTLE, 64), 44),
                    product(Items.ELYTRA, 192),
                    new Product(new ItemStack(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get()), 192)
            );
        };
    }

    /**
     * Builds enchanted books from holders looked up in the player's enchantment registry;
     * getHolderOrThrow throws if a key is absent from that registry.
     */
    private List<Product> librarianProducts() {
        Registry<Enchantment> enchantments = inventory.player.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        return List.of(
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.EFFICIENCY), 7)), 96),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.SHARPNESS), 7)), 104),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.FORTUNE), 5)), 128),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.LOOTING), 5)), 128),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.PROTECTION), 6)), 112),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.MENDING), 1)), 80),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.UNBREAKING), 5)), 96),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.POWER), 7)), 104),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.RESPIRATION), 5)), 88),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.FEATHER_FALLING), 6)), 96),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.SILK_TOUCH), 1)), 72),
                new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(enchantments.getHolderOrThrow(Enchantments.INFINITY), 1)), 80)
        );
    }

    /**
     * Shorthand for a single-item stack at the given price.
     */
    private static Product product(Item item, int price) {
        return new Product(new ItemStack(item), price);
    }

    /**
     * Tipped arrows carrying the strong poison potion, with count arrows per purchase.
     */
    private static Product tippedArrow(int count, int price) {
        ItemStack arrows = new ItemStack(Items.TIPPED_ARROW, count);
        arrows.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.STRONG_POISON));
        return new Product(arrows, price);
    }

    /**
     * Handles all shop buttons: 100 and 101 turn the page, and any other id is a row index within
     * the current page. Returns false, changing nothing, when the menu is no longer valid, the row
     * is empty or the player cannot pay.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!stillValid(player)) {
            return false;
        }
        if (id == 100) {
            // Clamped at 0; broadcastChanges pushes the new page value to the client right away.
            page.set(Math.max(0, page.get() - 1));
            broadcastChanges();
            return true;
        }
        if (id == 101) {
            // Clamped to the last page: with 2 pages, page 1 stays at 1.
            page.set(Math.min(pageCount() - 1, page.get() + 1));
            broadcastChanges();
            return true;
        }

        // Row ids are relative to the current page, so the same id buys a different product on
        // another page.
        List<Product> products = products();
        if (id < 0 || id >= products.size()) {
            return false;
        }

        Product product = products.get(id);
        // Players with instant build, as in creative mode, receive items without paying.
        if (!player.getAbilities().instabuild) {
            // With a count of 0 this call only counts matching shards across the inventory and the
            // crafting grid, removing none.
            int found = player.getInventory().clearOrCountMatchingItems(stack -> stack.is(Items.AMETHYST_SHARD), 0, player.inventoryMenu.getCraftSlots());
            if (found < product.price()) {
                return false;
            }
            // The second pass removes exactly the price, which the count above has shown is
            // available.
            player.getInventory().clearOrCountMatchingItems(stack -> stack.is(Items.AMETHYST_SHARD), product.price(), player.inventoryMenu.getCraftSlots());
        }

        // Copied so the stack given away is separate from the one in the product list.
        ItemStack purchased = product.result().copy();
        // When add fails, whatever remains in purchased is dropped at the player in pieces no
        // larger than the max stack size; split shrinks purchased, so the loop ends once it is
        // empty.
        if (!player.getInventory().add(purchased)) {
            while (!purchased.isEmpty()) {
                player.drop(purchased.split(purchased.getMaxStackSize()), false);
            }
        }
        // Passing null as the player makes the chime audible to everyone nearby, the buyer
        // included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 1.15F);
        return true;
    }

    /**
     * Called repeatedly while the menu is open. Besides checking that the villager is alive and
     * within 8 blocks, on the server it keeps reclaiming and freezing the villager.
     */
    @Override
    public boolean stillValid(Player player) {
        if (villagerId < 0) {
            return false;
        }
        Entity entity = player.level().getEntity(villagerId);
        if (!(entity instanceof Villager villager) || !villager.isAlive() || player.distanceToSqr(villager) > MAX_USE_DISTANCE_SQR) {
            return false;
        }

        // Keep the villager still and facing the player while the menu is open.
        if (!player.level().isClientSide()) {
            // Takes the villager only if nobody holds it, so another player's claim is not
            // overwritten.
            if (villager.getTradingPlayer() == null) {
                villager.setTradingPlayer(player);
            }
            villager.getNavigation().stop();
            villager.getLookControl().setLookAt(player, 30.0F, 30.0F);
        }
        return true;
    }

    /**
     * On the server, releases the villager when the menu closes, but only if this player still
     * holds it.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (player.level().isClientSide() || villagerId < 0) {
            return;
        }
        Entity entity = player.level().getEntity(villagerId);
        if (entity instanceof Villager villager && villager.getTradingPlayer() == player) {
            villager.setTradingPlayer(null);
        }
    }

    /**
     * Shift-click moves stacks between menu slots 0 to 26 (the main grid) and 27 to 35 (the
     * hotbar). Returns a copy of the stack as it was before moving, or EMPTY when nothing moved.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Guards against indexes outside the 36 slots.
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Menu index where the hotbar starts; hotbar slots end at index 36.
        int inventoryEnd = 27;
        if (index < inventoryEnd) {
            if (!moveItemStackTo(original, inventoryEnd, inventoryEnd + 9, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, 0, inventoryEnd, false)) {
            return ItemStack.EMPTY;
        }

        // Clears the slot when the whole stack moved; otherwise marks it changed so the remainder
        // is synced.
        if (original.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }
}
