/*
 * Drives the mod's client side inside one shared started game. Tests place blocks and spawn
 * entities along a far x coordinate, make the server player use blocks or interact with entities,
 * and then read or click the screens that open on the client Minecraft instance. The place and
 * spawn helpers record what they add, so cleanUp can remove it, close any screen, empty the
 * inventory and experience, and send the player back to spawn with one tick. Renderer tests pass
 * the entity, block entity and item renderers a buffer source that records each requested render
 * type and hands back a consumer that draws nothing. Fog tests build a camera for the client
 * player and read back the fog renderer's state.
 */
package com.dralera.vanillaplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client side of the started game (screens, renderers and models, the Abyss look). */
class ClientJobsTest {
    /**
     * Shared x column for every test. Each test keeps to its own z row (0 to 3, 10, 30, 50 to 55,
     * 70 to 74, 90, 110, 130), so their blocks and entities do not meet.
     */
    private static final int X = 50_000;
    /**
     * One game serves every test instance, so any world change a test leaves behind must be undone
     * in cleanUp.
     */
    private final StandInGame game = StandInGame.shared();
    private final ServerPlayer player = game.player;
    private final Minecraft mc = Minecraft.getInstance();
    /**
     * Positions added by place, removed again in cleanUp.
     */
    private final List<BlockPos> placed = new ArrayList<>();
    /**
     * Entities added by spawn, discarded in cleanUp.
     */
    private final List<Entity> spawned = new ArrayList<>();

    private ServerLevel overworld() {
        return game.server.overworld();
    }

    /** The player stands at x, 64, z of the overworld (the client follows on the tick). */
    private void standAt(int x, int z) {
        // Adding 0.5 puts the player in the centre of the block column, one block away from the
        // neighbours the tests place at x + 1.
        player.teleportTo(overworld(), x + 0.5, 64, z + 0.5, 0.0F, 0.0F);
        game.tick(1);
    }

