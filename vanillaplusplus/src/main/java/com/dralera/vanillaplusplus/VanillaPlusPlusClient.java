/*
 * Client-side wiring for the mod: the constructor attaches one-time registration handlers to the
 * mod bus and registers this instance on the NeoForge game bus for the per-frame and per-tick
 * @SubscribeEvent handlers. Layer definitions are registered under the ModelLayerLocation
 * constants, and the renderers and boneArmorModel later bake them by the same keys. The two
 * render-living handlers form a pair: the Pre handler hides head parts of headless entities and
 * the Post handler shows them again, because one model object is shared by every entity its
 * renderer draws. A tick handler keeps a map of mobs whose glowing flag it forced on, while the
 * fog handlers and a dimension-effects object shape how the abyss dimension looks.
 */
package com.dralera.vanillaplusplus;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.WitherBossModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Crackiness;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The mod id is also the namespace of every resource location below, and dist = Dist.CLIENT means
 * this entry class is only constructed on the physical client.
 */
@Mod(value = "obsidiansurvival", dist = Dist.CLIENT)
public class VanillaPlusPlusClient {
    /**
     * Key under which createBoneArmorLayer is registered and which boneArmorModel bakes; both must
     * use this same constant.
     */
    private static final ModelLayerLocation BONE_ARMOR_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "bone_sovereign_armor"),
            "main"
    );

    /**
     * Lazily filled cache shared by every wearer of the bone sovereign armor; null until
     * boneArmorModel is first called.
     */
    private static HumanoidModel<?> boneArmorModel;
    /**
     * Baked by BoneSovereignRenderer into a WitherBossModel, so the mesh registered for it must
     * supply the part names that model reads.
     */
    private static final ModelLayerLocation BONE_SOVEREIGN_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "bone_sovereign"),
            "main"
    );
    /**
     * Each layer key here pairs a factory in registerLayerDefinitions with the renderer
     * constructor that bakes it; a renderer baking a key with no registered definition fails.
     */
    private static final ModelLayerLocation ABYSS_VILLAGER_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss_villager"),
            "main"
    );
    private static final ModelLayerLocation END_VILLAGER_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "end_villager"),
            "main"
    );
    private static final ModelLayerLocation NOCTERAN_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "nocteran"),
            "main"
    );
    private static final ModelLayerLocation NOCTARCH_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "noctarch"),
            "main"
    );
    private static final ModelLayerLocation SATAN_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "satan"),
            "main"
    );
    /**
     * Id under which AbyssDimensionEffects is registered; a dimension type naming this id as its
     * effects uses them.
     */
    private static final ResourceLocation ABYSS_EFFECTS = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss");

    public VanillaPlusPlusClient(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerLayerDefinitions);
        modEventBus.addListener(this::registerMenuScreens);
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::registerDimensionEffects);
        modEventBus.addListener(this::registerClientExtensions);
        NeoForge.EVENT_BUS.register(this);
    }

    /**
     * Runs once during layer registration and supplies factories only; the meshes are built when
     * the entity model set loads and baked when renderers or boneArmorModel ask for them.
     */
    private void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BONE_ARMOR_LAYER, VanillaPlusPlusClient::createBoneArmorLayer);
        event.registerLayerDefinition(BONE_SOVEREIGN_LAYER, VanillaPlusPlusClient::createBoneSovereignLayer);
        event.registerLayerDefinition(ABYSS_VILLAGER_LAYER, AbyssVillagerModel::createBodyLayer);
        event.registerLayerDefinition(END_VILLAGER_LAYER, EndVillagerModel::createBodyLayer);
        event.registerLayerDefinition(NOCTERAN_LAYER, NocteranModel::createBodyLayer);
        event.registerLayerDefinition(NOCTARCH_LAYER, NoctarchModel::createBodyLayer);
        event.registerLayerDefinition(SATAN_LAYER, SatanModel::createBodyLayer);
    }

    /**
     * Builds the mesh that BoneSovereignRenderer feeds to the vanilla WitherBossModel. That model
     * looks its parts up by name, so ribcage, tail, center_head, right_head and left_head must
     * keep these exact names. Its texture is 64x64.
     */
    private static LayerDefinition createBoneSovereignLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation d = new CubeDeformation(0f);
        // A 24-wide bar spanning x -12 to 12, with one 5-wide stub at each end, at -15 to -10 and
        // at 10 to 15.
        root.addOrReplaceChild("shoulders", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-12f, 3f, -1.5f, 24f, 4f, 5f, d)
                .texOffs(24, 22).addBox(-15f, 2f, 0f, 5f, 3f, 3f, d)
                .texOffs(24, 22).addBox(10f, 2f, 0f, 5f, 3f, 3f, d), PartPose.ZERO);
        // Spine plus three ribs. The tilt 0.20420352 is 0.065π, and the tail pivot below lies 10
        // units along that tilt from this pivot: 6.9 + cos(0.2042)·10 ≈ 16.7 and -0.5 +
        // sin(0.2042)·10 ≈ 1.5.
        PartDefinition ribs = root.addOrReplaceChild("ribcage", CubeListBuilder.create()
                .texOffs(0, 22).addBox(0f, 0f, 0f, 3f, 11f, 3f, d)
                .texOffs(24, 22).addBox(-5f, 1f, -0.5f, 13f, 2f, 3f, d)
                .texOffs(24, 22).addBox(-6f, 4f, -0.5f, 15f, 2f, 3f, d)
                .texOffs(24, 22).addBox(-5f, 7f, -0.5f, 13f, 2f, 3f, d),
                PartPose.offsetAndRotation(-2f, 6.9f, -0.5f, 0.20420352f, 0f, 0f));
        // Sternum and core are children of the ribcage, so they follow its rotation. The 0.08
        // inflation grows each box slightly so their faces do not coincide with the rib boxes they
        // overlap.
        ribs.addOrReplaceChild("sternum", CubeListBuilder.create()
                .texOffs(12, 22).addBox(0.5f, 1f, -2f, 2f, 8f, 2f, new CubeDeformation(0.08f)), PartPose.ZERO);
        ribs.addOrReplaceChild("core", CubeListBuilder.create()
                .texOffs(0, 0).addBox(0f, 2.5f, -2.8f, 3f, 3f, 2f, new CubeDeformation(0.08f)), PartPose.ZERO);
        // The tail tilt 0.83252203 is 0.265π. Its pivot position was derived from the ribcage
        // pose, as shown above.
        PartDefinition tail = root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(12, 22).addBox(0f, 0f, 0f, 3f, 7f, 3f, d),
                PartPose.offsetAndRotation(-2f, 16.7f, 1.5f, 0.83252203f, 0f, 0f));
        // The spike is a child of the tail, so it moves with every tail rotation.
        tail.addOrReplaceChild("spike", CubeListBuilder.create()
                .texOffs(0, 0).addBox(0.5f, 1f, 2f, 2f, 2f, 4f, d), PartPose.ZERO);
        // Three skulls, each crowned with two horns and a jaw.
        addCrownedHead(root, "center_head", 0, 0, 8, PartPose.ZERO);
        // The side skulls are 6 units wide against the centre skull's 8, and both read the same
        // 32,0 texture region; they sit at x -9 and x 11.
        addCrownedHead(root, "right_head", 32, 0, 6, PartPose.offset(-9f, 4f, 0f));
        addCrownedHead(root, "left_head", 32, 0, 6, PartPose.offset(11f, 4f, 0f));
        // 64x64 must match the layout of the bone_sovereign texture the renderer binds.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The skull is a cube of edge size centred on the pivot, so size 8 spans -4 to 4. With size 8
     * each horn spans y -9 to -3, rising 5 above the top face and sinking 1 into it. It sits at x
     * 3 to 5, straddling the side edge, and is tilted 0.25 rad opposite to its twin. The jaw is
     * size-2 wide (6 for size 8), spans y 3 to 5, hanging 1 below the bottom face, and juts 1 unit
     * in front. Only the skull uses u,v; horns and jaw always use fixed texture offsets.
     */
    private static void addCrownedHead(PartDefinition root, String name, int u, int v, int size, PartPose pose) {
        float half = size / 2f;
        PartDefinition head = root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(u, v).addBox(-half, -half, -half, size, size, size, new CubeDeformation(0.15f)), pose);
        head.addOrReplaceChild("horn_left", CubeListBuilder.create()
                .texOffs(0, 0).addBox(half - 1f, -half - 5f, -1f, 2f, 6f, 2f, new CubeDeformation(0.1f)),
                PartPose.rotation(0f, 0f, -0.25f));
        head.addOrReplaceChild("horn_right", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-half - 1f, -half - 5f, -1f, 2f, 6f, 2f, new CubeDeformation(0.1f)),
                PartPose.rotation(0f, 0f, 0.25f));
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(24, 22).addBox(-half + 1f, half - 1f, -half - 1f, size - 2f, 2f, 2f, new CubeDeformation(0.1f)),
                PartPose.ZERO);
    }

    /**
     * One anonymous extension serves all four armor pieces. For any entity, slot or original model
     * it returns the same cached model, built on first use at render time rather than here.
     */
    private void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                return boneArmorModel();
            }
        }, VanillaPlusPlusMod.BONE_SOVEREIGN_HELMET.get(), VanillaPlusPlusMod.BONE_SOVEREIGN_CHESTPLATE.get(),
                VanillaPlusPlusMod.BONE_SOVEREIGN_LEGGINGS.get(), VanillaPlusPlusMod.BONE_SOVEREIGN_BOOTS.get());
    }

    /**
     * The first call bakes BONE_ARMOR_LAYER from the client's entity model set, so it only works
     * once entity models have loaded. Every later call returns that same instance.
     */
    public static HumanoidModel<?> boneArmorModel(){
        if(boneArmorModel==null) boneArmorModel=new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(BONE_ARMOR_LAYER));
        return boneArmorModel;
    }

    /**
     * Starts from the vanilla humanoid mesh inflated by 1.0, so it keeps the standard part names
     * and pivots. It then hangs extra boxes under head, body and arms, which then follow those
     * parts' animation. A hidden part also skips its children, so the horns show only when the
     * head part is drawn. The 64x32 size matches the classic armor texture layout.
     */
    private static LayerDefinition createBoneArmorLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(1.0f), 0.0f);
        PartDefinition root = mesh.getRoot();

        // Horns span y -11 to -7, above the head box, which tops out at -9 once inflated. They sit
        // at x 3 to 5 and -5 to -3, mirror images across the centre.
        PartDefinition head = root.getChild("head");
        head.addOrReplaceChild("left_horn", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(3.0f, -11.0f, -1.0f, 2.0f, 4.0f, 2.0f, new CubeDeformation(0.15f)), PartPose.ZERO);
        head.addOrReplaceChild("right_horn", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-5.0f, -11.0f, -1.0f, 2.0f, 4.0f, 2.0f, new CubeDeformation(0.15f)), PartPose.ZERO);

        // A plate across the chest front, z -3 to -1, inflated 0.2 so it sits outside the body
        // box.
        PartDefinition body = root.getChild("body");
        body.addOrReplaceChild("ribs", CubeListBuilder.create()
                .texOffs(16, 16)
                .addBox(-5.0f, 1.0f, -3.0f, 10.0f, 7.0f, 2.0f, new CubeDeformation(0.2f)), PartPose.ZERO);

        root.getChild("right_arm").addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(40, 16)
                .addBox(-4.5f, -3.0f, -3.0f, 5.0f, 4.0f, 6.0f, new CubeDeformation(0.25f)), PartPose.ZERO);
        // mirror() flips the texture on the left pad so one 40,16 texture region reads correctly
        // on both sides. The box spans -0.5 to 4.5, mirroring the right arm's -4.5 to 0.5 about
        // the arm pivot.
        root.getChild("left_arm").addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(40, 16)
                .mirror()
                .addBox(-0.5f, -3.0f, -3.0f, 5.0f, 4.0f, 6.0f, new CubeDeformation(0.25f)), PartPose.ZERO);

        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Runs before each living entity is drawn and acts only when its HEADLESS data is true. The
     * three checks are independent, so a HumanoidModel loses both its head (through HeadedModel)
     * and its hat layer. CreeperModel is not a HeadedModel here, so its head is found by part
     * name.
     */
    @SubscribeEvent
    public void hideSeveredHead(RenderLivingEvent.Pre<?, ?> event) {
        if (!event.getEntity().getData(VanillaPlusPlusMod.HEADLESS)) return;
        Object model = event.getRenderer().getModel();
        if (model instanceof HeadedModel headed) headed.getHead().visible = false;
        if (model instanceof HumanoidModel<?> humanoid) humanoid.hat.visible = false;
        if (model instanceof CreeperModel<?> creeper) creeper.root().getChild("head").visible = false;
    }

    /**
     * Must test the same three types as hideSeveredHead. The model is shared, so any part left
     * hidden would make the next entity drawn with this renderer headless too.
     */
    @SubscribeEvent
    public void restoreSeveredHead(RenderLivingEvent.Post<?, ?> event) {
        if (!event.getEntity().getData(VanillaPlusPlusMod.HEADLESS)) return;
        Object model = event.getRenderer().getModel();
        if (model instanceof HeadedModel headed) headed.getHead().visible = true;
        if (model instanceof HumanoidModel<?> humanoid) humanoid.hat.visible = true;
        if (model instanceof CreeperModel<?> creeper) creeper.root().getChild("head").visible = true;
    }

    // Soul sight: living mobs near a wearer of the full Infernal set glow for that player only.
    // Each mob's own glowing flag is kept to be put back when soul sight ends.
    private final Map<Entity, Boolean> soulSightMobs = new HashMap<>();

    /**
     * Runs after every client tick in two passes. First, each tracked mob that no longer qualifies
     * gets its saved glowing value written back and is dropped; this pass runs before the
     * null-level check, so it still runs when no level is loaded. Second, each rendered entity
     * that qualifies is tracked and forced to glow.
     */
    @SubscribeEvent
    public void highlightMobsForInfernalSet(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        soulSightMobs.entrySet().removeIf(entry -> {
            if (InfernalArmorClient.shouldHighlightMob(entry.getKey())) return false;
            entry.getKey().setSharedFlag(6, entry.getValue());
            return true;
        });
        if (minecraft.level == null) return;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (!InfernalArmorClient.shouldHighlightMob(entity)) continue;
            // putIfAbsent keeps the value seen on the first tick only. Later ticks, when the flag
            // is already forced true, cannot overwrite it, so a mob that was glowing on its own
            // (saved true) is restored to true.
            soulSightMobs.putIfAbsent(entity, entity.getSharedFlag(6));
            entity.setSharedFlag(6, true); // again each tick: a resync of the mob's flags from the server clears it
        }
    }

    /**
     * Binds each menu type to a screen factory; when the server opens a menu of that type, the
     * client builds the matching screen from the menu, player inventory and title.
     */
    private void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(VanillaPlusPlusMod.ALMANAC_MENU.get(), (menu, inventory, title) -> new AlmanacScreen(menu, inventory, title));
        event.register(VanillaPlusPlusMod.DRAGON_FORGE_MENU.get(), (menu, inventory, title) -> new DragonForgeScreen(menu, inventory, title));
        event.register(VanillaPlusPlusMod.DRAGON_FURNACE_MENU.get(), (menu, inventory, title) -> new DragonFurnaceScreen(menu, inventory, title));
        event.register(VanillaPlusPlusMod.SECRET_SHOP_MENU.get(), (menu, inventory, title) -> new SecretShopScreen(menu, inventory, title));
    }

    /**
     * Fires after every screen init, including the re-init on resize, and adds the button each
     * time to the rebuilt widget list. It acts only for MerchantScreen. By Post the screen's left
     * and top are already computed, so the 20-pixel button ends 6 pixels inside the right edge and
     * 2 below the top.
     */
    @SubscribeEvent
    public void addSecretShopButton(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof MerchantScreen screen)) return;
        SecretShopIconButton button = new SecretShopIconButton(screen.getGuiLeft() + screen.getXSize() - 26, screen.getGuiTop() + 2);
        button.setTooltip(Tooltip.create(Component.translatable("container.obsidiansurvival.secret_shop")));
        event.addListener(button);
    }

    /**
     * The button itself only asks the server to open the shop: a click sends
     * OpenSecretShopPayload, and what follows happens on the server.
     */
    private static class SecretShopIconButton extends Button {
        private SecretShopIconButton(int x, int y) {
            super(x, y, 20, 20, Component.empty(), button -> PacketDistributor.sendToServer(OpenSecretShopPayload.INSTANCE), DEFAULT_NARRATION);
        }

        @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The normal button background is drawn first, then the 16-pixel amethyst icon is
            // drawn inset 2 pixels, which centres it in the 20-pixel square.
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
            graphics.renderItem(new ItemStack(Items.AMETHYST_SHARD), getX() + 2, getY() + 2);
        }

        /**
         * Left empty so no label text is drawn over the icon; the tooltip carries the text
         * instead.
         */
        @Override public void renderString(GuiGraphics graphics, Font font, int color) {
        }
    }

    /**
     * Registers the effects under ABYSS_EFFECTS so a dimension type naming that id picks them up.
     */
    private void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ABYSS_EFFECTS, new AbyssDimensionEffects());
    }

    /**
     * Follows the camera entity, not the player, so spectating into or out of the abyss switches
     * the colour. Each frame the computed colour is replaced with a fixed dark purple given as 0–1
     * channel values.
     */
    @SubscribeEvent
    public void applyAbyssFogColor(ViewportEvent.ComputeFogColor event) {
        Entity entity = event.getCamera().getEntity();
        if (entity == null || !entity.level().dimension().equals(AbyssManager.ABYSS)) return;
        event.setRed(0.06f);
        event.setGreen(0.03f);
        event.setBlue(0.08f);
    }

    /**
     * Tightens open-air fog in the abyss. The far plane is capped rather than set: at a far
     * distance of 192 it becomes 46, while a short render distance such as 32 stays 32.
     */
    @SubscribeEvent
    public void applyAbyssFogDensity(ViewportEvent.RenderFog event) {
        Entity entity = event.getCamera().getEntity();
        if (entity == null || !entity.level().dimension().equals(AbyssManager.ABYSS)) return;
        // Only adjust the open-air fog, not the fog under water, lava or powder snow.
        if (event.getType() != FogType.NONE) return;
        event.setNearPlaneDistance(1.5f);
        event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), 46f));
        event.setFogShape(FogShape.CYLINDER);
        // NeoForge only applies values changed in RenderFog when the event is cancelled; without
        // this the fog stays vanilla.
        event.setCanceled(true);
    }

    /**
     * Setup events run in parallel across mods, so enqueueWork defers the property registration to
     * the main thread.
     */
    private void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // pull is ticks held divided by 20, as for the vanilla bow: 10 ticks gives 0.5 and 20
            // gives 1.0. The item model's overrides choose textures by these values. == tests
            // identity, so only the exact stack in use animates, and with no holding entity the
            // value is 0.
            ItemProperties.register(VanillaPlusPlusMod.OBSIDIAN_BOW.get(), ResourceLocation.withDefaultNamespace("pull"),
                    (stack, level, entity, seed) -> entity != null && entity.getUseItem() == stack ? (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / 20.0f : 0.0f);
            // pulling is 1 only while this very stack is being used; the model uses it to switch
            // from the idle to the drawing textures.
            ItemProperties.register(VanillaPlusPlusMod.OBSIDIAN_BOW.get(), ResourceLocation.withDefaultNamespace("pulling"),
                    (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0f : 0.0f);
            Item[] customShields = {VanillaPlusPlusMod.COPPER_SHIELD.get(), VanillaPlusPlusMod.GOLD_SHIELD.get(), VanillaPlusPlusMod.DIAMOND_SHIELD.get(),
                    VanillaPlusPlusMod.EMERALD_SHIELD.get(), VanillaPlusPlusMod.LAPIS_SHIELD.get(), VanillaPlusPlusMod.REDSTONE_SHIELD.get(),
                    VanillaPlusPlusMod.COAL_SHIELD.get(), VanillaPlusPlusMod.QUARTZ_SHIELD.get(), VanillaPlusPlusMod.NETHERITE_SHIELD.get(),
                    VanillaPlusPlusMod.OBSIDIAN_SHIELD.get()};
            // Each custom shield gets the vanilla blocking property, so its item model can switch
            // to a raised pose while that stack is in use.
            for (Item shieldItem : customShields) ItemProperties.register(shieldItem, ResourceLocation.withDefaultNamespace("blocking"),
                    (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0f : 0.0f);
        });
    }

    /**
     * Constructors are passed as factories and run later with a context, when they bake the layers
     * registered in registerLayerDefinitions.
     */
    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(VanillaPlusPlusMod.ALMANAC_TABLE_BLOCK_ENTITY.get(), AlmanacTableRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.OBSIDIAN_ARROW_ENTITY.get(), ObsidianArrowRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get(), MaterialGolemRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.END_VILLAGER_ENTITY.get(), EndVillagerRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.ABYSS_VILLAGER_ENTITY.get(), AbyssVillagerRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.NOCTERAN_ENTITY.get(), NocteranRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.NOCTARCH_ENTITY.get(), NoctarchRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.BONE_SOVEREIGN_ENTITY.get(), BoneSovereignRenderer::new);
        event.registerEntityRenderer(VanillaPlusPlusMod.SATAN_ENTITY.get(), SatanRenderer::new);
    }

    private static class SatanRenderer extends MobRenderer<Satan, SatanModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/satan.png");
        private static final ResourceLocation EYES_TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/satan_eyes.png");

        private SatanRenderer(EntityRendererProvider.Context context) {
            // 1.5 is the shadow radius; the eyes layer is drawn after the main body pass.
            super(context, new SatanModel(context.bakeLayer(SATAN_LAYER)), 1.5F);
            addLayer(new SatanEyesLayer(this));
        }

        @Override
        public ResourceLocation getTextureLocation(Satan entity) {
            return TEXTURE;
        }

        @Override
        protected void scale(Satan entity, PoseStack poseStack, float partialTick) {
            // Slow breathing pulse around a slightly enlarged base scale.
            float pulse = 1.02F + Mth.sin((entity.tickCount + partialTick) * 0.07F) * 0.012F;
            // With the sine in -1 to 1, the scale swings between 1.008 and 1.032 and repeats every
            // 2π/0.07 ≈ 90 ticks. Adding partialTick keeps the swing smooth between ticks.
            poseStack.scale(pulse, pulse, pulse);
        }
    }

    /**
     * Draws the eyes texture through the eyes render type on top of the body, untinted
     * (0xFFFFFFFF), and skips invisible entities.
     */
    private static class SatanEyesLayer extends RenderLayer<Satan, SatanModel> {
        private SatanEyesLayer(RenderLayerParent<Satan, SatanModel> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Satan satan,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (satan.isInvisible()) return;
            getParentModel().renderEyes(poseStack, buffer.getBuffer(RenderType.eyes(SatanRenderer.EYES_TEXTURE)), 15728880, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        }
    }

    /**
     * Reuses the vanilla WitherBossModel on the custom BONE_SOVEREIGN_LAYER mesh, so the wither's
     * own head and ribcage animation drives the custom parts.
     */
    private static class BoneSovereignRenderer extends MobRenderer<BoneSovereign, WitherBossModel<BoneSovereign>> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/bone_sovereign.png");

        private BoneSovereignRenderer(EntityRendererProvider.Context context) {
            super(context, new WitherBossModel<>(context.bakeLayer(BONE_SOVEREIGN_LAYER)), 1.25f);
        }

        @Override
        public ResourceLocation getTextureLocation(BoneSovereign entity) {
            return TEXTURE;
        }

        @Override
        protected void scale(BoneSovereign entity, PoseStack poseStack, float partialTick) {
            float scale = 1.15f;
            // While the invulnerable counter runs down, the model grows back to 1.15: at 220 ticks
            // the scale is 1.15 - 0.35 = 0.8, at 110 it is 0.975, and at 0 the base 1.15 applies.
            if (entity.getInvulnerableTicks() > 0) scale -= ((float) entity.getInvulnerableTicks() - partialTick) / 220f * 0.35f;
            poseStack.scale(scale, scale, scale);
        }
    }

    /**
     * ArrowRenderer draws the vanilla arrow geometry; only the texture differs.
     */
    private static class ObsidianArrowRenderer extends ArrowRenderer<ObsidianArrowEntity> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/projectiles/obsidian_arrow.png");

        private ObsidianArrowRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation getTextureLocation(ObsidianArrowEntity entity) {
            return TEXTURE;
        }
    }

    /**
     * Draws the end villager model baked from END_VILLAGER_LAYER with a 0.5 shadow and one fixed
     * texture.
     */
    private static class EndVillagerRenderer extends MobRenderer<EndVillager, EndVillagerModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/end_villager.png");

        private EndVillagerRenderer(EntityRendererProvider.Context context) {
            super(context, new EndVillagerModel(context.bakeLayer(END_VILLAGER_LAYER)), 0.5F);
        }

        @Override
        public ResourceLocation getTextureLocation(EndVillager entity) {
            return TEXTURE;
        }
    }

    private static class AbyssVillagerRenderer extends MobRenderer<AbyssVillager, AbyssVillagerModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/abyss_villager.png");

        private AbyssVillagerRenderer(EntityRendererProvider.Context context) {
            super(context, new AbyssVillagerModel(context.bakeLayer(ABYSS_VILLAGER_LAYER)), 0.62F);
        }

        @Override public ResourceLocation getTextureLocation(AbyssVillager entity) { return TEXTURE; }
        /**
         * A uniform 5% enlargement applied on top of the model's own size.
         */
        @Override protected void scale(AbyssVillager entity, PoseStack poseStack, float partialTick) { poseStack.scale(1.05f, 1.05f, 1.05f); }
    }

    private static class NocteranRenderer extends MobRenderer<Nocteran, NocteranModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/nocteran.png");

        private NocteranRenderer(EntityRendererProvider.Context context) {
            super(context, new NocteranModel(context.bakeLayer(NOCTERAN_LAYER)), 0.55F);
        }

        @Override public ResourceLocation getTextureLocation(Nocteran entity) { return TEXTURE; }
        /**
         * A uniform 8% enlargement applied on top of the model's own size.
         */
        @Override protected void scale(Nocteran entity, PoseStack poseStack, float partialTick) { poseStack.scale(1.08f, 1.08f, 1.08f); }
    }

    private static class NoctarchRenderer extends MobRenderer<Noctarch, NoctarchModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/noctarch.png");

        private NoctarchRenderer(EntityRendererProvider.Context context) {
            super(context, new NoctarchModel(context.bakeLayer(NOCTARCH_LAYER)), 1.45F);
        }

        @Override public ResourceLocation getTextureLocation(Noctarch entity) { return TEXTURE; }

        /**
         * The scale swings between 1.695 and 1.745 over 2π/0.08 ≈ 79 ticks.
         */
        @Override protected void scale(Noctarch entity, PoseStack poseStack, float partialTick) {
            // Large base scale with a slow breathing pulse.
            float pulse = 1.72F + Mth.sin((entity.tickCount + partialTick) * 0.08F) * 0.025F;
            poseStack.scale(pulse, pulse, pulse);
        }
    }

    /**
     * Uses the vanilla iron golem layer and model unchanged, and varies only the texture, the
     * crack overlay and the held flower by material variant.
     */
    private static class MaterialGolemRenderer extends MobRenderer<MaterialGolem, IronGolemModel<MaterialGolem>> {
        private MaterialGolemRenderer(EntityRendererProvider.Context context) {
            super(context, new IronGolemModel<>(context.bakeLayer(ModelLayers.IRON_GOLEM)), 0.7F);
            addLayer(new MaterialGolemCrackLayer(this));
            addLayer(new MaterialGolemFlowerLayer(this, context.getBlockRenderDispatcher()));
        }

        @Override
        public ResourceLocation getTextureLocation(MaterialGolem entity) {
            // Locale.ROOT keeps the lowercase name the same on every system locale; a constant
            // named GOLD would map to material_golem/gold.png.
            String name = entity.getMaterialVariant().name().toLowerCase(Locale.ROOT);
            return ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/material_golem/" + name + ".png");
        }

        @Override
        protected void setupRotations(MaterialGolem entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
            super.setupRotations(entity, poseStack, bob, yBodyRot, partialTick, scale);
            // Sway is a triangle wave over the walk position with period 13. The expression walk %
            // 13 - 6.5 lands in -6.5 to 6.5; its absolute value minus 3.25, divided by 3.25, gives
            // -1 to 1, so the tilt spans ±6.5°. For example, position 0 gives walk 6, then (0.5 -
            // 3.25)/3.25 ≈ -0.85, or about -5.5°. A golem that is barely moving (speed under 0.01)
            // gets no tilt.
            if (entity.walkAnimation.speed() >= 0.01F) {
                float walk = entity.walkAnimation.position(partialTick) + 6.0F;
                float sway = (Math.abs(walk % 13.0F - 6.5F) - 3.25F) / 3.25F;
                poseStack.mulPose(Axis.ZP.rotationDegrees(6.5F * sway));
            }
        }
    }

    /**
     * Reuses the vanilla iron golem crack textures on the same model geometry as a cutout overlay.
     * Levels missing from the map, such as NONE, return null from Map.of's get, so nothing is
     * drawn.
     */
    private static class MaterialGolemCrackLayer extends RenderLayer<MaterialGolem, IronGolemModel<MaterialGolem>> {
        private static final Map<Crackiness.Level, ResourceLocation> CRACK_TEXTURES = Map.of(
                Crackiness.Level.LOW, ResourceLocation.withDefaultNamespace("textures/entity/iron_golem/iron_golem_crackiness_low.png"),
                Crackiness.Level.MEDIUM, ResourceLocation.withDefaultNamespace("textures/entity/iron_golem/iron_golem_crackiness_medium.png"),
                Crackiness.Level.HIGH, ResourceLocation.withDefaultNamespace("textures/entity/iron_golem/iron_golem_crackiness_high.png")
        );

        private MaterialGolemCrackLayer(RenderLayerParent<MaterialGolem, IronGolemModel<MaterialGolem>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, MaterialGolem golem,
                           float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (golem.isInvisible()) return;
            ResourceLocation texture = CRACK_TEXTURES.get(golem.getCrackiness());
            if (texture == null) return;
            renderColoredCutoutModel(getParentModel(), texture, poseStack, buffer, packedLight, golem, 0xFFFFFFFF);
        }
    }

    private static class MaterialGolemFlowerLayer extends RenderLayer<MaterialGolem, IronGolemModel<MaterialGolem>> {
        private final BlockRenderDispatcher blockRenderer;
        private MaterialGolemFlowerLayer(RenderLayerParent<MaterialGolem, IronGolemModel<MaterialGolem>> parent, BlockRenderDispatcher blockRenderer) {
            super(parent); this.blockRenderer = blockRenderer;
        }

        /**
         * Draws the flower only while the offer-flower counter is non-zero. push and pop keep
         * these transforms from reaching later layers.
         */
        @Override public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, MaterialGolem golem,
                                     float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (golem.getOfferFlowerTick() == 0) return;
            poseStack.pushPose();
            ModelPart arm = getParentModel().getFlowerHoldingArm();
            // Moves into the arm's space so the flower follows the arm's swing; the offsets that
            // follow are in block units, e.g. 1.0625 is 17/16.
            arm.translateAndRotate(poseStack);
            poseStack.translate(-1.1875f, 1.0625f, -0.9375f);
            // renderSingleBlock draws a unit cube from 0 to 1. Shifting by 0.5, scaling and
            // rotating, then shifting back halves the flower and turns it about its own centre,
            // not its corner.
            poseStack.translate(0.5f, 0.5f, 0.5f);
            poseStack.scale(0.5f, 0.5f, 0.5f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90f));
            poseStack.translate(-0.5f, -0.5f, -0.5f);
            blockRenderer.renderSingleBlock(golem.getMaterialVariant().flower.defaultBlockState(), poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    private static class AbyssDimensionEffects extends DimensionSpecialEffects {
        /**
         * Arguments are cloud height 128, has ground, the End sky, no forced bright lightmap, and
         * constant ambient light.
         */
        private AbyssDimensionEffects() { super(128f, true, DimensionSpecialEffects.SkyType.END, false, true); }
        /**
         * Returns the same colour whatever the brightness, so the abyss fog does not darken or
         * lighten with time of day.
         */
        @Override public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
            return new Vec3(0.07, 0.03, 0.09);
        }
        /**
         * Reporting fog at every column gives the whole dimension the thick close-range fog used
         * for foggy dimensions.
         */
        @Override public boolean isFoggyAt(int x, int z) { return true; }
    }
}
