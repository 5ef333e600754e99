/*
 * Connects this mod's client-side rendering, screens and fog to NeoForge. The constructor
 * subscribes mod-bus handlers that register model layers, renderers, menu screens, sky effects and
 * item properties, and it puts the instance on the game bus for per-frame render, screen and fog
 * events. Each layer location constant is bound to a mesh factory in registerLayerDefinitions and
 * later baked by the renderer that uses the same constant, so a renderer's model exists only if
 * its layer was registered. The fog handlers act only when the camera entity is in the abyss
 * dimension. Nested classes supply the renderers, render layers, a shop icon button and the abyss
 * sky effects.
 */
package com.dralera.vanillaplusplus;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.WitherBossModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Crackiness;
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
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Because of dist = Dist.CLIENT, this class is constructed only on the physical client, so the
 * client-only types it uses are never loaded on a dedicated server.
 */
@Mod(value = "obsidiansurvival", dist = Dist.CLIENT)
public class VanillaPlusPlusClient {
    /**
     * Each location is paired with a mesh factory in registerLayerDefinitions and baked later
     * through the same constant, so a location that was baked but never registered would have no
     * model.
     */
    private static final ModelLayerLocation BONE_ARMOR_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "bone_sovereign_armor"), "main");
    private static final ModelLayerLocation BONE_SOVEREIGN_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "bone_sovereign"), "main");
    private static final ModelLayerLocation ABYSS_VILLAGER_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss_villager"), "main");
    private static final ModelLayerLocation NOCTERAN_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "nocteran"), "main");
    private static final ModelLayerLocation NOCTARCH_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "noctarch"), "main");
    /**
     * The key under which AbyssDimensionEffects is registered; the sky effects apply to any
     * dimension type that names this id.
     */
    private static final ResourceLocation ABYSS_EFFECTS = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss");
    /**
     * Lazily filled by boneArmorModel(); it stays null until that method first runs.
     */
    private static HumanoidModel<?> boneArmorModel;

    /**
     * Mod-bus listeners handle one-time registration and setup, while the game bus delivers the
     * recurring render, screen and fog events.
     */
    public VanillaPlusPlusClient(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerLayerDefinitions);
        modEventBus.addListener(this::registerMenuScreens);
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::registerDimensionEffects);
        // The instance is registered rather than the class because the @SubscribeEvent handlers
        // are instance methods.
        NeoForge.EVENT_BUS.register(this);
    }

    /**
     * The factories are only stored here; the game calls them later, when it builds the layer
     * definitions that bakeLayer reads.
     */
    private void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BONE_ARMOR_LAYER, VanillaPlusPlusClient::createBoneArmorLayer);
        event.registerLayerDefinition(BONE_SOVEREIGN_LAYER, VanillaPlusPlusClient::createBoneSovereignLayer);
        event.registerLayerDefinition(ABYSS_VILLAGER_LAYER, AbyssVillagerModel::createBodyLayer);
        event.registerLayerDefinition(NOCTERAN_LAYER, NocteranModel::createBodyLayer);
        event.registerLayerDefinition(NOCTARCH_LAYER, NoctarchModel::createBodyLayer);
    }

    /**
     * BoneSovereignRenderer wraps this mesh in the vanilla WitherBossModel, so the part names
     * shoulders, ribcage, tail, center_head, right_head and left_head must match the names that
     * model looks up. The texOffs values are UVs on the 64x64 texture declared at the end.
     */
    private static LayerDefinition createBoneSovereignLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // A deformation of zero draws each cube at exactly the size given.
        CubeDeformation bone = new CubeDeformation(0.0F);

        // The bar is 24 wide and runs from x = -12 to 12, centred on the pivot. The two 5-wide
        // stubs fill x = -15 to -10 and 10 to 15 at its outer ends.
        root.addOrReplaceChild(
                "shoulders",
                CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-12.0F, 3.0F, -1.5F, 24.0F, 4.0F, 5.0F, bone)
                        .texOffs(24, 22).addBox(-15.0F, 2.0F, 0.0F, 5.0F, 3.0F, 3.0F, bone)
                        .texOffs(24, 22).addBox(10.0F, 2.0F, 0.0F, 5.0F, 3.0F, 3.0F, bone),
                PartPose.ZERO
        );

        // The pivot sits 6.9 below the root, and the part is tipped forward about 0.204 rad (about
        // 11.7 degrees) around X. The spine box and the three rib bars, which are 13, 15 and 13
        // wide, rotate together.
        PartDefinition ribs = root.addOrReplaceChild(
                "ribcage",
                CubeListBuilder.create()
                        .texOffs(0, 22).addBox(0.0F, 0.0F, 0.0F, 3.0F, 11.0F, 3.0F, bone)
                        .texOffs(24, 22).addBox(-5.0F, 1.0F, -0.5F, 13.0F, 2.0F, 3.0F, bone)
                        .texOffs(24, 22).addBox(-6.0F, 4.0F, -0.5F, 15.0F, 2.0F, 3.0F, bone)
                        .texOffs(24, 22).addBox(-5.0F, 7.0F, -0.5F, 13.0F, 2.0F, 3.0F, bone),
                PartPose.offsetAndRotation(-2.0F, 6.9F, -0.5F, 0.20420352F, 0.0F, 0.0F)
        );
        // Sternum and core are children of the ribcage, so they take on its offset and tilt. Their
        // 0.08 inflation makes them stand slightly proud of the bones behind them.
        ribs.addOrReplaceChild("sternum", CubeListBuilder.create()
                .texOffs(12, 22).addBox(0.5F, 1.0F, -2.0F, 2.0F, 8.0F, 2.0F, new CubeDeformation(0.08F)), PartPose.ZERO);
        ribs.addOrReplaceChild("core", CubeListBuilder.create()
                .texOffs(0, 0).addBox(0.0F, 2.5F, -2.8F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.08F)), PartPose.ZERO);

        // The tail is pivoted below the ribcage and angled about 0.83 rad around X. The spike
        // child inherits that angle and reaches 4 units further along Z.
        PartDefinition tail = root.addOrReplaceChild(
                "tail",
                CubeListBuilder.create().texOffs(12, 22).addBox(0.0F, 0.0F, 0.0F, 3.0F, 7.0F, 3.0F, bone),
                PartPose.offsetAndRotation(-2.0F, 16.7F, 1.5F, 0.83252203F, 0.0F, 0.0F)
        );
        tail.addOrReplaceChild("spike", CubeListBuilder.create()
                .texOffs(0, 0).addBox(0.5F, 1.0F, 2.0F, 2.0F, 2.0F, 4.0F, bone), PartPose.ZERO);

        // The centre skull is 8 units wide with no offset. The side skulls are 6 units wide,
        // placed 9 left and 11 right of the root and 4 lower, and they use the second skull region
        // at UV (32, 0).
        addCrownedHead(root, "center_head", 0, 0, 8, PartPose.ZERO);
        addCrownedHead(root, "right_head", 32, 0, 6, PartPose.offset(-9.0F, 4.0F, 0.0F));
        addCrownedHead(root, "left_head", 32, 0, 6, PartPose.offset(11.0F, 4.0F, 0.0F));

        // Every texOffs call in this method assumes these 64x64 texture dimensions.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Builds a cube of edge size centred on its pivot, with two tilted horns and a jaw bar sized
     * from half. For size 8, half is 4 and the skull spans -4 to 4. The left horn covers x 3 to 5
     * and y -9 to -3, so it sinks 1 unit into the skull top and rises 5 above it. The jaw covers x
     * -3 to 3 and y 3 to 5, and z -5 to -3 puts it 1 unit in front of the face. For size 6 the
     * same formulas give a jaw 4 wide.
     */
    private static void addCrownedHead(PartDefinition root, String name, int skullU, int skullV, int size, PartPose pose) {
        float half = size / 2.0F;
        PartDefinition head = root.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(skullU, skullV).addBox(-half, -half, -half, size, size, size, new CubeDeformation(0.15F)), pose);
        // A roll of -0.25 rad on the left horn and +0.25 on the right tilts them in mirror image.
        head.addOrReplaceChild("horn_left", CubeListBuilder.create()
                .texOffs(0, 0).addBox(half - 1.0F, -half - 5.0F, -1.0F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.rotation(0.0F, 0.0F, -0.25F));
        head.addOrReplaceChild("horn_right", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-half - 1.0F, -half - 5.0F, -1.0F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.rotation(0.0F, 0.0F, 0.25F));
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(24, 22).addBox(-half + 1.0F, half - 1.0F, -half - 1.0F, size - 2.0F, 2.0F, 2.0F, new CubeDeformation(0.1F)), PartPose.ZERO);
    }

    /**
     * Bakes from the game's entity model set on the first call, so it must not run before that set
     * is loaded. Once built, the same instance is returned on every later call.
     */
    public static HumanoidModel<?> boneArmorModel() {
        if (boneArmorModel == null) {
            boneArmorModel = new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(BONE_ARMOR_LAYER));
        }
        return boneArmorModel;
    }

    /**
     * Starts from the vanilla humanoid mesh inflated by 1.0, so the base cubes sit outside a
     * normal body, the way an outer armour layer does. Horns, ribs and shoulder pads are then
     * added as children of the matching limbs, so they follow those limbs' animation. The 64x32
     * size matches the UVs used here.
     */
    private static LayerDefinition createBoneArmorLayer() {
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        // The horns sit at y -11 to -7, above the top of the inflated head cube. They are placed
        // symmetrically at x 3 to 5 and -5 to -3.
        head.addOrReplaceChild("left_horn", CubeListBuilder.create()
                .texOffs(0, 0).addBox(3.0F, -11.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.15F)), PartPose.ZERO);
        head.addOrReplaceChild("right_horn", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -11.0F, -1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.15F)), PartPose.ZERO);

        // Putting the ribs under body means they turn with the torso rather than staying fixed to
        // the root.
        root.getChild("body").addOrReplaceChild("ribs", CubeListBuilder.create()
                .texOffs(16, 16).addBox(-5.0F, 1.0F, -3.0F, 10.0F, 7.0F, 2.0F, new CubeDeformation(0.2F)), PartPose.ZERO);
        root.getChild("right_arm").addOrReplaceChild("shoulder", CubeListBuilder.create()
                .texOffs(40, 16).addBox(-4.5F, -3.0F, -3.0F, 5.0F, 4.0F, 6.0F, new CubeDeformation(0.25F)), PartPose.ZERO);
        // mirror() flips the UVs so the left pad reads as a reflection of the right one. Its x
        // range of -0.5 to 4.5 reflects the right pad's -4.5 to 0.5 across the arm pivot.
        root.getChild("left_arm").addOrReplaceChild("shoulder", CubeListBuilder.create().mirror()
                .texOffs(40, 16).addBox(-0.5F, -3.0F, -3.0F, 5.0F, 4.0F, 6.0F, new CubeDeformation(0.25F)), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 32);
    }

    // Hides the head parts of headless entities for this render pass; restoreSeveredHead undoes it afterwards.
    @SubscribeEvent
    public void hideSeveredHead(RenderLivingEvent.Pre<?, ?> event) {
        // Entities without the headless flag return at once, so their model parts are left
        // untouched.
        if (!event.getEntity().getData(VanillaPlusPlusMod.HEADLESS)) {
            return;
        }

        // A renderer draws every entity of its type with a single model instance. Any part hidden
        // here stays hidden for each later draw until restoreSeveredHead makes it visible again.
        EntityModel<?> model = event.getRenderer().getModel();
        if (model instanceof HeadedModel headedModel) {
            headedModel.getHead().visible = false;
        }

        // A humanoid model is also a HeadedModel, so both branches run for it. The hat is a
        // separate overlay part that would otherwise still be drawn where the head was.
        if (model instanceof HumanoidModel<?> humanoidModel) {
            humanoidModel.hat.visible = false;
        }
    }

    @SubscribeEvent
    public void restoreSeveredHead(RenderLivingEvent.Post<?, ?> event) {
        // This uses the same flag test as the Pre handler, so only models that were hidden are
        // made visible again.
        if (!event.getEntity().getData(VanillaPlusPlusMod.HEADLESS)) {
            return;
        }

        EntityModel<?> model = event.getRenderer().getModel();
        if (model instanceof HeadedModel headedModel) {
            headedModel.getHead().visible = true;
        }

        if (model instanceof HumanoidModel<?> humanoidModel) {
            humanoidModel.hat.visible = true;
        }
    }

    /**
     * Each menu type is bound to the constructor of its screen, and the client uses that
     * constructor to build the screen when a menu of that type opens.
     */
    private void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(VanillaPlusPlusMod.ALMANAC_MENU.get(), AlmanacScreen::new);
        event.register(VanillaPlusPlusMod.DRAGON_FORGE_MENU.get(), DragonForgeScreen::new);
        event.register(VanillaPlusPlusMod.DRAGON_FURNACE_MENU.get(), DragonFurnaceScreen::new);
        event.register(VanillaPlusPlusMod.SECRET_SHOP_MENU.get(), SecretShopScreen::new);
    }

    /**
     * This runs after every screen initialises and returns early for anything other than a
     * merchant screen.
     */
    @SubscribeEvent
    public void addSecretShopButton(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof MerchantScreen merchantScreen)) {
            return;
        }

        // The 20-wide button starts 26 pixels left of the panel's right edge, so it ends 6 pixels
        // inside it, 2 pixels below the top. With guiLeft 100 and xSize 276, it spans x 350 to
        // 370.
        SecretShopIconButton shopButton = new SecretShopIconButton(
                merchantScreen.getGuiLeft() + merchantScreen.getXSize() - 26,
                merchantScreen.getGuiTop() + 2
        );
        shopButton.setTooltip(Tooltip.create(Component.translatable("container.obsidiansurvival.secret_shop")));
        // Adding it through the event lets the screen draw the button and send it input like its
        // own widgets.
        event.addListener(shopButton);
    }

    /**
     * A 20x20 button with an empty label. Pressing it only sends the OpenSecretShopPayload
     * instance to the server, and nothing opens on the client side.
     */
    private static class SecretShopIconButton extends Button {
        private SecretShopIconButton(int x, int y) {
            super(x, y, 20, 20, Component.empty(), button -> PacketDistributor.sendToServer(OpenSecretShopPayload.INSTANCE), DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
            // The 16-pixel item is drawn after the frame, with a 2-pixel inset on each side, so it
            // sits centred on top of the 20-pixel button.
            graphics.renderItem(new ItemStack(Items.AMETHYST_SHARD), this.getX() + 2, this.getY() + 2);
        }

        // Icon-only button: no label text.
        @Override
        public void renderString(GuiGraphics graphics, Font font, int colour) {
        }
    }

    private void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ABYSS_EFFECTS, new AbyssDimensionEffects());
    }

    /**
     * The fixed colour replaces the computed fog colour whenever the camera's entity is in the
     * abyss dimension. The null check covers frames that have no camera entity.
     */
    @SubscribeEvent
    public void applyAbyssFogColor(ViewportEvent.ComputeFogColor event) {
        var entity = event.getCamera().getEntity();
        if (entity == null || !entity.level().dimension().equals(AbyssManager.ABYSS)) {
            return;
        }

        event.setRed(0.06F);
        event.setGreen(0.03F);
        event.setBlue(0.08F);
    }

    @SubscribeEvent
    public void applyAbyssFogDensity(ViewportEvent.RenderFog event) {
        var entity = event.getCamera().getEntity();
        if (entity == null || !entity.level().dimension().equals(AbyssManager.ABYSS)) {
            return;
        }

        // Only fog in open air is changed; fog types other than NONE keep their existing settings.
        if (event.getType() != FogType.NONE) {
            return;
        }

        event.setNearPlaneDistance(1.5F);
        // Taking the minimum means a far plane already shorter than 46 is kept: a value of 30
        // stays 30, while 192 becomes 46.
        event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), 46.0F));
        // With the cylinder shape, fog distance is measured in a cylinder around the camera rather
        // than a sphere.
        event.setFogShape(FogShape.CYLINDER);
    }

    /**
     * The item property registrations go through enqueueWork because client setup can run off the
     * main thread, and the property registry is meant to be written on it.
     */
    private void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Gives the draw time in seconds, so 20 ticks of use gives 1.0 and the value keeps
            // growing after that. It returns 0 when there is no entity or when the stack is not
            // the one being used, for example when it is shown in a GUI.
            ItemProperties.register(VanillaPlusPlusMod.OBSIDIAN_BOW.get(), ResourceLocation.withDefaultNamespace("pull"), (stack, level, entity, seed) -> {
                if (entity == null || entity.getUseItem() != stack) {
                    return 0.0F;
                }

                return (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / 20.0F;
            });
            // The identity check against getUseItem means only the stack actually being drawn
            // reports 1. An equal bow held in the other hand stays at 0.
            ItemProperties.register(VanillaPlusPlusMod.OBSIDIAN_BOW.get(), ResourceLocation.withDefaultNamespace("pulling"), (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F);

            // These ten shield items all get the same vanilla blocking property.
            Item[] shields = {
                    VanillaPlusPlusMod.COPPER_SHIELD.get(), VanillaPlusPlusMod.GOLD_SHIELD.get(), VanillaPlusPlusMod.DIAMOND_SHIELD.get(),
                    VanillaPlusPlusMod.EMERALD_SHIELD.get(), VanillaPlusPlusMod.LAPIS_SHIELD.get(), VanillaPlusPlusMod.REDSTONE_SHIELD.get(),
                    VanillaPlusPlusMod.COAL_SHIELD.get(), VanillaPlusPlusMod.QUARTZ_SHIELD.get(), VanillaPlusPlusMod.NETHERITE_SHIELD.get(),
                    VanillaPlusPlusMod.OBSIDIAN_SHIELD.get()
            };
            for (Item shield : shields) {
                // The predicate matches the one used for pulling: it gives 1.0 only for the exact
                // stack the entity is using, so a shield that is held but not raised shows its
                // normal model.
                ItemProperties.register(shield, ResourceLocation.withDefaultNamespace("blocking"), (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F);
            }
        });
    }

    /**
     * The factories are stored here, and each one is called with a renderer context when the game
     * creates its renderers.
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
    }

    /**
     * Reuses the vanilla wither model class on top of the custom mesh from
     * createBoneSovereignLayer, with a 1.25 shadow radius.
     */
    private static class BoneSovereignRenderer extends MobRenderer<BoneSovereign, WitherBossModel<BoneSovereign>> {
        private static final ResourceLocation TEXTURE =
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/bone_sovereign.png");

        private BoneSovereignRenderer(EntityRendererProvider.Context context) {
            super(context, new WitherBossModel<>(context.bakeLayer(BONE_SOVEREIGN_LAYER)), 1.25F);
        }

        @Override
        public ResourceLocation getTextureLocation(BoneSovereign entity) {
            return TEXTURE;
        }

        // Shrinks slightly while the boss is still invulnerable after spawning.
        @Override
        protected void scale(BoneSovereign entity, PoseStack poseStack, float partialTick) {
            // Starts from 1.15 and, while invulnerable, subtracts a share of 0.35 based on ticks
            // out of 220. At 220 ticks the scale is 0.80, at 110 it is 0.975, and once the ticks
            // reach 0 it is back to 1.15. Subtracting partialTick makes the growth smooth between
            // ticks.
            float scale = 1.15F;
            if (entity.getInvulnerableTicks() > 0) {
                scale -= (entity.getInvulnerableTicks() - partialTick) / 220.0F * 0.35F;
            }
            poseStack.scale(scale, scale, scale);
        }
    }

    private static class NocteranRenderer extends MobRenderer<Nocteran, NocteranModel> {
        private static final ResourceLocation TEXTURE =
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/nocteran.png");

        private NocteranRenderer(EntityRendererProvider.Context context) {
            super(context, new NocteranModel(context.bakeLayer(NOCTERAN_LAYER)), 0.55F);
        }

        @Override
        public ResourceLocation getTextureLocation(Nocteran entity) {
            return TEXTURE;
        }

        @Override
        protected void scale(Nocteran entity, PoseStack poseStack, float partialTick) {
            // A fixed 8% enlargement, applied on every frame.
            poseStack.scale(1.08F, 1.08F, 1.08F);
        }
    }


    private static class NoctarchRenderer extends MobRenderer<Noctarch, NoctarchModel> {
        private static final ResourceLocation TEXTURE =
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/noctarch.png");

        private NoctarchRenderer(EntityRendererProvider.Context context) {
            super(context, new NoctarchModel(context.bakeLayer(NOCTARCH_LAYER)), 0.9F);
        }

        @Override
        public ResourceLocation getTextureLocation(Noctarch entity) {
            return TEXTURE;
        }

        @Override
        protected void scale(Noctarch entity, PoseStack poseStack, float partialTick) {
            // Swings between 1.325 and 1.355 around 1.34. A rate of 0.08 per tick gives one full
            // pulse about every 78.5 ticks, which is roughly 3.9 seconds, and adding partialTick
            // keeps the motion smooth between ticks.
            float pulse = 1.34F + Mth.sin((entity.tickCount + partialTick) * 0.08F) * 0.015F;
            poseStack.scale(pulse, pulse, pulse);
        }
    }

    private static class EndVillagerRenderer extends HumanoidMobRenderer<EndVillager, PlayerModel<EndVillager>> {
        private static final ResourceLocation TEXTURE =
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/end_villager.png");

        private EndVillagerRenderer(EntityRendererProvider.Context context) {
            // Uses the vanilla player layer, with false selecting the wide-arm variant.
            // HumanoidMobRenderer adds the standard humanoid layers, such as held items and head
            // items.
            super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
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

        @Override
        public ResourceLocation getTextureLocation(AbyssVillager entity) {
            return TEXTURE;
        }

        @Override
        protected void scale(AbyssVillager entity, PoseStack poseStack, float partialTick) {
            // A fixed 5% enlargement over the model's own size.
            poseStack.scale(1.05F, 1.05F, 1.05F);
        }
    }

    private static class MaterialGolemRenderer extends MobRenderer<MaterialGolem, IronGolemModel<MaterialGolem>> {
        private MaterialGolemRenderer(EntityRendererProvider.Context context) {
            // Reuses the vanilla iron golem model. The crack overlay is added first and the held
            // flower second, and the layers render in that order.
            super(context, new IronGolemModel<>(context.bakeLayer(ModelLayers.IRON_GOLEM)), 0.7F);
            this.addLayer(new MaterialGolemCrackLayer(this));
            this.addLayer(new MaterialGolemFlowerLayer(this, context.getBlockRenderDispatcher()));
        }

        @Override
        public ResourceLocation getTextureLocation(MaterialGolem entity) {
            // The texture path is built on every call from the enum constant's name, lowercased
            // with Locale.ROOT so the result does not depend on the system locale. A constant
            // named ABC maps to material_golem/abc.png.
            return ResourceLocation.fromNamespaceAndPath(
                    "obsidiansurvival",
                    "textures/entity/material_golem/"
                            + entity.getMaterialVariant().name().toLowerCase(Locale.ROOT)
                            + ".png"
            );
        }

        @Override
        protected void setupRotations(MaterialGolem entity, PoseStack poseStack, float ageInTicks, float rotYaw, float partialTick, float scale) {
            super.setupRotations(entity, poseStack, ageInTicks, rotYaw, partialTick, scale);
            // Below a walk speed of 0.01 no sway is added, so a golem standing still stays
            // upright.
            if (entity.walkAnimation.speed() >= 0.01F) {
                // Triangle wave over the walk cycle, giving a side-to-side sway while walking.
                float rotation = (Math.abs((entity.walkAnimation.position(partialTick) + 6.0F) % 13.0F - 6.5F) - 3.25F) / 3.25F;
                // The wave lies between -1 and 1, so the roll is at most 6.5 degrees either way.
                // At a walk position of 0.5 the inner term is 0, which gives -1 and a roll of -6.5
                // degrees.
                poseStack.mulPose(Axis.ZP.rotationDegrees(6.5F * rotation));
            }
        }
    }

    private static class MaterialGolemCrackLayer extends RenderLayer<MaterialGolem, IronGolemModel<MaterialGolem>> {
        /**
         * Reuses the vanilla iron golem crack textures. There is no entry for
         * Crackiness.Level.NONE, so an undamaged golem gets null and the overlay is skipped.
         */
        private static final Map<Crackiness.Level, ResourceLocation> CRACK_TEXTURES = Map.of(
                Crackiness.Level.LOW, ResourceLocation.withDefaultNamespace("textures/entity/iron_golem/iron_golem_crackiness_low.png"),
                Crackiness.Level.MEDIUM, ResourceLocation.withDefaultNamespace("textures/entity/iron_golem/iron_golem_crackiness_medium.png"),
                Crackiness.Level.HIGH, ResourceLocation.withDefaultNamespace("textures/entity/iron_golem/iron_golem_crackiness_high.png")
        );

        private MaterialGolemCrackLayer(RenderLayerParent<MaterialGolem, IronGolemModel<MaterialGolem>> renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                           MaterialGolem entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // An invisible golem gets no crack overlay.
            if (entity.isInvisible()) {
                return;
            }

            ResourceLocation texture = CRACK_TEXTURES.get(entity.getCrackiness());
            if (texture != null) {
                // Draws the parent model a second time using the crack texture, with cutout
                // transparency. The colour 0xFFFFFFFF is opaque white, so the texture is not
                // tinted.
                this.renderColoredCutoutModel(this.getParentModel(), texture, poseStack, buffer, packedLight, entity, 0xFFFFFFFF);
            }
        }
    }

    private static class MaterialGolemFlowerLayer extends RenderLayer<MaterialGolem, IronGolemModel<MaterialGolem>> {
        private final BlockRenderDispatcher blockRenderer;

        private MaterialGolemFlowerLayer(RenderLayerParent<MaterialGolem, IronGolemModel<MaterialGolem>> renderer, BlockRenderDispatcher blockRenderer) {
            super(renderer);
            this.blockRenderer = blockRenderer;
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                           MaterialGolem entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // A tick value of 0 means the golem is not offering a flower, so nothing is drawn.
            if (entity.getOfferFlowerTick() == 0) {
                return;
            }

            // Places the variant's flower in the golem's offering hand.
            poseStack.pushPose();
            // Moves the stack into the arm's space so the flower follows the arm's animation. The
            // push and pop around these steps keep the transforms from leaking into later layers.
            this.getParentModel().getFlowerHoldingArm().translateAndRotate(poseStack);
            poseStack.translate(-1.1875F, 1.0625F, -0.9375F);
            // renderSingleBlock draws a unit cube from 0 to 1. Moving to its centre, scaling to
            // half size, turning -90 degrees around X and moving back makes the scale and rotation
            // pivot on the block's middle rather than its corner.
            poseStack.translate(0.5F, 0.5F, 0.5F);
            poseStack.scale(0.5F, 0.5F, 0.5F);
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            // Draws the flower block that belongs to the golem's material variant, in its default
            // state and with no damage overlay.
            this.blockRenderer.renderSingleBlock(entity.getMaterialVariant().flower.defaultBlockState(), poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    /**
     * ArrowRenderer supplies the arrow geometry, and this class only swaps in its own texture.
     */
    private static class ObsidianArrowRenderer extends ArrowRenderer<ObsidianArrowEntity> {
        private static final ResourceLocation TEXTURE =
                ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/projectiles/obsidian_arrow.png");

        private ObsidianArrowRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation getTextureLocation(ObsidianArrowEntity entity) {
            return TEXTURE;
        }
    }

    private static class AbyssDimensionEffects extends DimensionSpecialEffects {
        private AbyssDimensionEffects() {
            // The arguments set the cloud height to 128, ground to true, the end-style sky, no
            // forced bright lightmap, and constant ambient light.
            super(128.0F, true, SkyType.END, false, true);
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
            // Ignores both the incoming colour and the brightness and always returns one dark
            // colour. applyAbyssFogColor also sets a fog colour for cameras in the abyss
            // dimension, with slightly different values.
            return new Vec3(0.07D, 0.03D, 0.09D);
        }

        @Override
        public boolean isFoggyAt(int x, int y) {
            // Returning true for every column makes the renderer use its thick-fog setting
            // everywhere in the dimension.
            return true;
        }
    }
}