    private BlockPos place(Block block, int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        // Flag 3 updates the neighbours and sends the change to clients, so the client world sees
        // the new block.
        overworld().setBlock(pos, block.defaultBlockState(), 3);
        placed.add(pos);
        return pos;
    }

    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        // The entity is created without a position, moved to y 64, and only then added to the
        // level.
        T entity = type.create(overworld());
        entity.moveTo(x, 64, z, 0.0F, 0.0F);
        overworld().addFreshEntity(entity);
        spawned.add(entity);
        return entity;
    }

    /** A right click on the block (the block-use path) with an empty hand. */
    private void use(BlockPos pos) {
        // The hit is aimed at the block's centre on its top face and is not inside the block. The
        // main-hand item is passed, and tests leave that hand empty.
        player.gameMode.useItemOn(player, overworld(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The index-th visible widget of the open screen with that label. */
    private AbstractWidget widget(String label, int index) {
        // Only visible AbstractWidget children whose message string equals the label count, in
        // child order. get(index) throws when fewer match. An empty label selects buttons with no
        // text, such as the almanac option rows and the trade screen's shop button.
        return mc.screen.children().stream().filter(w -> w instanceof AbstractWidget a && a.visible
                && a.getMessage().getString().equals(label)).map(AbstractWidget.class::cast).toList().get(index);
    }

    /** A left click on the widget through the screen's mouse handling; true when something took it. */
    private boolean click(AbstractWidget widget) {
        // The click lands one pixel in from the widget's top-left corner, so it falls inside its
        // bounds. Button 0 is the left button, and the result is whatever the screen's
        // mouseClicked reports.
        return mc.screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0);
    }

    private static int count(ServerPlayer player, Item item) {
        // Adds up the stack sizes in every slot holding the item. For example, stacks of 32 and 5
        // shards give 37.
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) {
                count += player.getInventory().getItem(i).getCount();
            }
        }
        return count;
    }

    @AfterEach
    void cleanUp() {
        // Closes whatever screen a test left open, so the next test starts with none.
        if (mc.screen != null) {
            mc.screen.onClose();
        }
        // Ends any bow draw or shield block a test started before the inventory is cleared.
        player.stopUsingItem();
        player.getInventory().clearContent();
        player.experienceLevel = 0;
        placed.forEach(pos -> overworld().removeBlock(pos, false));
        spawned.forEach(Entity::discard);
        // Sends the player back to the shared spawn. The tick lets the client follow, as in
        // standAt.
        BlockPos spawn = overworld().getSharedSpawnPos();
        player.teleportTo(overworld(), spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        game.tick(1);
    }

    // ---- screens ----

    @Test
    void eachScreenOpensForItsMenuOrPayload() {
        standAt(X, 0);
        // Using the forge opens its screen on the client. The check after it requires the screen
        // to wrap the very menu object the server player holds.
        use(place(VanillaPlusPlusMod.DRAGON_FORGE.get(), X + 1, 0));
        assertInstanceOf(DragonForgeScreen.class, mc.screen);
        assertSame(player.containerMenu, ((DragonForgeScreen) mc.screen).getMenu());
        use(place(VanillaPlusPlusMod.DRAGON_FURNACE.get(), X + 2, 0));
        assertInstanceOf(DragonFurnaceScreen.class, mc.screen);
        // Rendering at mouse 0, 0 with partial tick 0 must not throw.
        mc.screen.render(new GuiGraphics(), 0, 0, 0.0F);
        // the client's own menu holds zeros until the server first syncs its data: the screen still draws
        mc.setScreen(new DragonFurnaceScreen(new DragonFurnaceMenu(0, player.getInventory()), player.getInventory(), Component.empty()));
        mc.screen.render(new GuiGraphics(), 0, 0, 0.0F);
        use(place(VanillaPlusPlusMod.ALMANAC_ENCHANTING_TABLE.get(), X, 1));
        assertInstanceOf(AlmanacScreen.class, mc.screen);
        assertInstanceOf(AlmanacMenu.class, player.containerMenu);
        use(place(VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get(), X, 2));
        assertInstanceOf(EnderStelaScreen.class, mc.screen);

        // The villager stands at the block centre of X, 3.
        EndVillager villager = spawn(VanillaPlusPlusMod.END_VILLAGER_ENTITY.get(), X + 0.5, 3.5);
        // The stela screen is closed first, so the interaction alone decides which screen opens
        // next.
        mc.screen.onClose();
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertInstanceOf(MerchantScreen.class, mc.screen);
        assertTrue(click(widget("", 0)), "the Secret Shop button on the trade screen");
        assertInstanceOf(SecretShopScreen.class, mc.screen);
        assertInstanceOf(SecretShopMenu.class, player.containerMenu);
        // Moving to the shop menu keeps the player as the villager's trading player.
        assertSame(player, villager.getTradingPlayer());
    }

    @Test
    void almanacOptionLevelAndPageButtons() {
        standAt(X, 10);
        // The table sits one block east of the player, inside reach.
        use(place(VanillaPlusPlusMod.ALMANAC_ENCHANTING_TABLE.get(), X + 1, 10));
        AlmanacMenu menu = (AlmanacMenu) player.containerMenu;
        // Slot 0 holds the item to enchant and slot 1 the almanac; the tick lets the menu work out
        // its options.
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_AXE));
        menu.getSlot(1).set(new ItemStack(VanillaPlusPlusMod.SIMPLE_ALMANAC.get()));
        game.tick(1);
        // More than five options means a second page, which matches the five-row pages checked
        // below.
        assertTrue(menu.getOptionCount() > 5 && menu.getMaximumLevel(0) > 1, "two pages, and room to raise the first");
        // without the levels the option cannot be taken
        assertFalse(click(widget("", 0)));
        assertTrue(menu.getSlot(0).getItem().getEnchantments().isEmpty());

        // Thirty levels are enough to pay; the tick lets the menu see them.
        player.experienceLevel = 30;
        game.tick(1);
        // Option 0 starts at level 1, so one raise makes 2.
        click(widget("+", 0));
        assertEquals(2, menu.getEnchantmentLevel(0));
        // A raise followed by a lower must leave option 0 at level 2.
        click(widget("+", 0));
        game.tick(1);
        click(widget("\u2212", 0));
        assertEquals(2, menu.getEnchantmentLevel(0));
        // The cost is read before applying, so the experience check afterwards can use it.
        int cost = menu.getXpCost(0);
        game.tick(1);
        assertTrue(click(widget("", 0)));
        // The item now carries the option's enchantment at the chosen level 2. enchantment turns
        // the menu's numeric id into a registry holder.
        assertEquals(2, menu.getSlot(0).getItem().getEnchantments().getLevel(enchantment(menu.getEnchantmentId(0))));
        assertEquals(30 - cost, player.experienceLevel);

        // the next page's first row applies option 5
        click(widget("\u203a", 0));
        game.tick(1);
        // Expected experience after paying option 5's cost, taken before the click.
        int before = player.experienceLevel - menu.getXpCost(5);
        int sixth = menu.getEnchantmentId(5);
        assertTrue(click(widget("", 0)));
        // An option taken without raising it goes on at level 1.
        assertEquals(1, menu.getSlot(0).getItem().getEnchantments().getLevel(enchantment(sixth)));
        assertEquals(before, player.experienceLevel);
    }

    /**
     * Looks up the enchantment by the numeric id the menu reports, through the world's enchantment
     * registry.
     */
    private net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment(int id) {
        return overworld().registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).asHolderIdMap().byId(id);
    }

    @Test
    void secretShopBuyAndPageButtons() {
        standAt(X, 30);
        EndVillager villager = spawn(VanillaPlusPlusMod.END_VILLAGER_ENTITY.get(), X + 1.5, 30.5);
        player.interactOn(villager, InteractionHand.MAIN_HAND);
        // The unlabelled button on the trade screen switches to the shop, as in the screens test.
        click(widget("", 0));
        SecretShopMenu menu = (SecretShopMenu) player.containerMenu;
        // The first product of page 0. Its price is counted in amethyst shards.
        SecretShopMenu.Product first = menu.products().get(0);
        // too few shards: nothing is bought
        player.getInventory().add(new ItemStack(Items.AMETHYST_SHARD, first.price() - 1));
        click(widget("gui.obsidiansurvival.buy", 0));
        // Both the shards and the product count are unchanged by the failed buy.
        assertEquals(first.price() - 1, count(player, Items.AMETHYST_SHARD));
        assertEquals(0, count(player, first.result().getItem()));

        // One more shard makes exactly the price. For a price p, p - 1 + 1 = p, so the buy leaves
        // 0 shards.
        player.getInventory().add(new ItemStack(Items.AMETHYST_SHARD, 1));
        assertTrue(click(widget("gui.obsidiansurvival.buy", 0)));
        assertEquals(0, count(player, Items.AMETHYST_SHARD));
        assertEquals(first.result().getCount(), count(player, first.result().getItem()));

        // At least two pages must exist for the paging checks.
        assertTrue(menu.pageCount() > 1);
        // On page 0 the back button reports that it took no click.
        assertFalse(click(widget("<", 0)), "no page before the first");
        assertTrue(click(widget(">", 0)));
        assertEquals(1, menu.page());
        // Page 1's first product has a different price from page 0's first, so the list really
        // changed.
        assertNotEquals(first.price(), menu.products().get(0).price());
        // One tick passes between the two page clicks.
        game.tick(1);
        assertTrue(click(widget("<", 0)));
        assertEquals(0, menu.page());
    }

    @Test
    void enderStelaNameSaveListPagesAndTeleport() {
        standAt(X, 50);
        BlockPos home = place(VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get(), X + 1, 50);
        use(home);
        // an unnamed stela opens to be named; a blank name is not sent
        click(widget("screen.obsidiansurvival.ender_stela.save", 0));
        assertInstanceOf(EnderStelaScreen.class, mc.screen);
        // Clicking the name box focuses it, then each character of "Home" is typed in one at a
        // time.
        click(widget("screen.obsidiansurvival.ender_stela.name", 0));
        "Home".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        click(widget("screen.obsidiansurvival.ender_stela.save", 0));
        // A valid save closes the screen and stores the name on the block entity.
        assertNull(mc.screen);
        assertEquals("Home", ((EnderPearlBlockEntity) overworld().getBlockEntity(home)).getWaypointName());

        EnderStelaRegistry registry = EnderStelaRegistry.get(game.server);
        BlockPos far = null;
        // Seven more stelae, Stela 0 to Stela 6, are placed in a row at z 55 and registered. far
        // ends as the last one, Stela 6 at X + 9.
        for (int i = 0; i < 7; i++) {
            far = place(VanillaPlusPlusMod.ENDER_PEARL_BLOCK.get(), X + 3 + i, 55);
            registry.register("Stela " + i, Level.OVERWORLD, far);
        }
        use(home);
        // Exactly six "Stela " entries show on the first page, so Stela 6 has to be found after
        // paging on. The filter casts every child to AbstractWidget.
        assertEquals(6, mc.screen.children().stream().filter(w -> ((AbstractWidget) w).getMessage().getString().startsWith("Stela ")).count());
        click(widget("\u203a", 0));
        // A list entry's label is the stela name, two spaces, then its dimension in brackets.
        AbstractWidget last = widget("Stela 6  [Overworld]", 0);
        // an obstructed target refuses the teleport
        overworld().setBlock(far.above(), Blocks.STONE.defaultBlockState(), 3);
        placed.add(far.above());
        click(last);
        // The refused teleport closes the screen but leaves the player within a block of its
        // start, X + 0.5.
        assertNull(mc.screen);
        assertEquals(X + 0.5, player.getX(), 1.0);

        // With the stone gone the same entry now works.
        overworld().removeBlock(far.above(), false);
        use(home);
        click(widget("\u203a", 0));
        click(widget("Stela 6  [Overworld]", 0));
        // The player arrives centred on the stela with feet 0.05 above its top. The block above
        // has its centre at y 65.5, and 65.5 - 0.45 gives a player y of 65.05.
        assertEquals(Vec3.atCenterOf(far.above()), new Vec3(player.getX(), player.getY() + 0.45, player.getZ()));
    }

    // ---- renderers, models, item properties ----

    private static final VertexConsumer NO_DRAWING = new VertexConsumer() { };

    @Test
    void everyRendererAndLayerIsBuiltAndPosesItsEntity() {
        assertTrue(game.mods.stream().anyMatch(VanillaPlusPlusClient.class::isInstance), "the client entry class is constructed");
        standAt(X, 70);
        // Goes through every registered entity type and skips those outside the mod's namespace.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals(VanillaPlusPlusMod.MODID)) {
                continue;
            }
            // Each entity is created and positioned but never added to the level.
            Entity entity = type.create(overworld());
            entity.moveTo(X + 0.5, 64, 72.5, 0.0F, 0.0F);
            EntityRenderer<? super Entity> renderer = mc.getEntityRenderDispatcher().getRenderer(entity);
            assertNotNull(renderer, type.toString());
            List<Object> drawn = new ArrayList<>();
            // Records each render type that rendering requests.
            MultiBufferSource buffers = renderType -> {
                drawn.add(renderType);
                return NO_DRAWING;
            };
            mc.getEntityRenderDispatcher().render(entity, 0, 0, 0, 0.0F, 0.5F, new PoseStack(), buffers, 0xF000F0);
            // Only living entities must ask for at least one render type. Other entities only have
            // to render without throwing.
            assertTrue(!(entity instanceof LivingEntity) || !drawn.isEmpty(), "posed and drawn: " + type);
        }
        // The almanac table's block entity renderer draws with partial tick 0.5.
        BlockPos table = place(VanillaPlusPlusMod.ALMANAC_ENCHANTING_TABLE.get(), X, 74);
        var blockEntity = overworld().getBlockEntity(table);
        mc.getBlockEntityRenderDispatcher().getRenderer(blockEntity).render(blockEntity, 0.5F, new PoseStack(), r -> NO_DRAWING, 0xF000F0, 0);

        // the armour models (bone sovereign, infernal per slot) and the ore shields' item renderer
        for (Item item : List.of(VanillaPlusPlusMod.BONE_SOVEREIGN_HELMET.get(), VanillaPlusPlusMod.INFERNAL_HELMET.get(),
                VanillaPlusPlusMod.INFERNAL_CHESTPLATE.get(), VanillaPlusPlusMod.INFERNAL_LEGGINGS.get(), VanillaPlusPlusMod.INFERNAL_BOOTS.get())) {
            ItemStack stack = new ItemStack(item);
            // Each listed item must be an ArmorItem, or this cast fails.
            EquipmentSlot slot = ((net.minecraft.world.item.ArmorItem) item).getEquipmentSlot();
            HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(player, stack, slot, null);
            assertNotNull(model, item.toString());
        }
        ItemStack shield = new ItemStack(VanillaPlusPlusMod.OBSIDIAN_SHIELD.get());
        // The obsidian shield's custom renderer must be the ore shield renderer, and a
        // first-person static render must run through it.
        assertInstanceOf(OreShieldRenderer.class, IClientItemExtensions.of(shield).getCustomRenderer());
        mc.getItemRenderer().renderStatic(shield, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, 0xF000F0, 0, new PoseStack(), r -> NO_DRAWING, overworld(), 0);
    }

    @Test
    void headlessMobsRenderWithoutTheirHeads() {
        standAt(X, 90);
        // Shears in the main hand are what the interaction below uses on each mob.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        for (EntityType<? extends Mob> type : List.of(EntityType.ZOMBIE, EntityType.CREEPER)) {
            Mob mob = spawn(type, X + 1.5, 90.5);
            Object model = ((LivingEntityRenderer<?, ?>) mc.getEntityRenderDispatcher().getRenderer(mob)).getModel();
            // The zombie's model is humanoid with a head field. Other models are taken as
            // hierarchical, with a "head" child under the root.
            ModelPart head = model instanceof HumanoidModel<?> humanoid ? humanoid.head : ((HierarchicalModel<?>) model).root().getChild("head");
            List<Boolean> headShown = new ArrayList<>();
            // Records the head's visibility at the moment each render type is requested, which is
            // during the render itself.
            MultiBufferSource buffers = renderType -> {
                headShown.add(head.visible);
                return NO_DRAWING;
            };
            mc.getEntityRenderDispatcher().render(mob, 0, 0, 0, 0.0F, 0.5F, new PoseStack(), buffers, 0xF000F0);
            player.interactOn(mob, InteractionHand.MAIN_HAND);
            mc.getEntityRenderDispatcher().render(mob, 0, 0, 0, 0.0F, 0.5F, new PoseStack(), buffers, 0xF000F0);
            // Equality with [true, false] also shows that each render asked for exactly one render
            // type: the head was shown before shearing and hidden after it.
            assertEquals(List.of(true, false), headShown, type.toString());
            // The model is shared by every mob of the type, so the hidden head must be visible
            // again once the render ends.
            assertTrue(head.visible, "the model's head is back for the next mob");
        }
    }

    @Test
    void bowPullAndShieldBlockingFollowTheItemInUse() {
        standAt(X, 110);
        ItemStack bow = new ItemStack(VanillaPlusPlusMod.OBSIDIAN_BOW.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, bow);
        // Arrows in the inventory let the bow be drawn.
        player.getInventory().add(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get(), 4));
        assertEquals(0.0F, property(bow, "pulling"));
        bow.use(overworld(), player, InteractionHand.MAIN_HAND);
        game.tick(10);
        assertEquals(1.0F, property(bow, "pulling"));
        // After ten ticks of use the pull is 0.5, which fits a full draw at twenty ticks (10 / 20
        // = 0.5).
        assertEquals(0.5F, property(bow, "pull"), 0.001F);
        // Pull is only reported for the stack actually in use.
        assertEquals(0.0F, property(new ItemStack(VanillaPlusPlusMod.OBSIDIAN_BOW.get()), "pull"), "another bow is not drawn");
        player.releaseUsingItem();
        assertEquals(0.0F, property(bow, "pulling"));

        for (Item item : List.of(VanillaPlusPlusMod.COPPER_SHIELD.get(), VanillaPlusPlusMod.OBSIDIAN_SHIELD.get())) {
            ItemStack shield = new ItemStack(item);
            player.setItemInHand(InteractionHand.OFF_HAND, shield);
            assertEquals(0.0F, property(shield, "blocking"));
            // Using a shield sets blocking at once, with no tick between. stopUsingItem clears it
            // before the next shield.
            shield.use(overworld(), player, InteractionHand.OFF_HAND);
            assertEquals(1.0F, property(shield, "blocking"));
            player.stopUsingItem();
        }
    }

    private float property(ItemStack stack, String name) {
        // Reads the vanilla-namespace property (pulling, pull or blocking) registered for the
        // stack's item, calling it for the server player with seed 0.
        return ItemProperties.getProperty(stack, ResourceLocation.withDefaultNamespace(name)).call(stack, overworld(), player, 0);
    }

    // ---- the Abyss look ----

    @Test
    void abyssEffectsAndFogOnlyInTheAbyss() {
        DimensionSpecialEffects abyss = DimensionSpecialEffects.forType(ResourceLocation.fromNamespaceAndPath(VanillaPlusPlusMod.MODID, "abyss"));
        assertTrue(abyss.isFoggyAt(X, 0));
        assertEquals(DimensionSpecialEffects.SkyType.END, abyss.skyType());
        // The fog colour comes out fixed whatever colour goes in.
        assertEquals(new Vec3(0.07, 0.03, 0.09), abyss.getBrightnessDependentFogColor(new Vec3(0.5, 0.6, 0.7), 1.0F));
        // Each vanilla dimension keeps effects of its own, not the Abyss ones.
        for (String vanilla : List.of("overworld", "the_nether", "the_end")) {
            assertNotSame(abyss, DimensionSpecialEffects.forType(ResourceLocation.withDefaultNamespace(vanilla)));
        }

        standAt(X, 130);
        // The overworld gets the plain fog first.
        assertFog(false);
        ServerLevel abyssLevel = game.server.getLevel(AbyssManager.ABYSS);
        // The player is put one block above the motion-blocking height at X, 130 of the Abyss.
        player.teleportTo(abyssLevel, X + 0.5, abyssLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, X, 130) + 1, 130.5, 0.0F, 0.0F);
        game.tick(1);
        // After the tick the client player's level must be the Abyss level object itself.
        assertSame(abyssLevel, mc.player.level());
        assertFog(true);
    }

    /** A frame's fog for the client's camera: the colour and the open-air distances the handlers leave. */
    private void assertFog(boolean abyss) {
        // A fresh camera is set up on the client player, with partial tick 0.
        Camera camera = new Camera();
        camera.setup(mc.level, mc.player, false, false, 0.0F);
        // The input colour is 0.5, 0.6, 0.7, and the checks below read back the red and blue
        // parts.
        FogRenderer.setupColor(camera, 0.0F, 0.5F, 0.6F, 0.7F);
        FogRenderer.setupFog(camera, FogRenderer.FogMode.FOG_TERRAIN, 192.0F, false, 0.0F);
        float[] color = FogRenderer.getFogColor();
        assertEquals(abyss ? 0.06F : 0.5F, color[0], 0.001F);
        assertEquals(abyss ? 0.08F : 0.7F, color[2], 0.001F);
        // With a render distance of 192, plain fog ends there and starts at 192 - 19.2 = 172.8.
        // The Abyss fog instead runs from 1.5 to 46 and is darker. Both use a cylinder shape.
        assertEquals(abyss ? 46.0F : 192.0F, FogRenderer.getFogEnd());
        assertEquals(FogShape.CYLINDER, FogRenderer.getFogShape());
        assertEquals(abyss ? 1.5F : 192.0F - 19.2F, FogRenderer.getFogStart(), 0.001F);
    }
}
