/*
 * Client-side setup for the Infernal armor model and its mob-highlight test. A layer location is
 * built for each of the four armor slots, and registerLayers supplies their definitions. The item
 * extension bakes one model per slot on first use and caches it. refreshModels empties that cache
 * when layers are re-added, so the models are baked again afterwards. shouldHighlightMob combines
 * the local player's state with InfernalArmorEffects.hasFullSet.
 */
package com.dralera.vanillaplusplus;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "obsidiansurvival", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class InfernalArmorClient {
    public static final double SOUL_SIGHT_RANGE = 48.0;

    /**
     * There is one layer per armor slot, all under the same model location and told apart by
     * slot.getName().
     */
    private static final Map<EquipmentSlot, ModelLayerLocation> LAYERS = new EnumMap<>(EquipmentSlot.class);
    /**
     * Models are baked lazily, and each one is shared by every entity wearing that piece.
     */
    private static final Map<EquipmentSlot, InfernalArmorModel> MODELS = new EnumMap<>(EquipmentSlot.class);
    static {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            LAYERS.put(slot, new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "infernal_armor"), slot.getName()));
    }

    private InfernalArmorClient() {
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        LAYERS.forEach((slot, layer) -> event.registerLayerDefinition(layer, () -> InfernalArmorModel.createLayer(slot)));
    }

    @SubscribeEvent
    public static void registerExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            // Slots without a layer, such as the hands, keep the vanilla model. A missing slot is
            // baked on its first request, from the layer registered for it.
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                if (!LAYERS.containsKey(slot))
                    return original;
                return MODELS.computeIfAbsent(slot, key -> new InfernalArmorModel(
                        Minecraft.getInstance().getEntityModels().bakeLayer(LAYERS.get(key))));
            }
        }, VanillaPlusPlusMod.INFERNAL_HELMET.get(), VanillaPlusPlusMod.INFERNAL_CHESTPLATE.get(),
                VanillaPlusPlusMod.INFERNAL_LEGGINGS.get(), VanillaPlusPlusMod.INFERNAL_BOOTS.get());
    }

    @SubscribeEvent
    public static void refreshModels(EntityRenderersEvent.AddLayers event) {
        // The next armor render then bakes from the current model set instead of reusing models
        // built before this event.
        MODELS.clear();
    }

    /**
     * Squared distances are compared, so 48 blocks becomes 2304. The result is false when there is
     * no local player, for spectators, for non-Mob or dead entities, and without the full set.
     */
    public static boolean shouldHighlightMob(Entity entity) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && !player.isSpectator() && entity instanceof Mob
                && entity.isAlive() && player.distanceToSqr(entity) <= SOUL_SIGHT_RANGE * SOUL_SIGHT_RANGE
                && InfernalArmorEffects.hasFullSet(player);
    }
}
