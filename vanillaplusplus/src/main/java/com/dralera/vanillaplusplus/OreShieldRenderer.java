/*
 * Draws ore shield items with the vanilla shield model, picking a texture per material. One lazily
 * created instance is shared by all ore shield items, and it reads the client's model set when it
 * is first built.
 */
package com.dralera.vanillaplusplus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class OreShieldRenderer extends BlockEntityWithoutLevelRenderer {
    private static OreShieldRenderer INSTANCE;

    private final ShieldModel model;

    /**
     * Builds from the running client's renderers and the baked shield layer, so it can only be
     * created on the client.
     */
    private OreShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        this.model = new ShieldModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHIELD));
    }

    public static OreShieldRenderer instance() {
        if (INSTANCE == null) {
            INSTANCE = new OreShieldRenderer();
        }

        return INSTANCE;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (stack.getItem() instanceof OreShieldItem shieldItem) {
            // Builds the texture path from the material, so "iron" maps to
            // textures/entity/shield/iron.png in the obsidiansurvival namespace.
            ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/shield/" + shieldItem.materialName() + ".png");

            poseStack.pushPose();
            // Flips the Y and Z axes the way the vanilla shield renderer does. The push/pop pair
            // keeps this flip confined to the shield.
            poseStack.scale(1.0F, -1.0F, -1.0F);

            // Adds the glint only when the stack has foil. Only the handle and plate are drawn,
            // with no banner pattern.
            VertexConsumer consumer = ItemRenderer.getFoilBufferDirect(buffer, model.renderType(texture), true, stack.hasFoil());
            model.handle().render(poseStack, consumer, packedLight, packedOverlay);
            model.plate().render(poseStack, consumer, packedLight, packedOverlay);
            poseStack.popPose();
        }
    }
}
