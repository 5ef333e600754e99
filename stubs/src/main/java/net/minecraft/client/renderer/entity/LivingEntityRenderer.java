// Stand-in for Minecraft's LivingEntityRenderer: poses the model from the entity, runs the layers and posts
// NeoForge's RenderLivingEvent.Pre/Post around it, as the game does; the drawing itself does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight)).isCanceled()) return;
        poseStack.pushPose();
        model.attackTime = entity.swinging ? Math.min(1.0F, (entity.swingTime + partialTick) / 6.0F) : 0.0F;
        model.riding = entity.isPassenger();
        model.young = entity.isBaby();
        // The game interpolates body and head yaw between ticks; here the current values are used,
        // so yHeadRot 30 and yBodyRot 10 give netHeadYaw 20 at any partialTick.
        float bodyRot = entity.yBodyRot;
        float netHeadYaw = entity.yHeadRot - bodyRot;
        float headPitch = lerp(partialTick, entity.xRotO, entity.getXRot());
        float bob = entity.tickCount + partialTick;
        float scale = entity.isBaby() ? 0.5F : 1.0F;
        setupRotations(entity, poseStack, bob, bodyRot, partialTick, scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        this.scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float limbSwingAmount = 0.0F;
        float limbSwing = 0.0F;
        if (!entity.isPassenger() && entity.isAlive()) {
            limbSwingAmount = Math.min(1.0F, entity.walkAnimation.speed(partialTick));
            limbSwing = entity.walkAnimation.position(partialTick);
            if (entity.isBaby()) limbSwing *= 3.0F;
        }
        // The game calls the model's prepareMobModel just before setupAnim; that step is not done
        // here.
        model.setupAnim(entity, limbSwing, limbSwingAmount, bob, netHeadYaw, headPitch);
        // The game still draws an invisible entity, translucent, for a viewer who can see it; here
        // it is skipped.
        if (!entity.isInvisible()) {
            model.renderToBuffer(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(entity))), packedLight,
                    getOverlayCoords(entity, 0.0F), -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers)
                layer.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTick, bob, netHeadYaw, headPitch);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }

    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
        // Only body yaw and the death fall are applied; the game also turns sleeping and
        // spin-attacking entities.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yBodyRot));
        if (entity.deathTime > 0) {
            float fall = Math.min(1.0F, (float) Math.sqrt((entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
        // Drawing: the base renderer keeps the model at its own size.
    }
}
