package com.dralera.vanillaplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Blocks, menus and payloads, each run from its start on the shared started game. */
class BlockJobsTest {
    static final int X = 20_000;
    final StandInGame game = StandInGame.shared();
    final ServerPlayer player = game.player;
    final ServerLevel overworld = game.server.overworld();

    final List<ResourceKey<Level>> placedIn = new ArrayList<>();
    final List<BlockPos> placed = new ArrayList<>();

    @AfterEach
    void cleanUp() {
        for (int i = 0; i < placed.size(); i++) {
            game.server.getLevel(placedIn.get(i)).setBlock(placed.get(i), Blocks.AIR.defaultBlockState(), 3);
        }
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
        Minecraft.getInstance().setScreen(null);
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.experienceLevel = 0;
        player.teleportTo(overworld, 0.5, 64, 0.5, 0, 0);
        player.resetFallDistance();
        for (ServerLevel level : game.server.getAllLevels()) {
            for (Entity e : level.getEntitiesOfClass(Entity.class, new AABB(X - 64, -128, -64, X + 64, 320, 256), e -> !(e instanceof ServerPlayer))) {
                e.discard();
            }
        }
        game.tick(1);
    }

    /** Places the block at (X, y, z) (y 64: on the overworld's and the Nether's floor) and puts the player 2 blocks south of it. */
    BlockPos place(ServerLevel level, int z, Block block) {
        return place(level, 64, z, block);
    }

    BlockPos place(ServerLevel level, int y, int z, Block block) {
        BlockPos pos = new BlockPos(X, y, z);
        level.setBlock(pos, block.defaultBlockState(), 3);
        placedIn.add(level.dimension());
        placed.add(pos);
        player.teleportTo(level, X + 0.5, y, z + 2.5, 180, 0);
        game.tick(1);
        return pos;
    }

    /** A right click on the block with the main hand, as the server handles it. */
    void use(BlockPos pos) {
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
    }

    /** Clicks a menu slot with the given stack carried (placing it), as the server handles the click. */
    static void put(AbstractContainerMenu menu, int slot, ItemStack stack, ServerPlayer player) {
        menu.setCarried(stack);
        menu.clicked(slot, 0, ClickType.PICKUP, player);
    }

    static ItemStack stack(ItemLike item, int count) {
        return new ItemStack(item, count);
    }

