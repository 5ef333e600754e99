/*
 * A client item renderer that draws OreShieldItem stacks with the vanilla shield model, picking
 * the texture from the item's material name. A single instance is created lazily and reused.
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

    /**
     * Created on the first instance() call. Its constructor reads the client's entity models, so
     * it needs the running client.
     */
    private static OreShieldRenderer INSTANCE;

    private final ShieldModel model;

    private OreShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
        this.model = new ShieldModel(Minecraft.getInstance().getEntityModels()
                .bakeLayer(ModelLayers.SHIELD));
    }

    public static OreShieldRenderer instance() {
        if (INSTANCE == null) {
            INSTANCE = new OreShieldRenderer();
        }
        return INSTANCE;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                             PoseStack poseStack, MultiBufferSource buffers,
                             int packedLight, int packedOverlay) {
        // Stacks of any other item draw nothing.
        if (stack.getItem() instanceof OreShieldItem oreShield) {
            // For example, materialName "iron" gives
            // obsidiansurvival:textures/entity/shield/iron.png.
            ResourceLocation tex = ResourceLocation.fromNamespaceAndPath(
                    "obsidiansurvival",
                    "textures/entity/shield/" + oreShield.materialName() + ".png"
            );

            // Ванильный shield рисуется "вверх ногами" → переворачиваем
            poseStack.pushPose();
            // Mirrors Y and Z. The push/pop pair keeps the flip from affecting the caller's later
            // rendering.
            poseStack.scale(1f, -1f, -1f);

            // The foil buffer adds the enchantment glint when the stack has foil.
            VertexConsumer vc = ItemRenderer.getFoilBufferDirect(
                    buffers,
                    this.model.renderType(tex),
                    true,
                    stack.hasFoil()
            );

            // Only the handle and plate are drawn, with no banner pattern layer.
            this.model.handle().render(poseStack, vc, packedLight, packedOverlay);
            this.model.plate().render(poseStack, vc, packedLight, packedOverlay);

            poseStack.popPose();
        }
    }
}
