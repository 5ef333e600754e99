/*
 * Client renderer that draws the simple almanac item floating, bobbing and spinning above each
 * almanac table.
 */
package com.dralera.vanillaplusplus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class AlmanacTableRenderer implements BlockEntityRenderer<AlmanacTableBlockEntity> {
    private final ItemRenderer itemRenderer;

    public AlmanacTableRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(AlmanacTableBlockEntity table, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Game time plus the partial tick gives a smooth clock; with no level it stays at 0, so
        // the item sits still.
        float time = table.getLevel() == null ? 0.0F : table.getLevel().getGameTime() + partialTick;
        poseStack.pushPose();
        // Bobs 0.05 around 0.95 blocks up; sin(time*0.1) repeats about every 63 ticks.
        poseStack.translate(0.5F, 0.95F + (float) Math.sin(time * 0.1F) * 0.05F, 0.5F);
        // Turns 2 degrees per tick, one full turn every 180 ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(time * 2.0F));
        poseStack.scale(0.5F, 0.5F, 0.5F);
        itemRenderer.renderStatic(new ItemStack(VanillaPlusPlusMod.SIMPLE_ALMANAC.get()), ItemDisplayContext.FIXED, packedLight, packedOverlay,
                poseStack, buffer, table.getLevel(), 0);
        // Popping restores the pose pushed above, so later renderers see an unchanged stack.
        poseStack.popPose();
    }
}
