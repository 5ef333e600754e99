/*
 * An entity model with a body part that holds the head (with its crown), two upper and two lower
 * arms and back spines, plus two legs attached directly to the root. createBodyLayer defines the
 * cubes and rest poses on a 64×64 texture. The constructor looks up the parts by the same string
 * names, so the names must stay identical in both places. Each frame, setupAnim overwrites head
 * rotation, leg and arm pitch and body roll from the walk cycle and age, and renderToBuffer draws
 * the whole tree from the root.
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

public final class NoctarchModel extends EntityModel<Noctarch> {
    /**
     * Rendering the root draws every descendant, including the crown and spines, which have no
     * field of their own.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart armLU;
    private final ModelPart armRU;
    private final ModelPart armLL;
    private final ModelPart armRL;
    private final ModelPart legL;
    private final ModelPart legR;

    /**
     * Expects a part tree baked from createBodyLayer: head and the four arms are children of body,
     * while the legs hang from root.
     */
    public NoctarchModel(ModelPart root) {
        // Cutout without back-face culling, so transparent texels are discarded and thin boxes
        // show both faces.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.armLU = body.getChild("arm_lu");
        this.armRU = body.getChild("arm_ru");
        this.armLL = body.getChild("arm_ll");
        this.armRL = body.getChild("arm_rl");
        this.legL = root.getChild("leg_l");
        this.legR = root.getChild("leg_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.getRoot();

        // The body pivot sits 11 units below the root origin, and its boxes extend upward
        // (negative y): a torso, a 16-wide shoulder bar and a 12-wide waist bar. Each box is
        // inflated slightly by its deformation.
        PartDefinition body = part.addOrReplaceChild(
            "body",
            CubeListBuilder.create()
                .texOffs(0, 18).addBox(-5.0f, -17.0f, -3.0f, 10.0f, 19.0f, 6.0f, new CubeDeformation(0.15f))
                .texOffs(28, 18).addBox(-8.0f, -14.0f, -2.5f, 16.0f, 4.0f, 5.0f, new CubeDeformation(0.1f))
                .texOffs(28, 25).addBox(-6.0f, -7.0f, -2.5f, 12.0f, 3.0f, 5.0f, new CubeDeformation(0.08f)),
            PartPose.offset(0.0f, 11.0f, 0.0f)
        );

        // The head pivots 16 units above the body pivot with a 0.08 rad forward tilt. setupAnim
        // adds the same 0.08 back because it overwrites xRot.
        PartDefinition head = body.addOrReplaceChild(
            "head",
            CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0f, -8.0f, -3.2f, 8.0f, 8.0f, 6.0f, new CubeDeformation(0.15f))
                .texOffs(25, 0).addBox(-6.0f, -6.0f, -1.2f, 2.0f, 8.0f, 2.0f, new CubeDeformation(0.1f))
                .texOffs(33, 0).addBox(4.0f, -6.0f, -1.2f, 2.0f, 8.0f, 2.0f, new CubeDeformation(0.1f)),
            PartPose.offsetAndRotation(0.0f, -16.0f, 0.0f, 0.08f, 0.0f, 0.0f)
        );

        // Parented to the head, the crown follows head yaw and pitch; PartPose.ZERO leaves it at
        // the head's own pivot.
        head.addOrReplaceChild(
            "crown",
            CubeListBuilder.create()
                .texOffs(40, 0).addBox(-4.5f, -11.0f, -2.5f, 9.0f, 3.0f, 5.0f, new CubeDeformation(0.05f))
                .texOffs(48, 9).addBox(-4.0f, -15.0f, -1.0f, 2.0f, 5.0f, 2.0f, new CubeDeformation(0.05f))
                .texOffs(48, 9).addBox(2.0f, -15.0f, -1.0f, 2.0f, 5.0f, 2.0f, new CubeDeformation(0.05f))
                .texOffs(56, 9).addBox(-1.0f, -17.0f, -1.0f, 2.0f, 7.0f, 2.0f, new CubeDeformation(0.05f)),
            PartPose.ZERO
        );

        // The upper arms hang from the ends of the shoulder bar at x = ±8 and are rolled outward
        // by ±0.25 rad as a mirrored pair. Their -0.20 rest pitch is replaced by setupAnim every
        // frame.
        body.addOrReplaceChild(
            "arm_lu",
            CubeListBuilder.create()
                .texOffs(0, 43).addBox(-2.0f, -2.0f, -2.0f, 4.0f, 20.0f, 4.0f, new CubeDeformation(0.05f)),
            PartPose.offsetAndRotation(-8.0f, -12.0f, 0.0f, -0.20f, 0.0f, 0.25f)
        );

        body.addOrReplaceChild(
            "arm_ru",
            CubeListBuilder.create()
                .texOffs(14, 43).addBox(-2.0f, -2.0f, -2.0f, 4.0f, 20.0f, 4.0f, new CubeDeformation(0.05f)),
            PartPose.offsetAndRotation(8.0f, -12.0f, 0.0f, -0.20f, 0.0f, -0.25f)
        );

        // The lower arm pair starts further down, at x = ±5, and flares wider at ±0.42 rad roll.
        // Its 0.12 rest pitch is likewise overwritten in setupAnim.
        body.addOrReplaceChild(
            "arm_ll",
            CubeListBuilder.create()
                .texOffs(28, 43).addBox(-2.0f, -1.0f, -1.5f, 3.0f, 17.0f, 3.0f, new CubeDeformation(0.02f)),
            PartPose.offsetAndRotation(-5.0f, -4.0f, 0.8f, 0.12f, 0.0f, 0.42f)
        );

        body.addOrReplaceChild(
            "arm_rl",
            CubeListBuilder.create()
                .texOffs(40, 43).addBox(-1.0f, -1.0f, -1.5f, 3.0f, 17.0f, 3.0f, new CubeDeformation(0.02f)),
            PartPose.offsetAndRotation(5.0f, -4.0f, 0.8f, 0.12f, 0.0f, -0.42f)
        );

        body.addOrReplaceChild(
            "spines",
            CubeListBuilder.create()
                .texOffs(54, 30).addBox(-1.0f, -13.0f, 2.5f, 2.0f, 3.0f, 5.0f, new CubeDeformation(0.0f))
                .texOffs(54, 30).addBox(-1.0f, -7.0f, 2.5f, 2.0f, 3.0f, 5.0f, new CubeDeformation(0.0f)),
            PartPose.ZERO
        );

        // The legs are children of root, not body, so the body's idle roll does not tilt them.
        part.addOrReplaceChild(
            "leg_l",
            CubeListBuilder.create()
                .texOffs(42, 35).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 16.0f, 4.0f, new CubeDeformation(0.03f)),
            PartPose.offset(-2.5f, 8.0f, 0.0f)
        );

        part.addOrReplaceChild(
            "leg_r",
            CubeListBuilder.create()
                .texOffs(54, 35).addBox(-2.0f, 0.0f, -2.0f, 4.0f, 16.0f, 4.0f, new CubeDeformation(0.03f)),
            PartPose.offset(2.5f, 8.0f, 0.0f)
        );

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(Noctarch entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Yaw and pitch arrive in degrees and are converted to radians for the part rotation.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        // Assigning xRot replaces the rest pose's value, so the 0.08 tilt from createBodyLayer has
        // to be added here again.
        this.head.xRot = 0.08f + headPitch * Mth.DEG_TO_RAD;

        // Walk cycle with frequency 0.6662 and amplitude scaled by limbSwingAmount. Standing still
        // gives amount 0, so swing is 0 and the legs hang straight; the two legs move in opposite
        // directions.
        float swing = Mth.cos(limbSwing * 0.6662f) * 1.05f * limbSwingAmount;
        this.legL.xRot = swing;
        this.legR.xRot = -swing;

        // A slow side-to-side sway independent of walking, peaking at ±0.08 rad with a period of
        // about 2π/0.11 ≈ 57 ticks.
        float idle = Mth.sin(ageInTicks * 0.11f) * 0.08f;
        this.body.zRot = idle;

        // The upper arms rest at -0.38 and counter-swing against the legs. For example, swing 0.5
        // gives -0.555 on the left and -0.205 on the right.
        this.armLU.xRot = -0.38f - swing * 0.35f;
        this.armRU.xRot = -0.38f + swing * 0.35f;
        // The lower arms follow the legs more gently (factor 0.22) around a 0.08 rest pitch.
        this.armLL.xRot = 0.08f + swing * 0.22f;
        this.armRL.xRot = 0.08f - swing * 0.22f;
    }

    @Override
    public void renderToBuffer(PoseStack stack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        this.root.render(stack, consumer, packedLight, packedOverlay, color);
    }
}
