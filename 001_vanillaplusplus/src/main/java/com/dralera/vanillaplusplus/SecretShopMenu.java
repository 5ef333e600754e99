/*
 * Drives a villager-linked shop screen where items are bought with amethyst shards. The shop type
 * picks one of eight fixed product lists, shown six at a time, and a synced page value picks which
 * six. The client sends button ids to clickMenuButton, which either turns the page or takes the
 * price in shards (free in creative) and hands over a copy of the product. While the menu is open,
 * the linked villager is pinned as trading with the player, kept still and turned to face them.
 * stillValid fails once the villager is gone, dead or more than eight blocks away, and removed
 * releases the villager.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;

public class SecretShopMenu extends AbstractContainerMenu {
    /**
     * Squared reach limit: 64 means 8 blocks, compared against distanceToSqr so no square root is
     * needed.
     */
    private static final double MAX_USE_DISTANCE_SQR = 64.0D;

    private final Inventory inventory;
    /**
     * Selects the list in allProducts. Values 1 to 7 pick specific lists; any other value,
     * including 0 from the two-argument constructor, falls to the default list.
     */
    private final int shopType;
    /**
     * Entity id of the linked villager, looked up in the player's level on each use. -1 means no
     * villager, and then stillValid returns false.
     */
    private final int villagerId;
    /**
     * Current page index, shown six products per page.
     */
    private final DataSlot page;

    public record Product(ItemStack result, int price) {
    }

    public SecretShopMenu(int containerId, Inventory inventory) {
        // Uses shop type 0 and no villager. Because villagerId is -1, stillValid rejects this menu
        // and every button click fails.
        this(containerId, inventory, 0, -1);
    }

    public SecretShopMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        // Reads the shop type first, then the villager id, both as varints. The writer must send
        // them in the same order.
        this(containerId, inventory, buf.readVarInt(), buf.readVarInt());
    }

    public SecretShopMenu(int containerId, Inventory inventory, int shopType, int villagerId) {
        super(VanillaPlusPlusMod.SECRET_SHOP_MENU.get(), containerId);
        this.inventory = inventory;
        this.shopType = shopType;
        this.villagerId = villagerId;
        this.page = DataSlot.standalone();
        // Registering the slot syncs the server's page value to the client screen, which reads
        // page() and products().
        addDataSlot(page);

        // Menu slots 0 to 26 map to inventory indices 9 to 35, the main grid, 18 pixels apart
        // starting at x 44, y 176. quickMoveStack relies on this order.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 44 + col * 18, 176 + row * 18));
            }
        }
        // Menu slots 27 to 35 map to inventory indices 0 to 8, the hotbar, on one row at y 234.
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 44 + col * 18, 234));
        }
        keepVillagerTrading(inventory.player);
    }

    private void keepVillagerTrading(Player player) {
        // Client-side menus and menus with no villager skip this, so only the server steers the
        // villager.
        if (player.level().isClientSide() || villagerId < 0) {
            return;
        }

        // If the id names no entity, a non-villager or a dead villager, nothing happens.
        if (player.level().getEntity(villagerId) instanceof Villager villager && villager.isAlive()) {
            villager.setTradingPlayer(player);
            villager.getNavigation().stop();
            villager.getLookControl().setLookAt(player, 30.0F, 30.0F);
        }
    }

    /**
     * Slices the full list by page. The start is page times 6, clamped to the list size, and the
     * slice ends six later or at the end of the list. Example: 13 products on page 2 start at 12
     * and give a one-item slice. A page past the end gives an empty list, and a negative page
     * reads as page 0.
     */
    public List<Product> products() {
        List<Product> all = allProducts();
        int from = Math.min(Math.max(0, page.get()) * 6, all.size());
        return all.subList(from, Math.min(from + 6, all.size()));
    }

    public int page() {
        return page.get();
    }

    public int pageCount() {
        // Ceiling division by six with a floor of one page. For example, 12 products give (12 + 5)
        // / 6 = 2 pages and 13 products give 3.
        return Math.max(1, (allProducts().size() + 5) / 6);
    }

    /**
     * Builds fresh stacks on every call, so products() and pageCount() each rebuild the list.
     * Prices are in amethyst shards, and quantities come from the stack counts.
     */
    private List<Product> allProducts() {
        return switch (shopType) {
            // Type 1 builds enchanted books, which need registry lookups, so it has its own
            // method.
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
     * Looks up enchantments in the player's registry access. registryOrThrow and getHolderOrThrow
     * throw if the registry or an enchantment key is missing.
     */
    private List<Product> librarianProducts() {
        var registry = inventory.player.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        return List.of(
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.EFFICIENCY), 7)), 96),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.SHARPNESS), 7)), 104),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.FORTUNE), 5)), 128),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.LOOTING), 5)), 128),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.PROTECTION), 6)), 112),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.MENDING), 1)), 80),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.UNBREAKING), 5)), 96),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.POWER), 7)), 104),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.RESPIRATION), 5)), 88),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.FEATHER_FALLING), 6)), 96),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.SILK_TOUCH), 1)), 72),
            new Product(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(registry.getHolderOrThrow(Enchantments.INFINITY), 1)), 80)
        );
    }

    private static Product product(Item item, int price) {
        return new Product(new ItemStack(item), price);
    }

    private static Product tippedArrow(int count, int price) {
        // Sets the potion contents data component to strong poison, so the arrows carry that
        // effect.
        ItemStack arrow = new ItemStack(Items.TIPPED_ARROW, count);
        arrow.set(DataComponents.POTION_CONTENTS,
            new PotionContents(Potions.STRONG_POISON));
        return new Product(arrow, price);
    }

    // Ids 100 and 101 turn the page; lower ids buy the product at that position on the current page.
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Every click, including page turns, first rechecks the villager link and the distance.
        if (!stillValid(player)) {
            return false;
        }
        if (id == 100) {
            // Clamped at 0. broadcastChanges pushes the new page value to the client right away.
            page.set(Math.max(0, page.get() - 1));
            broadcastChanges();
            return true;
        }
        if (id == 101) {
            // Clamped at pageCount() - 1, so a one-page shop stays on page 0.
            page.set(Math.min(pageCount() - 1, page.get() + 1));
            broadcastChanges();
            return true;
        }
        // The id indexes the current page's slice, not the full list. For example, id 0 on page 1
        // buys the seventh product.
        List<Product> visible = products();
        if (id < 0 || id >= visible.size()) {
            return false;
        }
        Product product = visible.get(id);

        if (!player.getAbilities().instabuild) {
            // With a maximum of 0, this call only counts amethyst shards across the inventory and
            // the crafting slots and removes nothing. The total is needed before any shard is
            // taken.
            int available = player.getInventory().clearOrCountMatchingItems(
                stack -> stack.is(Items.AMETHYST_SHARD), 0, player.inventoryMenu.getCraftSlots());
            if (available < product.price()) {
                return false;
            }
            // Removes exactly the price. It runs only after the count showed enough shards, so no
            // partial payment is ever taken.
            player.getInventory().clearOrCountMatchingItems(
                stack -> stack.is(Items.AMETHYST_SHARD), product.price(), player.inventoryMenu.getCraftSlots());
        }

        // The copy keeps the inventory insert from changing the product's own stack.
        ItemStack result = product.result().copy();
        // If the inventory cannot take the stack, it is dropped at the player's position.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        // A null player argument makes the chime audible to everyone nearby, the buyer included.
        player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.PLAYERS, 0.8F, 1.15F);
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        if (villagerId < 0) {
            return false;
        }
        // The menu is valid only while the entity is a living villager within 8 blocks. Exactly 8
        // blocks still passes, because the test is not-greater-than.
        if (player.level().getEntity(villagerId) instanceof Villager villager
            && villager.isAlive() && !(player.distanceToSqr(villager) > MAX_USE_DISTANCE_SQR)) {
            // This runs each time validity is checked, so on the server it reclaims a villager
            // that another player took and keeps it still and facing the buyer.
            if (!player.level().isClientSide()) {
                if (villager.getTradingPlayer() != player) {
                    villager.setTradingPlayer(player);
                }
                villager.getNavigation().stop();
                villager.getLookControl().setLookAt(player, 30.0F, 30.0F);
            }
            return true;
        }
        return false;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Releases the villager only if it still names this player, so closing does not clear a
        // trade another player has taken.
        if (!player.level().isClientSide() && villagerId >= 0) {
            if (player.level().getEntity(villagerId) instanceof Villager villager
                && villager.getTradingPlayer() == player) {
                villager.setTradingPlayer(null);
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Indices are menu slots from the constructor: 0 to 26 are the main grid and 27 to 35 the
        // hotbar.
        int hotbarStart = 27;
        int hotbarEnd = 36;
        // Main-grid stacks move to the hotbar and hotbar stacks move to the main grid. If nothing
        // moved, returning empty ends the shift-click.
        if (index < hotbarStart) {
            if (!moveItemStackTo(stack, hotbarStart, hotbarEnd, false)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, hotbarStart, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied slot is cleared explicitly. A partly moved stack is marked changed so its new
        // count is saved and synced.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
