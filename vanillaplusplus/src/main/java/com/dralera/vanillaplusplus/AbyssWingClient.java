/*
 * Registers client-only rendering for the "obsidiansurvival" mod on the mod event bus. One handler
 * registers the AbyssWingModel mesh under LAYER. The other, if the entity type exists, registers a
 * renderer that bakes that same LAYER, so both must share one location.
 */
package com.dralera.vanillaplusplus;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "obsidiansurvival", bus = EventBusSubscriber.Bus.MOD)
public final class AbyssWingClient {
    private static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss_wing"), "main");

    private AbyssWingClient() {
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, AbyssWingModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // If the entity type was never set, no renderer is registered.
        if (AbyssWingRegistration.TYPE != null) {
            event.registerEntityRenderer(AbyssWingRegistration.TYPE, Renderer::new);
        }
    }

    private static final class Renderer extends MobRenderer<AbyssWing, AbyssWingModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "textures/entity/abyss_wing.png");

        private Renderer(EntityRendererProvider.Context context) {
            // 0.72 is the shadow radius passed to MobRenderer.
            super(context, new AbyssWingModel(context.bakeLayer(LAYER)), 0.72F);
        }

        @Override
        public ResourceLocation getTextureLocation(AbyssWing entity) {
            return TEXTURE;
        }

        @Override
        protected void scale(AbyssWing entity, PoseStack poseStack, float partialTick) {
            // Enlarges the model by 12% on every axis through the pose stack.
            poseStack.scale(1.12F, 1.12F, 1.12F);
        }
    }
}
