/*
 * Registers the AbyssWing entity type and its spawn egg on the mod event bus. It then adds the egg
 * to the spawn-egg creative tab and supplies the entity's attributes. TYPE and SPAWN_EGG are
 * filled inside the registration suppliers and read by the other two handlers and by
 * AbyssWingSpawner. Those readers check for null, so they do nothing if registration has not
 * produced the values.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "obsidiansurvival", bus = EventBusSubscriber.Bus.MOD)
public final class AbyssWingRegistration {
    public static EntityType<AbyssWing> TYPE;
    public static SpawnEggItem SPAWN_EGG;

    private AbyssWingRegistration() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        ResourceLocation typeId = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss_wing");
        // RegisterEvent fires once per registry, and each supplier runs only for the matching
        // registry.
        event.register(Registries.ENTITY_TYPE, typeId, () -> {
            // The hitbox is 1.55 wide and 1.15 tall. The clientTrackingRange is given in chunks.
            TYPE = EntityType.Builder.of(AbyssWing::new, MobCategory.MONSTER)
                    .sized(1.55F, 1.15F)
                    .eyeHeight(0.78F)
                    .fireImmune()
                    .clientTrackingRange(12)
                    .build(typeId.toString());
            return TYPE;
        });

        ResourceLocation eggId = ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss_wing_spawn_egg");
        event.register(Registries.ITEM, eggId, () -> {
            // The two ints are the egg's base and spot colours. The egg spawns whatever TYPE holds
            // when this supplier runs.
            SPAWN_EGG = new SpawnEggItem(TYPE, 0x100B18, 0x53D8D1, new Item.Properties().rarity(Rarity.RARE));
            return SPAWN_EGG;
        });
    }

    @SubscribeEvent
    public static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (SPAWN_EGG != null && event.getTabKey().equals(CreativeModeTabs.SPAWN_EGGS)) {
            event.accept(SPAWN_EGG);
        }
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        if (TYPE != null) {
            event.put(TYPE, AbyssWing.createAttributes().build());
        }
    }
}
