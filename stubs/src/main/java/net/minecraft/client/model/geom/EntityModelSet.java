// Stand-in for Minecraft's EntityModelSet: bakes model parts from the known layer definitions
// (the vanilla ones plus those registered through EntityRenderersEvent.RegisterLayerDefinitions).
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYER_DEFINITIONS = new HashMap<>();
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    static {
        registerLayerDefinition(ModelLayers.IRON_GOLEM, IronGolemModel::createBodyLayer);
        registerLayerDefinition(ModelLayers.PLAYER, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        registerLayerDefinition(ModelLayers.SHIELD, ShieldModel::createLayer);
        registerLayerDefinition(ModelLayers.CREEPER, () -> CreeperModel.createBodyLayer(CubeDeformation.NONE));
        registerLayerDefinition(ModelLayers.ZOMBIE, () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
    }

    // Where the host (and the layer-definition event) puts each layer's definition.
    public static void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        LAYER_DEFINITIONS.put(location, definition);
    }

    public static boolean hasLayerDefinition(ModelLayerLocation location) {
        return LAYER_DEFINITIONS.containsKey(location);
    }

    /**
     * Each definition is built on first request from the static table and then cached. The game's
     * set instead fills its map on resource reload with every vanilla layer, and there an unknown
     * location also throws.
     */
    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            Supplier<LayerDefinition> supplier = LAYER_DEFINITIONS.get(location);
            if (supplier == null) throw new IllegalArgumentException(location + " has no layer definition");
            definition = supplier.get();
            roots.put(location, definition);
        }
        return definition.bakeRoot();
    }
}
