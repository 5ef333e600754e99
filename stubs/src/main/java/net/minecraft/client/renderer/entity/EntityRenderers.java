// Stand-in for Minecraft's EntityRenderers: the renderer provider registered for each entity type
// (filled by EntityRenderersEvent.RegisterRenderers) and the renderers built from them.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        // the vanilla renderers the game registers itself
        register(EntityType.ZOMBIE, ZombieRenderer::new);
        // Only two here; the game registers every vanilla entity type's renderer.
        register(EntityType.CREEPER, CreeperRenderer::new);
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> {
            try {
                renderers.put(type, provider.create(context));
            } catch (Exception e) {
                throw new IllegalStateException("The renderer of " + type + " could not be built", e);
            }
        });
        return renderers;
    }
}
