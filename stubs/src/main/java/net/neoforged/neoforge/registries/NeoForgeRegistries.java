// Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds (attachment types), with their keys.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

public class NeoForgeRegistries {
    /** Also put in BuiltInRegistries.REGISTRY, so RegisterEvent is posted for it like for the vanilla registries. */
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = addToRoot(new MappedRegistry<>(Keys.ATTACHMENT_TYPES));

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> addToRoot(MappedRegistry<T> registry) {
        ((MappedRegistry) BuiltInRegistries.REGISTRY).register(ResourceKey.create((ResourceKey) BuiltInRegistries.REGISTRY.key(), registry.key().location()), registry);
        return registry;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));
    }
}
