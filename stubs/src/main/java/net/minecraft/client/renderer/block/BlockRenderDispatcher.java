// Stand-in for Minecraft's BlockRenderDispatcher: draws single blocks; no renderer is rebuilt, so nothing is drawn.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Drawing: nothing to do without a renderer.
    }
}
