/*
 * Defines and animates a gaunt humanoid model. The body carries the head and both arms as
 * children, and the two legs hang from the root. The constructor fetches each part by the names
 * given in createBodyLayer, so the two must stay in step. Each frame, setupAnim sets the head's
 * turn and a walking swing, and renderToBuffer draws the whole tree from the root.
 */
package com.dralera.vanillaplusplus;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

/** The Noctarch's servant: the same gaunt shape, smaller, with one pair of arms. */
public final class NocteranModel extends EntityModel<Nocteran> {
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart armL;
    private final ModelPart armR;
    private final ModelPart legL;
    private final ModelPart legR;

    public NocteranModel(ModelPart root) {
        // Cutout rendering without backface culling, so transparent texels are dropped and inside
        // faces stay visible.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        this.body = root.getChild("body");
        // Because the head and arms are children of the body, they follow any body transform,
        // while the legs move on their own.
        this.head = body.getChild("head");
        this.armL = body.getChild("arm_l");
        this.armR = body.getChild("arm_r");
        this.legL = root.getChild("leg_l");
        this.legR = root.getChild("leg_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.getRoot();

        // The pivot sits at y 10 and the box reaches 14 upward, so the torso spans model y -4 to
        // 10; the legs then run from 10 to 24.
        PartDefinition body = part.addOrReplaceChild(
            "body",
            CubeListBuilder.create()
                .texOffs(0, 16).addBox(-4.0f, -14.0f, -2.0f, 8.0f, 14.0f, 4.0f, new CubeDeformation(0.1f)),
            PartPose.offset(0.0f, 10.0f, 0.0f)
        );

        // Pivoted at the torso's top and tilted forward 0.12 rad; setupAnim adds head pitch to
        // that same 0.12 base.
        body.addOrReplaceChild(
            "head",
            CubeListBuilder.create()
                .texOffs(0, 0).addBox(-3.5f, -7.0f, -3.0f, 7.0f, 7.0f, 6.0f, new CubeDeformation(0.1f)),
            PartPose.offsetAndRotation(0.0f, -14.0f, 0.0f, 0.12f, 0.0f, 0.0f)
        );

        // An offset of 5.5 with a half-width of 1.5 places the arm just outside the 4-wide half
        // torso. The roll of ±0.18 splays the arms outward, and the -0.15 pitch is the rest pose
        // that setupAnim keeps.
        body.addOrReplaceChild(
            "arm_l",
            CubeListBuilder.create()
                .texOffs(24, 16).addBox(-1.5f, -1.0f, -1.5f, 3.0f, 18.0f, 3.0f, new CubeDeformation(0.02f)),
            PartPose.offsetAndRotation(-5.5f, -12.0f, 0.0f, -0.15f, 0.0f, 0.18f)
        );

        body.addOrReplaceChild(
            "arm_r",
            CubeListBuilder.create()
                .texOffs(36, 16).addBox(-1.5f, -1.0f, -1.5f, 3.0f, 18.0f, 3.0f, new CubeDeformation(0.02f)),
            PartPose.offsetAndRotation(5.5f, -12.0f, 0.0f, -0.15f, 0.0f, -0.18f)
        );

        part.addOrReplaceChild(
            "leg_l",
            CubeListBuilder.create()
                .texOffs(0, 34).addBox(-1.5f, 0.0f, -1.5f, 3.0f, 14.0f, 3.0f, new CubeDeformation(0.02f)),
            PartPose.offset(-2.0f, 10.0f, 0.0f)
        );

        part.addOrReplaceChild(
            "leg_r",
            CubeListBuilder.create()
                .texOffs(12, 34).addBox(-1.5f, 0.0f, -1.5f, 3.0f, 14.0f, 3.0f, new CubeDeformation(0.02f)),
            PartPose.offset(2.0f, 10.0f, 0.0f)
        );

        // The 64 by 64 texture size bounds every texOffs above.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(Nocteran entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Angles arrive in degrees and are converted to radians.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = 0.12f + headPitch * Mth.DEG_TO_RAD;

        // Watched, it stands as still as a statue.
        float swing = entity.isFrozenByGaze() ? 0.0f : Mth.cos(limbSwing * 0.6662f) * 1.1f * limbSwingAmount;
        // Legs swing in opposite directions, and each arm swings against its own side's leg at 0.4
        // strength. For example, a swing of 0.5 gives legs 0.5 and -0.5, and arms -0.35 and 0.05.
        this.legL.xRot = swing;
        this.legR.xRot = -swing;
        this.armL.xRot = -0.15f - swing * 0.4f;
        this.armR.xRot = -0.15f + swing * 0.4f;
    }

    @Override
    public void renderToBuffer(PoseStack stack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        // Rendering the root draws every child part beneath it.
        this.root.render(stack, consumer, packedLight, packedOverlay, color);
    }
}
