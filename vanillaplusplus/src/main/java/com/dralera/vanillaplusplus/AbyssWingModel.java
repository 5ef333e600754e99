/*
 * Describes and animates the client model for AbyssWing. createBodyLayer defines the geometry and
 * a 128 by 64 texture layout, and the constructor looks up the baked parts by the same names.
 * setupAnim overwrites their rotations every frame, and renderToBuffer draws the whole tree from
 * root. The jaw and wing tips are children of the head and wings, so they inherit the parent's
 * motion and their own rotations add on top. Renaming a part in createBodyLayer means the
 * constructor's getChild lookup must change with it.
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

public final class AbyssWingModel extends EntityModel<AbyssWing> {
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart wingL;
    private final ModelPart wingR;
    private final ModelPart wingTipL;
    private final ModelPart wingTipR;
    private final ModelPart tail;

    public AbyssWingModel(ModelPart root) {
        // entityCutoutNoCull draws back faces as well and uses cutout transparency.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        this.body = root.getChild("body");
        this.head = root.getChild("head");
        this.jaw = head.getChild("jaw");
        this.wingL = root.getChild("wing_l");
        this.wingR = root.getChild("wing_r");
        this.wingTipL = wingL.getChild("tip");
        this.wingTipR = wingR.getChild("tip");
        this.tail = root.getChild("tail");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition root = meshDefinition.getRoot();

        // Each addBox takes a corner and then a width, height and depth. CubeDeformation grows or
        // shrinks a box without changing its texture mapping.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -3.0F, -4.0F, 10.0F, 6.0F, 13.0F, new CubeDeformation(0.15F))
                .texOffs(0, 40).addBox(-3.0F, -5.0F, -1.0F, 6.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(28, 40).addBox(-2.0F, 3.0F, 0.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 17.0F, 0.0F));

        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 20).addBox(-4.0F, -3.5F, -7.0F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.1F))
                .texOffs(32, 20).addBox(-4.8F, -2.0F, -5.5F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(40, 20).addBox(3.8F, -2.0F, -5.5F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(48, 20).addBox(-1.0F, -6.0F, -2.5F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 16.5F, -4.0F));

        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(0, 34).addBox(-3.3F, -0.4F, -5.8F, 6.6F, 2.0F, 5.8F, new CubeDeformation(0.0F))
                .texOffs(24, 34).addBox(-2.6F, 1.0F, -5.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(28, 34).addBox(1.6F, 1.0F, -5.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 2.4F, -0.8F));

        // The left wing extends toward negative x from its hinge at x -4.5. Its tip hinges at x
        // -17.5, half a unit inside the end of the 18-wide inner segment, so the two segments
        // overlap.
        PartDefinition wingL = root.addOrReplaceChild("wing_l", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-18.0F, -1.0F, -2.0F, 18.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(40, 10).addBox(-18.0F, 0.7F, 0.0F, 18.0F, 1.0F, 5.0F, new CubeDeformation(-0.1F)),
                PartPose.offsetAndRotation(-4.5F, 16.0F, -1.0F, 0.08F, 0.1F, -0.28F));
        wingL.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(76, 0).addBox(-15.0F, -0.8F, -1.5F, 15.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(76, 9).addBox(-15.0F, 0.7F, 0.0F, 15.0F, 1.0F, 4.0F, new CubeDeformation(-0.1F)),
                PartPose.offsetAndRotation(-17.5F, 0.0F, 1.0F, 0.0F, -0.12F, -0.12F));

        // Mirrors the left wing with the same texture offsets. mirror() flips the UVs, the boxes
        // extend toward positive x, and the y and z rotations are negated.
        PartDefinition wingR = root.addOrReplaceChild("wing_r", CubeListBuilder.create()
                .texOffs(40, 0).mirror().addBox(0.0F, -1.0F, -2.0F, 18.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(40, 10).mirror().addBox(0.0F, 0.7F, 0.0F, 18.0F, 1.0F, 5.0F, new CubeDeformation(-0.1F)).mirror(false),
                PartPose.offsetAndRotation(4.5F, 16.0F, -1.0F, 0.08F, -0.1F, 0.28F));
        wingR.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(76, 0).mirror().addBox(0.0F, -0.8F, -1.5F, 15.0F, 2.0F, 6.0F, new CubeDeformation(0.0F)).mirror(false)
                .texOffs(76, 9).mirror().addBox(0.0F, 0.7F, 0.0F, 15.0F, 1.0F, 4.0F, new CubeDeformation(-0.1F)).mirror(false),
                PartPose.offsetAndRotation(17.5F, 0.0F, 1.0F, 0.0F, 0.12F, 0.12F));

        root.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(56, 28).addBox(-2.0F, -1.5F, 0.0F, 4.0F, 3.0F, 12.0F, new CubeDeformation(0.0F))
                .texOffs(88, 28).addBox(-1.0F, -1.0F, 11.0F, 2.0F, 2.0F, 9.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 17.5F, 7.0F));

        return LayerDefinition.create(meshDefinition, 128, 64);
    }

    @Override
    public void setupAnim(AbyssWing entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Head yaw and pitch arrive in degrees. They are converted to radians and scaled to 45%
        // and 28%, so the head only partly follows where the mob looks.
        float yawRad = netHeadYaw * Mth.DEG_TO_RAD;
        float pitchRad = headPitch * Mth.DEG_TO_RAD;
        // flap and fineFlap share a frequency of 0.78 radians per tick, about one beat every 8
        // ticks (2π / 0.78 ≈ 8.06). fineFlap is shifted by 0.65 radians, so its ripple trails the
        // main stroke.
        float flap = Mth.sin(ageInTicks * 0.78F) * 0.62F;
        float fineFlap = Mth.sin(ageInTicks * 0.78F + 0.65F) * 0.26F;
        float bob = Mth.sin(ageInTicks * 0.18F) * 0.07F;
        // attackTime is the attack-swing progress the renderer sets before this call. It is 0 when
        // idle and rises to 1 during a swing, which opens the jaw and sweeps the wings forward.
        float attack = this.attackTime;

        this.body.xRot = -0.1F + bob;
        this.body.zRot = Mth.sin(ageInTicks * 0.12F) * 0.025F;
        this.head.yRot = yawRad * 0.45F;
        this.head.xRot = pitchRad * 0.28F - 0.05F;
        this.jaw.xRot = 0.1F + Mth.sin(ageInTicks * 0.16F) * 0.035F + attack * 0.38F;

        // The two sides use opposite signs to stay symmetric. At peak flap 0.62, the left wing
        // sits at -0.34 - 0.62 = -0.96 radians and the right at +0.96.
        this.wingL.zRot = -0.34F - flap - attack * 0.18F;
        this.wingR.zRot = 0.34F + flap + attack * 0.18F;
        this.wingL.xRot = 0.08F + fineFlap * 0.2F + attack * 0.16F;
        this.wingR.xRot = 0.08F - fineFlap * 0.2F + attack * 0.16F;
        this.wingL.yRot = 0.1F + attack * 0.22F;
        this.wingR.yRot = -0.1F - attack * 0.22F;
        // Each tip adds 42% of the main flap plus a quarter of fineFlap to its parent's rotation,
        // so the outer segment bends further at the peak of a stroke.
        this.wingTipL.zRot = -0.14F - flap * 0.42F - fineFlap * 0.25F;
        this.wingTipR.zRot = 0.14F + flap * 0.42F + fineFlap * 0.25F;
        this.wingTipL.yRot = -0.12F - attack * 0.18F;
        this.wingTipR.yRot = 0.12F + attack * 0.18F;

        // The tail uses its own slow sine and cosine frequencies, independent of the wingbeat.
        this.tail.yRot = Mth.sin(ageInTicks * 0.2F) * 0.18F;
        this.tail.xRot = 0.05F + Mth.cos(ageInTicks * 0.17F) * 0.05F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Rendering the root draws every child part with the rotations set in setupAnim.
        this.root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