    List<ItemEntity> drops(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2), e -> true);
    }

    /** How many of the item lie around pos or were already picked up by the player beside it. */
    int gathered(ServerLevel level, BlockPos pos, Item item) {
        return count(item) + drops(level, pos).stream().mapToInt(e -> e.getItem().is(item) ? e.getItem().getCount() : 0).sum();
    }

    int count(Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            n += player.getInventory().getItem(i).is(item) ? player.getInventory().getItem(i).getCount() : 0;
        }
        return n;
    }

    String lastMessage() {
        var packets = player.connection.sentPackets();
        for (int i = packets.size() - 1; i >= 0; i--) {
            if (packets.get(i) instanceof ClientboundSystemChatPacket chat) {
                return chat.content().getString();
            }
        }
        return "";
    }

    // ---- Dragon Forge ----

    @Test
    void dragonForgeCraftsItsFourRecipes() {
        BlockPos pos = place(overworld, 0, VanillaPlusPlusMod.DRAGON_FORGE.get());
        use(pos);
        DragonForgeMenu menu = assertInstanceOf(DragonForgeMenu.class, player.containerMenu);
        assertInstanceOf(DragonForgeScreen.class, Minecraft.getInstance().screen);
        ItemLike heart = VanillaPlusPlusMod.DRAGON_HEART.get(), core = VanillaPlusPlusMod.PRESERVATION_CORE.get();
        ItemLike[][] grids = {
                {Items.ECHO_SHARD, Items.NETHER_STAR, Items.ECHO_SHARD, Items.DRAGON_HEAD, heart, Items.ENCHANTED_GOLDEN_APPLE, Items.ECHO_SHARD, Items.NETHER_STAR, Items.ECHO_SHARD},
                {Items.NETHER_STAR, Items.NETHERITE_INGOT, Items.NETHER_STAR, Items.NETHERITE_INGOT, core, Items.NETHERITE_INGOT, Items.NETHER_STAR, Items.NETHERITE_INGOT, Items.NETHER_STAR},
                {Items.DIAMOND_BLOCK, Items.NETHER_STAR, Items.DIAMOND_BLOCK, Items.ECHO_SHARD, heart, Items.ECHO_SHARD, Items.DIAMOND_BLOCK, Items.NETHER_STAR, Items.DIAMOND_BLOCK},
                {Items.PURPUR_BLOCK, Items.OBSIDIAN, Items.PURPUR_BLOCK, Items.OBSIDIAN, Items.BLAST_FURNACE, Items.OBSIDIAN, Items.PURPUR_BLOCK, Items.OBSIDIAN, Items.PURPUR_BLOCK}};
        Item[] results = {core.asItem(), VanillaPlusPlusMod.PRESERVATION_TOTEM.get(), VanillaPlusPlusMod.DRAGON_SOUL.get(), VanillaPlusPlusMod.DRAGON_FURNACE_ITEM.get()};
        for (int r = 0; r < grids.length; r++) {
            boolean single = false;
            for (int i = 0; i < 9; i++) {
                put(menu, 1 + i, stack(grids[r][i], 2), player);
                single |= menu.getSlot(1 + i).getItem().getCount() == 1;
            }
            assertTrue(menu.getSlot(0).getItem().is(results[r]), "recipe " + r);
            menu.clicked(0, 0, ClickType.PICKUP, player);
            assertTrue(menu.getCarried().is(results[r]));
            menu.setCarried(ItemStack.EMPTY);
            for (int i = 0; i < 9; i++) {
                assertEquals(new ItemStack(grids[r][i]).getMaxStackSize() == 1 ? 0 : 1, menu.getSlot(1 + i).getItem().getCount(), "recipe " + r + " slot " + i);
            }
            // one of each input is left, so the result is there again, except where a single (unstackable) input was used up
            assertEquals(single, menu.getSlot(0).getItem().isEmpty());
            for (int i = 0; i < 9; i++) {
                menu.getSlot(1 + i).set(ItemStack.EMPTY);
            }
        }
    }

    @Test
    void dragonForgeRefusesWrongGridAndHandsInputsBack() {
        BlockPos pos = place(overworld, 0, VanillaPlusPlusMod.DRAGON_FORGE.get());
        use(pos);
        DragonForgeMenu menu = assertInstanceOf(DragonForgeMenu.class, player.containerMenu);
        ItemLike[] grid = {Items.PURPUR_BLOCK, Items.OBSIDIAN, Items.PURPUR_BLOCK, Items.OBSIDIAN, Items.OBSIDIAN, Items.BLAST_FURNACE, Items.PURPUR_BLOCK, Items.OBSIDIAN, Items.PURPUR_BLOCK};
        for (int i = 0; i < 9; i++) {
            put(menu, 1 + i, stack(grid[i], 1), player);
        }
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        menu.clicked(0, 0, ClickType.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        Minecraft.getInstance().player.closeContainer();
        assertEquals(player.inventoryMenu, player.containerMenu);
        assertEquals(4, count(Items.PURPUR_BLOCK));
        assertEquals(4, count(Items.OBSIDIAN));
        assertEquals(1, count(Items.BLAST_FURNACE));
    }

    // ---- Dragon Furnace ----

    @Test
    void dragonFurnaceSmeltsRawAbyssiteAndDropsItsContents() {
        BlockPos pos = place(overworld, 16, VanillaPlusPlusMod.DRAGON_FURNACE.get());
        use(pos);
        DragonFurnaceMenu menu = assertInstanceOf(DragonFurnaceMenu.class, player.containerMenu);
        put(menu, 0, stack(VanillaPlusPlusMod.RAW_ABYSSITE.get(), 2), player);
        put(menu, 1, stack(Items.COAL, 2), player);
        game.tick(DragonFurnaceBlockEntity.COOK_TIME - 1);
        assertTrue(menu.isLit() && overworld.getBlockState(pos).getValue(AbstractFurnaceBlock.LIT));
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        game.tick(1);
        assertTrue(menu.getSlot(2).getItem().is(VanillaPlusPlusMod.ABYSSITE_INGOT.get()));
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        assertEquals(1, menu.getSlot(1).getItem().getCount());

        player.closeContainer();
        player.gameMode.destroyBlock(pos);
        assertTrue(overworld.getBlockState(pos).isAir());
        int raw = 0, ingots = 0, coal = 0;
        for (ItemEntity drop : drops(overworld, pos)) {
            ItemStack item = drop.getItem();
            raw += item.is(VanillaPlusPlusMod.RAW_ABYSSITE.get()) ? item.getCount() : 0;
            ingots += item.is(VanillaPlusPlusMod.ABYSSITE_INGOT.get()) ? item.getCount() : 0;
            coal += item.is(Items.COAL) ? item.getCount() : 0;
        }
        assertEquals(List.of(1, 1, 1), List.of(raw, ingots, coal));
    }

    @Test
    void dragonFurnaceNeedsFuelAndRawAbyssite() {
        BlockPos pos = place(overworld, 16, VanillaPlusPlusMod.DRAGON_FURNACE.get());
        use(pos);
        DragonFurnaceMenu menu = assertInstanceOf(DragonFurnaceMenu.class, player.containerMenu);
        put(menu, 0, stack(VanillaPlusPlusMod.RAW_ABYSSITE.get(), 1), player);
        game.tick(5);
        assertFalse(menu.isLit());
        assertEquals(0, menu.getBurnProgress(24));
        // another input burns no fuel and cooks nothing
        menu.clicked(0, 0, ClickType.PICKUP, player);
        menu.setCarried(ItemStack.EMPTY);
        put(menu, 0, stack(Items.RAW_IRON, 1), player);
        put(menu, 1, stack(Items.COAL, 1), player);
        game.tick(5);
        assertFalse(menu.isLit());
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        assertTrue(menu.getSlot(2).getItem().isEmpty());
    }

    // ---- Almanac Enchanting Table ----

    Holder<Enchantment> enchantment(ResourceKey<Enchantment> key) {
        return game.registryAccess.registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(key);
    }

    /** The option index showing this enchantment, or -1. */
    int option(AlmanacMenu menu, ResourceKey<Enchantment> key) {
        var ids = game.registryAccess.registryOrThrow(Registries.ENCHANTMENT).asHolderIdMap();
        for (int i = 0; i < menu.getOptionCount(); i++) {
            if (ids.byId(menu.getEnchantmentId(i)).is(key)) {
                return i;
            }
        }
        return -1;
    }

    void click(AbstractContainerMenu menu, int button) {
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, button);
    }

    @Test
    void almanacTableEnchantsForLevels() {
        BlockPos pos = place(overworld, 32, VanillaPlusPlusMod.ALMANAC_ENCHANTING_TABLE.get());
        use(pos);
        AlmanacMenu menu = assertInstanceOf(AlmanacMenu.class, player.containerMenu);
        put(menu, 0, stack(Items.DIAMOND_PICKAXE, 1), player);
        put(menu, 1, stack(VanillaPlusPlusMod.SIMPLE_ALMANAC.get(), 1), player);
        // a pickaxe may take the digging enchantments (and the mod's auto smelt), not a sword's
        assertEquals(5, menu.getOptionCount());
        for (var key : List.of(Enchantments.EFFICIENCY, Enchantments.SILK_TOUCH, Enchantments.UNBREAKING, Enchantments.FORTUNE, VanillaPlusPlusMod.AUTO_SMELT_ENCHANTMENT)) {
            assertTrue(option(menu, key) >= 0, key.toString());
        }
        int efficiency = option(menu, Enchantments.EFFICIENCY);
        assertEquals(List.of(1, 5, 8), List.of(menu.getEnchantmentLevel(efficiency), menu.getMaximumLevel(efficiency), menu.getXpCost(efficiency)));
        // too few levels: refused, nothing changes
        player.experienceLevel = 7;
        click(menu, efficiency);
        assertEquals(0, EnchantmentHelper.getItemEnchantmentLevel(enchantment(Enchantments.EFFICIENCY), menu.getSlot(0).getItem()));
        assertEquals(7, player.experienceLevel);
        player.experienceLevel = 30;
        click(menu, 200 + efficiency);
        click(menu, 200 + efficiency);
        assertEquals(10, menu.getXpCost(efficiency));
        click(menu, efficiency);
        assertEquals(3, EnchantmentHelper.getItemEnchantmentLevel(enchantment(Enchantments.EFFICIENCY), menu.getSlot(0).getItem()));
        assertEquals(20, player.experienceLevel);
        // once it has fortune, silk touch (exclusive with it) is no longer offered
        click(menu, option(menu, Enchantments.FORTUNE));
        assertEquals(-1, option(menu, Enchantments.SILK_TOUCH));

        // the grand almanac lets efficiency go to 10, paying only the levels above the current one
        put(menu, 1, stack(VanillaPlusPlusMod.GRAND_ARCANE_ALMANAC.get(), 1), player);
        menu.setCarried(ItemStack.EMPTY);
        efficiency = option(menu, Enchantments.EFFICIENCY);
        assertEquals(List.of(3, 10), List.of(menu.getCurrentLevel(efficiency), menu.getMaximumLevel(efficiency)));
        assertEquals(1, menu.getMaximumLevel(option(menu, VanillaPlusPlusMod.AUTO_SMELT_ENCHANTMENT)));
        for (int i = 0; i < 9; i++) {
            click(menu, 200 + efficiency);
        }
        assertEquals(List.of(10, 14), List.of(menu.getEnchantmentLevel(efficiency), menu.getXpCost(efficiency)));
        player.experienceLevel = 14;
        click(menu, efficiency);
        assertEquals(10, EnchantmentHelper.getItemEnchantmentLevel(enchantment(Enchantments.EFFICIENCY), menu.getSlot(0).getItem()));
        assertEquals(0, player.experienceLevel);
    }

    // ---- JEI ----

    @Test
    void jeiPluginRegistersForgeAndFurnace() {
        assertEquals(List.of(DragonForgeJeiCategory.TYPE, DragonFurnaceJeiCategory.TYPE),
                game.jei.getCategories().stream().map(c -> (Object) c.getRecipeType()).toList());
        assertEquals(List.of(VanillaPlusPlusMod.PRESERVATION_CORE.get(), VanillaPlusPlusMod.PRESERVATION_TOTEM.get(),
                        VanillaPlusPlusMod.DRAGON_SOUL.get(), VanillaPlusPlusMod.DRAGON_FURNACE_ITEM.get()),
                game.jei.getRecipes(DragonForgeJeiCategory.TYPE).stream().map(r -> r.output().getItem()).toList());
        List<DragonFurnaceJeiRecipe> furnace = game.jei.getRecipes(DragonFurnaceJeiCategory.TYPE);
        assertEquals(1, furnace.size());
        assertTrue(furnace.get(0).input().is(VanillaPlusPlusMod.RAW_ABYSSITE.get()) && furnace.get(0).output().is(VanillaPlusPlusMod.ABYSSITE_INGOT.get()));
        assertTrue(game.jei.getCatalysts(DragonForgeJeiCategory.TYPE).get(0).is(VanillaPlusPlusMod.DRAGON_FORGE.get().asItem()));
        assertTrue(game.jei.getCatalysts(DragonFurnaceJeiCategory.TYPE).get(0).is(VanillaPlusPlusMod.DRAGON_FURNACE_ITEM.get()));
    }

    // ---- Ender Stela ----

    void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Test
    void enderStelaNamesAndTeleportsAcrossDimensions() {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel nether = game.server.getLevel(Level.NETHER);
        BlockPos gate = place(nether, 48, VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get());
        use(gate);
        // unnamed: the screen opens in naming mode
        EnderStelaScreen screen = assertInstanceOf(EnderStelaScreen.class, mc.screen);
        assertTrue(screen.children().stream().anyMatch(w -> w instanceof EditBox));
        send(new SetEnderStelaNamePayload("minecraft:the_nether", gate.asLong(), " Ga\u00a7te\u0007 "));
        EnderPearlBlockEntity gateStela = (EnderPearlBlockEntity) nether.getBlockEntity(gate);
        assertEquals("Gate", gateStela.getWaypointName());

        BlockPos home = place(overworld, 48, VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get());
        use(home);
        send(new SetEnderStelaNamePayload("minecraft:overworld", home.asLong(), "Home"));
        use(home);
        // named: the list of the other stelae, and one click teleports to the Nether's
        Button toGate = (Button) mc.screen.children().stream()
                .filter(w -> w instanceof Button b && b.getMessage().getString().startsWith("Gate")).findFirst().orElseThrow();
        toGate.onPress();
        assertEquals(Level.NETHER, player.level().dimension());
        assertEquals(Vec3.atBottomCenterOf(gate.above()).add(0, 0.05, 0), player.position());
    }

    @Test
    void enderStelaRefusesBadNamesAndBlockedOrMissingTargets() {
        BlockPos a = place(overworld, 56, VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get());
        BlockPos b = place(overworld, 64, VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get());
        EnderPearlBlockEntity stelaB = (EnderPearlBlockEntity) overworld.getBlockEntity(b);
        send(new SetEnderStelaNamePayload("minecraft:overworld", b.asLong(), "   "));
        assertFalse(stelaB.isNamed());
        send(new SetEnderStelaNamePayload("minecraft:overworld", b.asLong(), "B".repeat(30)));
        assertEquals("B".repeat(24), stelaB.getWaypointName());
        send(new SetEnderStelaNamePayload("minecraft:overworld", a.asLong(), "A"));
        assertFalse(((EnderPearlBlockEntity) overworld.getBlockEntity(a)).isNamed(), "named from too far away");

        // from b to a: a is not registered (never named), then blocked above, then gone
        TeleportEnderStelaPayload toA = new TeleportEnderStelaPayload("minecraft:overworld", b.asLong(), "minecraft:overworld", a.asLong());
        Vec3 at = player.position();
        send(toA);
        assertEquals(at, player.position());
        EnderStelaRegistry.get(game.server).register("A", Level.OVERWORLD, a);
        overworld.setBlock(a.above(), Blocks.STONE.defaultBlockState(), 3);
        send(toA);
        assertEquals(at, player.position());
        assertEquals("message.obsidiansurvival.ender_stela.obstructed", lastMessage());
        overworld.setBlock(a.above(), Blocks.AIR.defaultBlockState(), 3);
        overworld.setBlock(a, Blocks.AIR.defaultBlockState(), 3);
        send(toA);
        assertEquals(at, player.position());
        assertEquals(null, EnderStelaRegistry.get(game.server).get(Level.OVERWORLD, a));
    }

    // ---- Secret Shop ----

    @Test
    void secretShopOpensFromTradeScreenAndSells() {
        Villager villager = EntityType.VILLAGER.create(overworld);
        villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.LIBRARIAN));
        villager.moveTo(X + 0.5, 64, 80.5, 0, 0);
        overworld.addFreshEntity(villager);
        MerchantOffers offers = new MerchantOffers();
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), new ItemStack(Items.BOOK), 12, 1, 0.05F));
        villager.setOffers(offers);
        player.teleportTo(overworld, X + 0.5, 64, 82.5, 180, 0);
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertInstanceOf(MerchantMenu.class, player.containerMenu);
        // the amethyst button the client adds to the trade screen sends the payload
        Screen trade = assertInstanceOf(MerchantScreen.class, Minecraft.getInstance().screen);
        trade.children().stream().filter(w -> w instanceof Button).map(w -> (Button) w).findFirst().orElseThrow().onPress();
        SecretShopMenu shop = assertInstanceOf(SecretShopMenu.class, player.containerMenu);
        assertEquals(player, villager.getTradingPlayer());
        // the librarian's shop: enchanted books, six a page
        assertEquals(2, shop.pageCount());
        SecretShopMenu.Product first = shop.products().get(0);
        assertTrue(first.result().is(Items.ENCHANTED_BOOK));
        player.getInventory().add(stack(Items.AMETHYST_SHARD, 64));
        player.getInventory().add(stack(Items.AMETHYST_SHARD, first.price() - 64 + 5));
        click(shop, 0);
        assertEquals(1, count(Items.ENCHANTED_BOOK));
        assertEquals(5, count(Items.AMETHYST_SHARD));
        click(shop, 0);
        assertEquals(1, count(Items.ENCHANTED_BOOK));
        assertEquals(5, count(Items.AMETHYST_SHARD));
        click(shop, 101);
        assertEquals(1, shop.page());
        assertFalse(ItemStack.matches(first.result(), shop.products().get(0).result()));
        click(shop, 101);
        assertEquals(1, shop.page());
        click(shop, 100);
        assertEquals(0, shop.page());
        // four suspicious stews (unstackable) bought with a full inventory drop as four single stews
        for (int i = 0; i < 36; i++) {
            player.getInventory().setItem(i, stack(Items.AMETHYST_SHARD, 64));
        }
        new SecretShopMenu(0, player.getInventory(), 6, villager.getId()).clickMenuButton(player, 5);
        List<ItemEntity> stews = drops(overworld, player.blockPosition());
        assertEquals(4, stews.stream().mapToInt(e -> e.getItem().is(Items.SUSPICIOUS_STEW) ? e.getItem().getCount() : 0).sum());
        assertTrue(stews.stream().allMatch(e -> e.getItem().getCount() <= e.getItem().getMaxStackSize()), "no oversized stack");
    }

    // ---- Auto-smelt ----

    @Test
    void autoSmeltSmeltsDropsOfAnEnchantedTool() {
        ItemStack pickaxe = stack(Items.NETHERITE_PICKAXE, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
        BlockPos pos = place(overworld, 96, Blocks.ANCIENT_DEBRIS);
        player.gameMode.destroyBlock(pos);
        assertEquals(List.of(Items.ANCIENT_DEBRIS), drops(overworld, pos).stream().map(e -> e.getItem().getItem()).toList());
        drops(overworld, pos).forEach(Entity::discard);
        EnchantmentHelper.updateEnchantments(pickaxe, m -> m.set(enchantment(VanillaPlusPlusMod.AUTO_SMELT_ENCHANTMENT), 1));
        place(overworld, 96, Blocks.ANCIENT_DEBRIS);
        player.gameMode.destroyBlock(pos);
        assertEquals(List.of(Items.NETHERITE_SCRAP), drops(overworld, pos).stream().map(e -> e.getItem().getItem()).toList());
    }

    // ---- Abyssite ore ----

    /** The client's mining: start, hold for the ticks, stop (as the server handles those actions). */
    void mine(BlockPos pos, int ticks) {
        player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, 320, 0);
        game.tick(ticks);
        player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, Direction.UP, 320, 0);
    }

    @Test
    void abyssiteOreBreaksOnlyWithTheNamedPickaxes() {
        Block ore = VanillaPlusPlusMod.ABYSSITE_ORE.get();
        BlockPos pos = place(overworld, 104, ore);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack(Items.DIAMOND_PICKAXE, 1));
        mine(pos, 60);
        game.tick(5);
        assertTrue(overworld.getBlockState(pos).is(ore));
        assertEquals("message.obsidiansurvival.abyssite.need_stronger_pickaxe", lastMessage());
        for (Item pickaxe : List.of(Items.NETHERITE_PICKAXE, VanillaPlusPlusMod.ABYSSITE_PICKAXE.get())) {
            place(overworld, 104, ore);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack(pickaxe, 1));
            mine(pos, 30);
            assertTrue(overworld.getBlockState(pos).isAir(), pickaxe.toString());
            assertEquals(1, gathered(overworld, pos, VanillaPlusPlusMod.RAW_ABYSSITE.get()), pickaxe.toString());
            drops(overworld, pos).forEach(Entity::discard);
            player.getInventory().clearContent();
        }
    }

    // ---- Bedrock mining ----

    /** Bedrock under the player's feet at (x, y, z), the player looking down at it with the tool, mining started. */
    BlockPos startOnBedrock(ServerLevel level, int x, int y, int z, Item tool) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), 3);
        placedIn.add(level.dimension());
        placed.add(pos);
        player.teleportTo(level, x + 0.5, y + 1, z + 0.5, 0, 90);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack(tool, 1));
        player.gameMode.handleBlockBreakAction(pos, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, 320, 0);
        return pos;
    }

    int lastCrackStage() {
        var packets = player.connection.sentPackets();
        for (int i = packets.size() - 1; i >= 0; i--) {
            if (packets.get(i) instanceof ClientboundBlockDestructionPacket crack) {
                return crack.getProgress();
            }
        }
        return -2;
    }

    @Test
    void bedrockMinedByTheThreePickaxesInTheirTime() {
        Item[] tools = {VanillaPlusPlusMod.ABYSSITE_PICKAXE.get(), VanillaPlusPlusMod.NOCTARCH_PICKAXE.get(), VanillaPlusPlusMod.INFERNAL_PICKAXE.get()};
        int[][] timeAndCost = {{200, 25}, {120, 15}, {80, 10}};
        for (int i = 0; i < tools.length; i++) {
            BlockPos pos = startOnBedrock(overworld, X, 63, 112 + 2 * i, tools[i]);
            assertEquals("message.obsidiansurvival.bedrock_mining.start", lastMessage());
            game.tick(timeAndCost[i][0] - 1);
            assertTrue(overworld.getBlockState(pos).is(Blocks.BEDROCK), tools[i].toString());
            assertEquals(9, lastCrackStage());
            game.tick(1);
            assertTrue(overworld.getBlockState(pos).isAir(), tools[i].toString());
            assertEquals(timeAndCost[i][1], player.getMainHandItem().getDamageValue());
            assertEquals(1, gathered(overworld, pos, Items.BEDROCK));
            drops(overworld, pos).forEach(Entity::discard);
            player.getInventory().clearContent();
            assertEquals("message.obsidiansurvival.bedrock_mining.done", lastMessage());
        }
    }

    @Test
    void bedrockMiningIsCancelledAndRefusedOnThePodium() {
        Item infernal = VanillaPlusPlusMod.INFERNAL_PICKAXE.get();
        List<Runnable> breakers = List.of(
                () -> player.getInventory().selected = 1,
                () -> player.teleportTo(X + 8.5, 64, 120.5),
                () -> player.setXRot(0),
                () -> player.gameMode.handleBlockBreakAction(new BlockPos(X, 63, 120), ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, Direction.UP, 320, 0));
        for (Runnable breaker : breakers) {
            player.getInventory().selected = 0;
            BlockPos pos = startOnBedrock(overworld, X, 63, 120, infernal);
            game.tick(10);
            assertEquals(1, lastCrackStage());
            breaker.run();
            game.tick(1);
            assertEquals(-1, lastCrackStage());
            player.getInventory().selected = 0;
            player.teleportTo(X + 0.5, 64, 120.5);
            player.setXRot(90);
            game.tick(80);
            assertTrue(overworld.getBlockState(pos).is(Blocks.BEDROCK));
        }
        // the End's podium bedrock (within 5 of the fight's origin) is refused while the dragon lives; further out it is not
        ServerLevel end = game.server.getLevel(Level.END);
        player.teleportTo(end, 2.5, 62, 2.5, 0, 90);
        game.tick(1);
        assertFalse(end.getDragons().isEmpty());
        int sent = player.connection.sentPackets().size();
        startOnBedrock(end, 2, 61, 2, infernal);
        game.tick(2);
        assertEquals(sent, player.connection.sentPackets().size());
        startOnBedrock(end, 8, 61, 2, infernal);
        assertEquals("message.obsidiansurvival.bedrock_mining.start", lastMessage());
        player.gameMode.handleBlockBreakAction(new BlockPos(8, 61, 2), ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, Direction.UP, 320, 0);
    }
}
