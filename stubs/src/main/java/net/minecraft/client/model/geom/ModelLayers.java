// Stand-in for Minecraft's ModelLayers: the vanilla layer locations the mod names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation CREEPER = register("creeper");
    public static final ModelLayerLocation IRON_GOLEM = register("iron_golem");
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation SHIELD = register("shield");
    public static final ModelLayerLocation ZOMBIE = register("zombie");

    /**
     * Unlike the game's register, no set of all layers is kept and duplicate registrations are not
     * rejected.
     */
    private static ModelLayerLocation register(String path) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(path), "main");
    }
}
