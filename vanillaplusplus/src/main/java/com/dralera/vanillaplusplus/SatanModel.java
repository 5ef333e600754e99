/*
 * Defines and animates a layered model for the Satan entity, with the mesh built on a 256×256
 * texture. createBodyLayer builds a named part tree. The constructor looks up the parts it
 * animates by those same names, so names and nesting must match in both places. Every frame,
 * setupAnim overwrites rotations and the torso height using age, limb swing, head angles and
 * attack progress. renderToBuffer draws the whole tree from root, while renderEyes draws only the
 * eye cubes, placed under the torso and head transforms, into whatever buffer the caller passes.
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

public final class SatanModel extends EntityModel<Satan> {
    /**
     * Multiplier from degrees to radians, so -8.0F * DEG is about -0.1396 rad.
     */
    private static final float DEG = Mth.DEG_TO_RAD;
    /**
     * Root holds the torso and both legs directly, so the torso bob in setupAnim moves head, arms,
     * wings and tail but never the legs.
     */
    private final ModelPart root;
    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart eyes;
    private final ModelPart jaw;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart leftWingTip;
    private final ModelPart rightWingTip;
    private final ModelPart tail;
    private final ModelPart tailTip;

    public SatanModel(ModelPart root) {
        // entityCutoutNoCull draws with alpha cutout and no back-face culling, so the thin wing
        // and talon boxes stay visible from behind.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        // Each lookup must name a child created in createBodyLayer under the same parent. Horns,
        // crown spikes, claws and talons get no field and move only with their parents.
        this.torso = root.getChild("torso");
        this.head = torso.getChild("head");
        this.eyes = head.getChild("eyes");
        this.jaw = head.getChild("jaw");
        this.leftArm = torso.getChild("left_arm");
        this.rightArm = torso.getChild("right_arm");
        this.leftWing = torso.getChild("left_wing");
        this.rightWing = torso.getChild("right_wing");
        this.leftWingTip = leftWing.getChild("tip");
        this.rightWingTip = rightWing.getChild("tip");
        this.tail = torso.getChild("tail");
        this.tailTip = tail.getChild("tip");
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
    }

    /**
     * Each texOffs gives the box's top-left UV on the 256×256 sheet. A CubeDeformation inflates
     * the box by that amount on every side without changing its UV layout.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The torso pivot sits 9 units below root. setupAnim reuses 9.0F as the base of its bob,
        // so both values must change together.
        PartDefinition torso = root.addOrReplaceChild("torso", CubeListBuilder.create()
                .texOffs(0, 64).addBox(-10.0F, -18.0F, -5.0F, 20.0F, 19.0F, 10.0F, new CubeDeformation(0.35F))
                .texOffs(64, 64).addBox(-13.0F, -17.0F, -4.5F, 26.0F, 5.0F, 9.0F, new CubeDeformation(0.45F))
                .texOffs(0, 96).addBox(-8.0F, -15.0F, -6.4F, 16.0F, 12.0F, 2.0F, new CubeDeformation(0.18F))
                .texOffs(40, 96).addBox(-6.0F, -2.0F, -4.0F, 12.0F, 7.0F, 8.0F, new CubeDeformation(0.25F)),
                PartPose.offset(0.0F, 9.0F, 0.0F));

        // Offset -19 puts the head pivot just above the torso's top box, which starts at y -18.
        PartDefinition head = torso.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-7.0F, -9.0F, -7.0F, 14.0F, 11.0F, 13.0F, new CubeDeformation(0.25F))
                .texOffs(56, 0).addBox(-6.0F, -5.5F, -9.0F, 12.0F, 6.0F, 3.0F, new CubeDeformation(0.18F))
                .texOffs(88, 0).addBox(-4.5F, -6.5F, -9.5F, 9.0F, 3.0F, 1.0F, new CubeDeformation(0.15F)),
                PartPose.offset(0.0F, -19.0F, -0.5F));
        // PartPose.ZERO makes the eyes share the head pivot. Their z of -9.92 puts them in front
        // of the brow box, whose front face is at -9.5 less 0.15 of inflation, so -9.65.
        head.addOrReplaceChild("eyes", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.8F, -5.35F, -9.92F, 2.8F, 1.25F, 0.35F, new CubeDeformation(0.04F))
                .texOffs(8, 0).addBox(2.0F, -5.35F, -9.92F, 2.8F, 1.25F, 0.35F, new CubeDeformation(0.04F)),
                PartPose.ZERO);
        // With a zero pose the jaw rotates about the head pivot when setupAnim sets jaw.xRot.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(56, 12).addBox(-5.0F, -1.0F, -8.6F, 10.0F, 4.0F, 4.0F, new CubeDeformation(0.18F)),
                PartPose.ZERO);

        // Left and right horns mirror each other: x is ±5.5 and z rotation is ∓34°.
        PartDefinition leftHorn = head.addOrReplaceChild("left_horn", CubeListBuilder.create()
                .texOffs(0, 28).addBox(-1.5F, -7.0F, -1.5F, 3.0F, 8.0F, 3.0F, new CubeDeformation(0.15F)),
                PartPose.offsetAndRotation(5.5F, -7.0F, -0.5F, -18.0F * DEG, 0.0F, -34.0F * DEG));
        // The tip's offset of -6 runs along the already rotated horn axis, and its extra -27° lean
        // adds to the horn's -34°, which curls the horn outward.
        leftHorn.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(14, 28).addBox(-1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(0.08F)),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, -10.0F * DEG, 0.0F, -27.0F * DEG));
        PartDefinition rightHorn = head.addOrReplaceChild("right_horn", CubeListBuilder.create()
                .texOffs(24, 28).addBox(-1.5F, -7.0F, -1.5F, 3.0F, 8.0F, 3.0F, new CubeDeformation(0.15F)),
                PartPose.offsetAndRotation(-5.5F, -7.0F, -0.5F, -18.0F * DEG, 0.0F, 34.0F * DEG));
        rightHorn.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(38, 28).addBox(-1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F, new CubeDeformation(0.08F)),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, -10.0F * DEG, 0.0F, 27.0F * DEG));
        // Three spikes on the back of the head share one box shape. Only position, UV and sideways
        // lean differ.
        addCrownSpike(head, "crown_center", 0.0F, -9.0F, 1.5F, 48, 28, 0.0F);
        addCrownSpike(head, "crown_left", 3.5F, -8.3F, 2.0F, 58, 28, -12.0F);
        addCrownSpike(head, "crown_right", -3.5F, -8.3F, 2.0F, 68, 28, 12.0F);

        // The arm pivot is at the shoulder, ±11.5 from center. Its three stacked boxes reach y 30,
        // so the claws at y 28 hang from the hand box.
        PartDefinition leftArm = torso.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(0, 116).addBox(-1.0F, -3.5F, -4.0F, 8.0F, 17.0F, 8.0F, new CubeDeformation(0.28F))
                .texOffs(34, 116).addBox(0.0F, 12.0F, -3.5F, 7.0F, 14.0F, 7.0F, new CubeDeformation(0.18F))
                .texOffs(64, 116).addBox(-0.5F, 24.0F, -5.0F, 8.0F, 6.0F, 10.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(11.5F, -14.0F, 0.0F, -8.0F * DEG, 0.0F, -8.0F * DEG));
        addClaws(leftArm, false);
        PartDefinition rightArm = torso.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(104, 116).addBox(-7.0F, -3.5F, -4.0F, 8.0F, 17.0F, 8.0F, new CubeDeformation(0.28F))
                .texOffs(138, 116).addBox(-7.0F, 12.0F, -3.5F, 7.0F, 14.0F, 7.0F, new CubeDeformation(0.18F))
                .texOffs(168, 116).addBox(-7.5F, 24.0F, -5.0F, 8.0F, 6.0F, 10.0F, new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(-11.5F, -14.0F, 0.0F, -8.0F * DEG, 0.0F, 8.0F * DEG));
        addClaws(rightArm, true);

        // The initial 12°, 31° and -23° match the baselines in setupAnim. yRot and zRot are
        // overwritten every frame, so only xRot here shows unchanged.
        PartDefinition leftWing = torso.addOrReplaceChild("left_wing", CubeListBuilder.create()
                .texOffs(0, 152).addBox(0.0F, -1.5F, -1.5F, 16.0F, 3.0F, 3.0F, new CubeDeformation(0.12F))
                .texOffs(40, 152).addBox(2.0F, 0.5F, -1.0F, 3.0F, 13.0F, 2.0F, new CubeDeformation(0.08F)),
                PartPose.offsetAndRotation(8.0F, -14.0F, 4.5F, 12.0F * DEG, 31.0F * DEG, -23.0F * DEG));
        // The tip pivot at x 15 sits near the end of the 16-long spar, so tip rotations bend the
        // wing at that joint.
        PartDefinition leftWingTip = leftWing.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(52, 152).addBox(0.0F, -1.2F, -1.2F, 14.0F, 2.4F, 2.4F, new CubeDeformation(0.08F))
                .texOffs(84, 152).addBox(2.0F, 0.0F, -0.8F, 2.0F, 14.0F, 1.6F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(15.0F, 0.0F, 0.0F, 0.0F, -8.0F * DEG, -35.0F * DEG));
        leftWingTip.addOrReplaceChild("talon", CubeListBuilder.create()
                .texOffs(94, 152).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(13.0F, 0.0F, 0.0F, 0.0F, 0.0F, -38.0F * DEG));

        PartDefinition rightWing = torso.addOrReplaceChild("right_wing", CubeListBuilder.create()
                .texOffs(104, 152).addBox(-16.0F, -1.5F, -1.5F, 16.0F, 3.0F, 3.0F, new CubeDeformation(0.12F))
                .texOffs(144, 152).addBox(-5.0F, 0.5F, -1.0F, 3.0F, 13.0F, 2.0F, new CubeDeformation(0.08F)),
                PartPose.offsetAndRotation(-8.0F, -14.0F, 4.5F, 12.0F * DEG, -31.0F * DEG, 23.0F * DEG));
        PartDefinition rightWingTip = rightWing.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(156, 152).addBox(-14.0F, -1.2F, -1.2F, 14.0F, 2.4F, 2.4F, new CubeDeformation(0.08F))
                .texOffs(188, 152).addBox(-4.0F, 0.0F, -0.8F, 2.0F, 14.0F, 1.6F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(-15.0F, 0.0F, 0.0F, 0.0F, 8.0F * DEG, 35.0F * DEG));
        rightWingTip.addOrReplaceChild("talon", CubeListBuilder.create()
                .texOffs(198, 152).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(-13.0F, 0.0F, 0.0F, 0.0F, 0.0F, 38.0F * DEG));

        // The tail leaves the lower back pitched 35°. Its tip pivot is 16 along the 18-long tail
        // box.
        PartDefinition tail = torso.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(0, 196).addBox(-2.5F, -1.5F, 0.0F, 5.0F, 5.0F, 18.0F, new CubeDeformation(0.12F)),
                PartPose.offsetAndRotation(0.0F, 1.0F, 3.5F, 35.0F * DEG, 0.0F, 0.0F));
        tail.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(48, 196).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 16.0F, new CubeDeformation(0.08F))
                .texOffs(80, 196).addBox(-5.0F, -4.0F, 14.0F, 10.0F, 9.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.offsetAndRotation(0.0F, 1.0F, 16.0F, 18.0F * DEG, 0.0F, 0.0F));

        // The legs hang from root at y 0 and reach down to y 26, which is the 21 offset plus the
        // 5-tall foot.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(112, 196).addBox(-4.5F, 0.0F, -4.0F, 8.0F, 13.0F, 8.0F, new CubeDeformation(0.22F))
                .texOffs(146, 196).addBox(-4.0F, 11.0F, -3.5F, 7.0F, 13.0F, 7.0F, new CubeDeformation(0.14F))
                .texOffs(176, 196).addBox(-4.5F, 21.0F, -7.0F, 8.0F, 5.0F, 11.0F, new CubeDeformation(0.16F)),
                PartPose.offset(5.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(112, 224).addBox(-3.5F, 0.0F, -4.0F, 8.0F, 13.0F, 8.0F, new CubeDeformation(0.22F))
                .texOffs(146, 224).addBox(-3.0F, 11.0F, -3.5F, 7.0F, 13.0F, 7.0F, new CubeDeformation(0.14F))
                .texOffs(176, 224).addBox(-3.5F, 21.0F, -7.0F, 8.0F, 5.0F, 11.0F, new CubeDeformation(0.16F)),
                PartPose.offset(-5.0F, 0.0F, 0.0F));
        // Texture size must cover every texOffs region used above, up to u 232 for the claws and v
        // 224 for the right leg.
        return LayerDefinition.create(mesh, 256, 256);
    }

    /**
     * The spike box matches the horn base. Every spike tilts back 8°, and zRotation, given in
     * degrees, sets its sideways lean.
     */
    private static void addCrownSpike(PartDefinition head, String name, float x, float y, float z, int u, int v, float zRotation) {
        head.addOrReplaceChild(name, CubeListBuilder.create()
                .texOffs(u, v).addBox(-1.5F, -7.0F, -1.5F, 3.0F, 8.0F, 3.0F, new CubeDeformation(0.08F)),
                PartPose.offsetAndRotation(x, y, z, -8.0F * DEG, 0.0F, zRotation * DEG));
    }

    /**
     * Three claws are spaced 2.4 apart. The left arm places them at x 1, 3.4 and 5.8, the right at
     * -6, -3.6 and -1.2, with UV u at 216, 224 and 232.
     */
    private static void addClaws(PartDefinition arm, boolean right) {
        float baseX = right ? -6.0F : 1.0F;
        for (int index = 0; index < 3; index++) {
            arm.addOrReplaceChild("claw_" + index, CubeListBuilder.create()
                    .texOffs(216 + index * 8, 116).addBox(-0.7F, 0.0F, -1.0F, 1.4F, 7.0F, 2.0F, new CubeDeformation(0.05F)),
                    PartPose.offsetAndRotation(baseX + index * 2.4F, 28.0F, -4.0F, -27.0F * DEG, 0.0F, 0.0F));
        }
    }

    @Override
    public void setupAnim(Satan entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // sin(idle) repeats every 2π/0.075, about 84 ticks, and the slower and faster motions
        // below derive from this one clock.
        float idle = ageInTicks * 0.075F;
        // The walk swing peaks at ±0.75 rad when limbSwingAmount is 1 and is zero when standing
        // still.
        float walk = Mth.cos(limbSwing * 0.62F) * 0.75F * limbSwingAmount;
        // attackTime runs from 0 to 1 during a swing. sin(π·t) rises to 1 at t 0.5 and returns to
        // 0, for example 0.707 at t 0.25, so attack terms vanish between swings.
        float attack = Mth.sin(attackTime * Mth.PI);
        float wingPulse = Mth.sin(idle * 0.8F) * 0.055F;
        torso.y = 9.0F + Mth.sin(idle) * 0.22F;
        torso.zRot = Mth.sin(idle * 0.45F) * 0.018F;
        // Head turns lag the view by scaling, so a 40° yaw turns the head 30°.
        head.yRot = netHeadYaw * DEG * 0.75F;
        head.xRot = headPitch * DEG * 0.65F;
        // The jaw rests slightly open at 0.08 rad, wobbles ±0.045, and at attack peak reaches
        // about 0.345 rad.
        jaw.xRot = (0.08F + Mth.sin(idle * 1.3F) * 0.045F + attack * 0.22F);
        leftLeg.xRot = walk;
        rightLeg.xRot = -walk;
        // Each arm uses the opposite sign of walk from its same-side leg, so it swings against
        // that leg. Attack raises both arms forward by up to 1.05 rad.
        leftArm.xRot = -0.14F - walk * 0.55F - attack * 1.05F;
        rightArm.xRot = -0.14F + walk * 0.55F - attack * 1.05F;
        // The ±8° baseline repeats the pose in createBodyLayer, and attack spreads the arms a
        // further 0.24 rad.
        leftArm.zRot = -8.0F * DEG - attack * 0.24F;
        rightArm.zRot = 8.0F * DEG + attack * 0.24F;
        // Both wings use mirrored signs of one pulse, so they open and close together and widen
        // further during an attack.
        leftWing.yRot = 31.0F * DEG + wingPulse + attack * 0.16F;
        rightWing.yRot = -31.0F * DEG - wingPulse - attack * 0.16F;
        leftWing.zRot = -23.0F * DEG - wingPulse * 0.55F;
        rightWing.zRot = 23.0F * DEG + wingPulse * 0.55F;
        // The 0.7 phase offset makes the tips move slightly out of step with the main wing pulse.
        leftWingTip.yRot = -8.0F * DEG + Mth.sin(idle * 1.15F + 0.7F) * 0.055F;
        rightWingTip.yRot = 8.0F * DEG - Mth.sin(idle * 1.15F + 0.7F) * 0.055F;
        leftWingTip.zRot = -35.0F * DEG - wingPulse;
        rightWingTip.zRot = 35.0F * DEG + wingPulse;
        // The tip's yRot adds to the tail's because it is a child, and its 0.8 phase shift and
        // larger 0.34 amplitude give the whip a trailing flick.
        tail.yRot = Mth.sin(idle * 0.8F) * 0.22F;
        tailTip.yRot = Mth.sin(idle * 1.05F + 0.8F) * 0.34F;
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // This draws the full tree, including the eyes, in one pass.
        root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }

    // Draws only the eye cubes, placed through the torso and head transforms.
    public void renderEyes(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Applying the torso and then the head transform repeats the parent chain that eyes.render
        // would otherwise miss. The pop restores the caller's stack.
        poseStack.pushPose();
        torso.translateAndRotate(poseStack);
        head.translateAndRotate(poseStack);
        eyes.render(poseStack, buffer, packedLight, packedOverlay, color);
        poseStack.popPose();
    }
}
