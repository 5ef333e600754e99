/*
 * A client item renderer that draws ore shields with the vanilla shield model and a per-material
 * texture from the shield atlas. One lazily created instance serves every ore shield, and it bakes
 * the shield model once when constructed. For each stack it resolves the texture from the item's
 * material name, flips the pose, and renders handle and plate into a glint-capable buffer.
 */
package com.dralera.vanillaplusplus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class OreShieldRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Created on the first call to instance(), so the client and its entity models must already
     * exist by then.
     */
    private static OreShieldRenderer INSTANCE;

    private final ShieldModel model = new ShieldModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHIELD));

    private OreShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    public static OreShieldRenderer instance() {
        if (INSTANCE == null) {
            INSTANCE = new OreShieldRenderer();
        }
        return INSTANCE;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Any other item draws nothing.
        if (!(stack.getItem() instanceof OreShieldItem shieldItem)) {
            return;
        }

        Material material = new Material(
            Sheets.SHIELD_SHEET,
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "entity/shield/" + shieldItem.materialName())
        );

        poseStack.pushPose();
        // Flips the Y and Z axes of the model into item space. The push/pop pair keeps this
        // transform from leaking into later draws.
        poseStack.scale(1.0F, -1.0F, -1.0F);

        // The sprite wrapper remaps UVs into this texture's atlas region, and hasFoil switches on
        // the enchantment glint.
        VertexConsumer consumer = material.sprite().wrap(
            ItemRenderer.getFoilBufferDirect(buffer, model.renderType(material.atlasLocation()), true, stack.hasFoil())
        );

        model.handle().render(poseStack, consumer, packedLight, packedOverlay);
        model.plate().render(poseStack, consumer, packedLight, packedOverlay);

        poseStack.popPose();
    }
}
