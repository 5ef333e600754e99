/*
 * Client model for the end villager that reuses the vanilla villager body geometry;
 * createBodyLayer lays it out on a 64 by 64 texture.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class EndVillagerModel extends VillagerModel<EndVillager> {
    public EndVillagerModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(VillagerModel.createBodyModel(), 64, 64);
    }
}
