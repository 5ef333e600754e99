// Stand-in for Minecraft's BuiltInRegistries: the static registries that vanilla content and the mod register into.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.stats.StatType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class BuiltInRegistries {
    /** The registry of registries: every built-in registry below is in it under its key's location. */
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    /**
     * BLOCK, ITEM and ENTITY_TYPE are not defaulted registries here; in the game they are, falling
     * back to air, air and pig for unknown ids.
     */
    public static final MappedRegistry<Block> BLOCK = registerSimple(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = registerSimple(Registries.ITEM);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = registerSimple(Registries.ENTITY_TYPE);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<MenuType<?>> MENU = registerSimple(Registries.MENU);
    public static final MappedRegistry<ArmorMaterial> ARMOR_MATERIAL = registerSimple(Registries.ARMOR_MATERIAL);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<Feature<?>> FEATURE = registerSimple(Registries.FEATURE);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = registerSimple(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE);
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = registerSimple(Registries.RECIPE_TYPE);
    public static final MappedRegistry<Potion> POTION = registerSimple(Registries.POTION);
    public static final MappedRegistry<StatType<?>> STAT_TYPE = registerSimple(Registries.STAT_TYPE);
    public static final MappedRegistry<ResourceLocation> CUSTOM_STAT = registerSimple(Registries.CUSTOM_STAT);
    public static final MappedRegistry<VillagerProfession> VILLAGER_PROFESSION = registerSimple(Registries.VILLAGER_PROFESSION);
    public static final MappedRegistry<MemoryModuleType<?>> MEMORY_MODULE_TYPE = registerSimple(Registries.MEMORY_MODULE_TYPE);

    private BuiltInRegistries() {
    }

    /**
     * Starts each registry empty; the game also gives each one a bootstrap that registers its
     * vanilla entries.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> MappedRegistry<T> registerSimple(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        ((MappedRegistry) REGISTRY).register(ResourceKey.create((ResourceKey) REGISTRY.key(), key.location()), registry);
        return registry;
    }
}
