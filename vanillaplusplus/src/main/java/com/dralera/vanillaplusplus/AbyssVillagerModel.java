/*
 * Builds and animates a client-side entity model made of a torso carrying a head, six two-segment
 * arms and back spines, plus two legs and a rear robe panel hung from the root. createBodyLayer
 * defines every box and its texture offset on a 128x128 sheet. The constructor looks up the baked
 * parts by the same child names, so a name changed in one place must change in the other. Each
 * frame, setupAnim overwrites rotations from walk and age inputs, and renderToBuffer draws the
 * whole tree from the root so every child inherits its parents' transforms.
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

public class AbyssVillagerModel extends EntityModel<AbyssVillager> {
    /**
     * Kept only for rendering; crown, back_spines and robe_back have no field, so they are drawn
     * with their parents but never animated on their own.
     */
    private final ModelPart root;
    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart armLT;
    private final ModelPart armRT;
    private final ModelPart armLM;
    private final ModelPart armRM;
    private final ModelPart armLB;
    private final ModelPart armRB;
    private final ModelPart foreLT;
    private final ModelPart foreRT;
    private final ModelPart foreLM;
    private final ModelPart foreRM;
    private final ModelPart foreLB;
    private final ModelPart foreRB;
    private final ModelPart legL;
    private final ModelPart legR;

    public AbyssVillagerModel(ModelPart root) {
        // Cutout discards fully transparent texels and no-cull draws back faces, so the thin boxes
        // stay visible from behind.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        this.torso = root.getChild("torso");
        // Head and arms are children of the torso, so its breathing and sway rotations carry into
        // them.
        this.head = this.torso.getChild("head");
        this.armLT = this.torso.getChild("arm_lt");
        this.armRT = this.torso.getChild("arm_rt");
        this.armLM = this.torso.getChild("arm_lm");
        this.armRM = this.torso.getChild("arm_rm");
        this.armLB = this.torso.getChild("arm_lb");
        this.armRB = this.torso.getChild("arm_rb");
        // Every arm names its lower segment "fore"; getChild looks only at direct children, so the
        // repeated name does not clash.
        this.foreLT = this.armLT.getChild("fore");
        this.foreRT = this.armRT.getChild("fore");
        this.foreLM = this.armLM.getChild("fore");
        this.foreRM = this.armRM.getChild("fore");
        this.foreLB = this.armLB.getChild("fore");
        this.foreRB = this.armRB.getChild("fore");
        // Legs hang from the root, not the torso, so torso sway does not move them.
        this.legL = root.getChild("leg_l");
        this.legR = root.getChild("leg_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation none = new CubeDeformation(0.0F);

        // The torso pivot sits at y=11 and its main box spans -19 to 2 above it, so torso
        // rotations tilt around the waist. A CubeDeformation grows a box on every side without
        // changing its UVs: 0.18 turns the 16-wide shoulder band into 16.36.
        PartDefinition torso = root.addOrReplaceChild("torso",
                CubeListBuilder.create()
                        .texOffs(0, 28)
                        .addBox(-5.5F, -19.0F, -3.5F, 11.0F, 21.0F, 7.0F, none)
                        .texOffs(40, 28)
                        .addBox(-8.0F, -17.5F, -3.1F, 16.0F, 3.0F, 6.0F, new CubeDeformation(0.18F))
                        .texOffs(40, 39)
                        .addBox(-6.5F, -8.0F, -3.2F, 13.0F, 3.0F, 6.5F, new CubeDeformation(0.12F))
                        .texOffs(0, 56)
                        .addBox(-4.5F, 1.0F, -2.8F, 9.0F, 5.0F, 5.5F, new CubeDeformation(0.08F)),
                PartPose.offset(0.0F, 11.0F, 0.0F));
        // Offset -19 puts the head pivot at the top face of the torso's main box, and the head
        // boxes extend upward from there to -10.
        PartDefinition head = torso.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0)
                        .addBox(-4.5F, -10.0F, -4.0F, 9.0F, 10.0F, 8.0F, none)
                        .texOffs(36, 0)
                        .addBox(-5.0F, -7.2F, -4.65F, 10.0F, 4.0F, 1.0F, new CubeDeformation(0.04F))
                        .texOffs(60, 0)
                        .addBox(-1.1F, -5.0F, -5.2F, 2.2F, 6.0F, 2.2F, none)
                        .texOffs(72, 0)
                        .addBox(-5.5F, -10.5F, -1.8F, 2.0F, 7.0F, 3.5F, none)
                        .texOffs(84, 0)
                        .addBox(3.5F, -10.5F, -1.8F, 2.0F, 7.0F, 3.5F, none),
                PartPose.offset(0.0F, -19.0F, 0.0F));
        // Placed at -9.5 inside the head; the negative deformation shrinks the crown box slightly.
        head.addOrReplaceChild("crown",
                CubeListBuilder.create()
                        .texOffs(0, 19)
                        .addBox(-4.0F, -5.0F, -1.8F, 8.0F, 5.0F, 3.5F, new CubeDeformation(-0.12F))
                        .texOffs(26, 19)
                        .addBox(-1.1F, -8.0F, -1.1F, 2.2F, 4.5F, 2.2F, none),
                PartPose.offset(0.0F, -9.5F, 0.0F));

        // Upper left arm pivots at the shoulder; left arms build boxes toward negative x and right
        // arms mirror them with positive x and negated y and z rotations. setupAnim replaces xRot
        // and zRot each frame, so only this yRot of 0.08 survives from the rest pose.
        PartDefinition armLT = torso.addOrReplaceChild("arm_lt",
                CubeListBuilder.create()
                        .texOffs(0, 68)
                        .addBox(-3.2F, -2.0F, -2.0F, 3.2F, 10.5F, 4.0F, none),
                PartPose.offsetAndRotation(-7.0F, -15.5F, 0.0F, -0.26F, 0.08F, 0.34F));
        // The pivot at y=8 sits near the lower end of the upper arm box (-2 to 8.5), so the
        // forearm bends there; its hand box starts at 9.8, just past the 11.5-long forearm's lower
        // half.
        armLT.addOrReplaceChild("fore",
                CubeListBuilder.create()
                        .texOffs(15, 68)
                        .addBox(-3.0F, 0.0F, -1.8F, 3.0F, 11.5F, 3.6F, none)
                        .texOffs(30, 68)
                        .addBox(-3.35F, 9.8F, -2.25F, 4.0F, 4.5F, 4.5F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(-0.2F, 8.0F, 0.0F, -0.12F, 0.0F, 0.08F));
        PartDefinition armRT = torso.addOrReplaceChild("arm_rt",
                CubeListBuilder.create()
                        .texOffs(46, 68)
                        .addBox(0.0F, -2.0F, -2.0F, 3.2F, 10.5F, 4.0F, none),
                PartPose.offsetAndRotation(7.0F, -15.5F, 0.0F, -0.26F, -0.08F, -0.34F));
        armRT.addOrReplaceChild("fore",
                CubeListBuilder.create()
                        .texOffs(61, 68)
                        .addBox(0.0F, 0.0F, -1.8F, 3.0F, 11.5F, 3.6F, none)
                        .texOffs(76, 68)
                        .addBox(-0.65F, 9.8F, -2.25F, 4.0F, 4.5F, 4.5F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(0.2F, 8.0F, 0.0F, -0.12F, 0.0F, -0.08F));
        // Middle pair: shorter and angled further out (0.54 rad) than the top pair's 0.34.
        PartDefinition armLM = torso.addOrReplaceChild("arm_lm",
                CubeListBuilder.create()
                        .texOffs(92, 68)
                        .addBox(-3.0F, -1.8F, -1.7F, 3.0F, 9.5F, 3.4F, none),
                PartPose.offsetAndRotation(-6.1F, -8.8F, 0.5F, -0.08F, 0.0F, 0.54F));
        armLM.addOrReplaceChild("fore",
                CubeListBuilder.create()
                        .texOffs(105, 68)
                        .addBox(-2.8F, 0.0F, -1.55F, 2.8F, 10.5F, 3.1F, none)
                        .texOffs(117, 68)
                        .addBox(-3.1F, 8.8F, -1.95F, 3.7F, 4.2F, 4.0F, new CubeDeformation(0.04F)),
                PartPose.offsetAndRotation(-0.15F, 7.2F, 0.0F, -0.18F, 0.0F, 0.12F));
        PartDefinition armRM = torso.addOrReplaceChild("arm_rm",
                CubeListBuilder.create()
                        .texOffs(92, 86)
                        .addBox(0.0F, -1.8F, -1.7F, 3.0F, 9.5F, 3.4F, none),
                PartPose.offsetAndRotation(6.1F, -8.8F, 0.5F, -0.08F, 0.0F, -0.54F));
        armRM.addOrReplaceChild("fore",
                CubeListBuilder.create()
                        .texOffs(105, 86)
                        .addBox(0.0F, 0.0F, -1.55F, 2.8F, 10.5F, 3.1F, none)
                        .texOffs(117, 86)
                        .addBox(-0.6F, 8.8F, -1.95F, 3.7F, 4.2F, 4.0F, new CubeDeformation(0.04F)),
                PartPose.offsetAndRotation(0.15F, 7.2F, 0.0F, -0.18F, 0.0F, -0.12F));
        // Lower pair, the shortest, angled furthest out at 0.7 rad.
        PartDefinition armLB = torso.addOrReplaceChild("arm_lb",
                CubeListBuilder.create()
                        .texOffs(0, 88)
                        .addBox(-2.7F, -1.5F, -1.5F, 2.7F, 8.5F, 3.0F, none),
                PartPose.offsetAndRotation(-5.1F, -2.0F, 0.9F, 0.16F, 0.0F, 0.7F));
        armLB.addOrReplaceChild("fore",
                CubeListBuilder.create()
                        .texOffs(12, 88)
                        .addBox(-2.5F, 0.0F, -1.35F, 2.5F, 9.0F, 2.7F, none)
                        .texOffs(23, 88)
                        .addBox(-2.85F, 7.5F, -1.75F, 3.4F, 4.0F, 3.6F, new CubeDeformation(0.04F)),
                PartPose.offsetAndRotation(-0.15F, 6.6F, 0.0F, -0.22F, 0.0F, 0.16F));
        PartDefinition armRB = torso.addOrReplaceChild("arm_rb",
                CubeListBuilder.create()
                        .texOffs(38, 88)
                        .addBox(0.0F, -1.5F, -1.5F, 2.7F, 8.5F, 3.0F, none),
                PartPose.offsetAndRotation(5.1F, -2.0F, 0.9F, 0.16F, 0.0F, -0.7F));
        armRB.addOrReplaceChild("fore",
                CubeListBuilder.create()
                        .texOffs(50, 88)
                        .addBox(0.0F, 0.0F, -1.35F, 2.5F, 9.0F, 2.7F, none)
                        .texOffs(61, 88)
                        .addBox(-0.55F, 7.5F, -1.75F, 3.4F, 4.0F, 3.6F, new CubeDeformation(0.04F)),
                PartPose.offsetAndRotation(0.15F, 6.6F, 0.0F, -0.22F, 0.0F, -0.16F));

        // With a zero pose the spines sit in torso space; starting at z=3.2, they pass the torso's
        // back face at 3.5.
        torso.addOrReplaceChild("back_spines",
                CubeListBuilder.create()
                        .texOffs(76, 88)
                        .addBox(-1.1F, -16.0F, 3.2F, 2.2F, 5.0F, 3.5F, none)
                        .texOffs(88, 88)
                        .addBox(-1.1F, -9.0F, 3.2F, 2.2F, 5.0F, 4.5F, none)
                        .texOffs(101, 88)
                        .addBox(-1.1F, -2.0F, 3.2F, 2.2F, 5.0F, 3.5F, none),
                PartPose.ZERO);

        // Leg pivots share the torso's y=11 hip height, and the 13-tall boxes reach down to y=24.
        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create()
                        .texOffs(0, 105)
                        .addBox(-3.1F, 0.0F, -2.7F, 4.2F, 13.0F, 5.4F, none),
                PartPose.offset(-1.65F, 11.0F, 0.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create()
                        .texOffs(22, 105)
                        .addBox(-1.1F, 0.0F, -2.7F, 4.2F, 13.0F, 5.4F, none),
                PartPose.offset(1.65F, 11.0F, 0.0F));
        // Attached to the root, so the robe ignores both torso sway and leg swing.
        root.addOrReplaceChild("robe_back",
                CubeListBuilder.create()
                        .texOffs(44, 105)
                        .addBox(-5.0F, 0.0F, 1.9F, 10.0F, 10.0F, 2.2F, new CubeDeformation(0.05F)),
                PartPose.offset(0.0F, 13.0F, 0.0F));
        // 128 by 128 must match the texture's size, since texOffs values are measured on that
        // grid.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(AbyssVillager entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Inputs arrive in degrees; ModelPart rotations are radians.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // Scaling by limbSwingAmount makes the swing zero when standing. Adding PI to the phase
        // gives exactly -walk, so the legs always move opposite each other: with amount 0.5 and
        // cosine 1, legL is 0.675 rad and legR -0.675.
        float walk = Mth.cos(limbSwing * 0.6662F) * 1.35F * limbSwingAmount;
        float walkOpp = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.35F * limbSwingAmount;
        this.legL.xRot = walk;
        this.legR.xRot = walkOpp;

        // These age-driven terms keep running while the entity stands still; the differing
        // frequencies keep the cycles from lining up.
        float breathe = Mth.sin(ageInTicks * 0.075F);
        float sway = Mth.sin(ageInTicks * 0.045F);
        this.torso.xRot = breathe * 0.012F;
        this.torso.zRot = sway * 0.032F;
        this.head.zRot = Mth.sin(ageInTicks * 0.035F) * 0.025F;

        // Phase offsets of 1.8 and 3.1 keep the three arm pairs from swinging in unison.
        float idleUpper = Mth.sin(ageInTicks * 0.095F) * 0.16F;
        float idleMiddle = Mth.sin(ageInTicks * 0.115F + 1.8F) * 0.20F;
        float idleLower = Mth.sin(ageInTicks * 0.085F + 3.1F) * 0.18F;
        float handPulse = Mth.sin(ageInTicks * 0.16F) * 0.12F;

        // Each arm angle is a shared base plus walk and idle terms whose signs flip between sides,
        // so a pair swings in opposite directions. With walk 0.675 and idle 0, armLT.xRot is -0.30
        // - 0.2295 = -0.5295. The top and bottom pairs swing against the leg on their side, while
        // the middle pair follows it.
        this.armLT.xRot = -0.30F - walk * 0.34F + idleUpper;
        this.armRT.xRot = -0.30F + walk * 0.34F - idleUpper;
        // For zRot the base sign also flips, so the right arm is an exact mirror, and it reuses
        // the torso's sway value.
        this.armLT.zRot = 0.34F + sway * 0.10F;
        this.armRT.zRot = -0.34F - sway * 0.10F;
        this.armLM.xRot = -0.10F + walk * 0.24F + idleMiddle;
        this.armRM.xRot = -0.10F - walk * 0.24F - idleMiddle;
        // Middle and lower pairs get their own slow sines instead of the torso sway.
        this.armLM.zRot = 0.54F + Mth.sin(ageInTicks * 0.07F + 0.7F) * 0.12F;
        this.armRM.zRot = -0.54F - Mth.sin(ageInTicks * 0.07F + 0.7F) * 0.12F;
        this.armLB.xRot = 0.16F - walk * 0.17F + idleLower;
        this.armRB.xRot = 0.16F + walk * 0.17F - idleLower;
        this.armLB.zRot = 0.70F + Mth.sin(ageInTicks * 0.06F + 2.2F) * 0.10F;
        this.armRB.zRot = -0.70F - Mth.sin(ageInTicks * 0.06F + 2.2F) * 0.10F;

        // Forearm rotations are relative to their upper arm, so these add to the bend already set
        // above; handPulse flexes all three pairs at different strengths.
        this.foreLT.xRot = -0.32F + walk * 0.18F + handPulse;
        this.foreRT.xRot = -0.32F - walk * 0.18F - handPulse;
        this.foreLT.zRot = 0.10F + idleMiddle * 0.22F;
        this.foreRT.zRot = -0.10F - idleMiddle * 0.22F;
        this.foreLM.xRot = -0.42F - walk * 0.14F - handPulse * 0.7F;
        this.foreRM.xRot = -0.42F + walk * 0.14F + handPulse * 0.7F;
        this.foreLM.zRot = 0.14F + idleLower * 0.25F;
        this.foreRM.zRot = -0.14F - idleLower * 0.25F;
        this.foreLB.xRot = -0.48F + walk * 0.10F + handPulse * 0.55F;
        this.foreRB.xRot = -0.48F - walk * 0.10F - handPulse * 0.55F;
        this.foreLB.zRot = 0.18F + idleUpper * 0.20F;
        this.foreRB.zRot = -0.18F - idleUpper * 0.20F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Rendering the root draws every descendant with light, overlay and color passed through
        // unchanged.
        this.root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
