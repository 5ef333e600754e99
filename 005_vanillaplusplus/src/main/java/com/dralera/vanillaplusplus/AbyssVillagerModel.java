/*
 * Defines the abyss villager's geometry and animates it from entity state each frame.
 * createBodyLayer builds a mesh on a 128 by 128 texture in which the torso carries the head, six
 * arms and the back spines, while the legs and a robe panel hang from the root. The constructor
 * looks up the parts it animates by the same child names, so renaming a part on one side alone
 * breaks the lookup. setupAnim rewrites the head, leg, torso and arm rotations, then
 * renderToBuffer draws the whole tree from root, including the crown, spines and robe, which have
 * no fields and are never animated directly.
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
    private final ModelPart root;
    private final ModelPart torso;
    private final ModelPart head;
    private final ModelPart armLT;
    private final ModelPart armRT;
    private final ModelPart armLM;
    private final ModelPart armRM;
    private final ModelPart armLB;
    private final ModelPart armRB;
    private final ModelPart legL;
    private final ModelPart legR;

    public AbyssVillagerModel(ModelPart root) {
        // Cutout without culling discards transparent texels and also draws back faces.
        super(RenderType::entityCutoutNoCull);
        this.root = root;
        this.torso = root.getChild("torso");
        // The head and arms are fetched from torso rather than root because they were defined as
        // its children, so they inherit the torso's pose and sway.
        this.head = torso.getChild("head");
        this.armLT = torso.getChild("arm_lt");
        this.armRT = torso.getChild("arm_rt");
        this.armLM = torso.getChild("arm_lm");
        this.armRM = torso.getChild("arm_rm");
        this.armLB = torso.getChild("arm_lb");
        this.armRB = torso.getChild("arm_rb");
        this.legL = root.getChild("leg_l");
        this.legR = root.getChild("leg_r");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        CubeDeformation d = CubeDeformation.NONE;

        // The torso pivot sits at y 14, the same height as the tops of the legs. Its boxes extend
        // upward to -12, which is where the head is attached.
        PartDefinition torso = root.addOrReplaceChild("torso",
                CubeListBuilder.create()
                        .texOffs(0, 30).addBox(-5.0F, -12.0F, -3.0F, 10.0F, 14.0F, 6.0F, d)
                        .texOffs(36, 30).addBox(-7.0F, -10.0F, -2.6F, 14.0F, 3.0F, 5.0F, new CubeDeformation(0.2F))
                        .texOffs(36, 39).addBox(-6.0F, -4.0F, -2.8F, 12.0F, 3.0F, 6.0F, new CubeDeformation(0.15F))
                        .texOffs(0, 51).addBox(-4.0F, 1.0F, -2.5F, 8.0F, 5.0F, 5.0F, new CubeDeformation(0.1F)),
                PartPose.offset(0.0F, 14.0F, 0.0F));

        PartDefinition head = torso.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.0F, -8.0F, -3.5F, 8.0F, 8.0F, 7.0F, d)
                        .texOffs(32, 0).addBox(-4.5F, -6.0F, -4.1F, 9.0F, 4.0F, 1.0F, new CubeDeformation(0.05F))
                        .texOffs(54, 0).addBox(-1.0F, -4.0F, -4.7F, 2.0F, 5.0F, 2.0F, d)
                        .texOffs(64, 0).addBox(-5.0F, -9.0F, -1.5F, 2.0F, 6.0F, 3.0F, d)
                        .texOffs(76, 0).addBox(3.0F, -9.0F, -1.5F, 2.0F, 6.0F, 3.0F, d),
                PartPose.offset(0.0F, -12.0F, 0.0F));
        head.addOrReplaceChild("crown",
                CubeListBuilder.create()
                        .texOffs(0, 17).addBox(-3.5F, -4.0F, -1.5F, 7.0F, 4.0F, 3.0F, new CubeDeformation(-0.15F))
                        .texOffs(24, 17).addBox(-1.0F, -7.0F, -1.0F, 2.0F, 4.0F, 2.0F, d),
                PartPose.offset(0.0F, -8.0F, 0.0F));

        // Each arm pair mirrors itself: the left arm sits at negative x with positive zRot, and
        // the right at positive x with negative zRot, so a change to one arm needs the matching
        // change on its partner. The xRot set here is only the initial pose, because setupAnim
        // overwrites it every frame with the same base values (-0.3, -0.08, 0.2) plus motion.
        torso.addOrReplaceChild("arm_lt",
                CubeListBuilder.create()
                        .texOffs(0, 64).addBox(-3.0F, -2.0F, -2.0F, 3.0F, 13.0F, 4.0F, d)
                        .texOffs(15, 64).addBox(-3.3F, 9.0F, -2.3F, 4.0F, 4.0F, 5.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(-6.0F, -9.0F, 0.0F, -0.3F, 0.05F, 0.42F));
        torso.addOrReplaceChild("arm_rt",
                CubeListBuilder.create()
                        .texOffs(30, 64).addBox(0.0F, -2.0F, -2.0F, 3.0F, 13.0F, 4.0F, d)
                        .texOffs(45, 64).addBox(-0.7F, 9.0F, -2.3F, 4.0F, 4.0F, 5.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(6.0F, -9.0F, 0.0F, -0.3F, -0.05F, -0.42F));
        torso.addOrReplaceChild("arm_lm",
                CubeListBuilder.create()
                        .texOffs(60, 64).addBox(-3.0F, -2.0F, -1.8F, 3.0F, 12.0F, 3.0F, d)
                        .texOffs(73, 64).addBox(-3.2F, 8.5F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(-5.4F, -4.0F, 0.4F, -0.08F, 0.0F, 0.62F));
        torso.addOrReplaceChild("arm_rm",
                CubeListBuilder.create()
                        .texOffs(90, 64).addBox(0.0F, -2.0F, -1.8F, 3.0F, 12.0F, 3.0F, d)
                        .texOffs(103, 64).addBox(-0.8F, 8.5F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(5.4F, -4.0F, 0.4F, -0.08F, 0.0F, -0.62F));
        torso.addOrReplaceChild("arm_lb",
                CubeListBuilder.create()
                        .texOffs(0, 84).addBox(-2.5F, -1.5F, -1.5F, 2.5F, 11.0F, 3.0F, d)
                        .texOffs(12, 84).addBox(-2.9F, 8.0F, -1.9F, 3.5F, 4.0F, 4.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(-4.6F, 1.0F, 0.8F, 0.2F, 0.0F, 0.78F));
        torso.addOrReplaceChild("arm_rb",
                CubeListBuilder.create()
                        .texOffs(28, 84).addBox(0.0F, -1.5F, -1.5F, 2.5F, 11.0F, 3.0F, d)
                        .texOffs(40, 84).addBox(-0.6F, 8.0F, -1.9F, 3.5F, 4.0F, 4.0F, new CubeDeformation(0.05F)),
                PartPose.offsetAndRotation(4.6F, 1.0F, 0.8F, 0.2F, 0.0F, -0.78F));
        // The spines have no field and use PartPose.ZERO, so they follow the torso exactly.
        torso.addOrReplaceChild("back_spines",
                CubeListBuilder.create()
                        .texOffs(60, 84).addBox(-1.0F, -10.0F, 2.7F, 2.0F, 4.0F, 3.0F, d)
                        .texOffs(72, 84).addBox(-1.0F, -5.0F, 2.7F, 2.0F, 4.0F, 4.0F, d)
                        .texOffs(88, 84).addBox(-1.0F, 0.0F, 2.7F, 2.0F, 4.0F, 3.0F, d),
                PartPose.ZERO);

        root.addOrReplaceChild("leg_l",
                CubeListBuilder.create()
                        .texOffs(0, 103).addBox(-3.0F, 0.0F, -2.5F, 4.0F, 10.0F, 5.0F, d),
                PartPose.offset(-1.5F, 14.0F, 0.0F));
        root.addOrReplaceChild("leg_r",
                CubeListBuilder.create()
                        .texOffs(20, 103).addBox(-1.0F, 0.0F, -2.5F, 4.0F, 10.0F, 5.0F, d),
                PartPose.offset(1.5F, 14.0F, 0.0F));
        // The robe panel hangs from root, not from torso, so it stays still while the torso sways.
        root.addOrReplaceChild("robe_back",
                CubeListBuilder.create()
                        .texOffs(42, 103).addBox(-4.5F, 0.0F, 1.7F, 9.0F, 8.0F, 2.0F, new CubeDeformation(0.05F)),
                PartPose.offset(0.0F, 15.0F, 0.0F));
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(AbyssVillager entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Incoming yaw and pitch are in degrees, but ModelPart rotations are in radians.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // walk swings within ±1.15 × limbSwingAmount, so at amount 0 it is 0 and the legs rest.
        // For example, limbSwing 0 with amount 1 gives walk 1.15, which sets legL to 1.15 and legR
        // to -1.15.
        float walk = Mth.cos(limbSwing * 0.6662F) * 1.15F * limbSwingAmount;
        this.legL.xRot = walk;
        this.legR.xRot = -walk;

        // idleArm oscillates within ±0.05 radians with a period of about 84 ticks (2π/0.075). The
        // torso roll below is slower, with a period near 140 ticks and an amplitude of 0.025.
        float idleArm = Mth.sin(ageInTicks * 0.075F) * 0.05F;
        this.torso.xRot = idleArm * 0.25F;
        this.torso.zRot = Mth.sin(ageInTicks * 0.045F) * 0.025F;
        // The base terms match the xRot values from createBodyLayer, so an idle, still entity
        // keeps its built pose. The left top arm swings against the left leg: with walk 1.15 and
        // idle 0 it becomes -0.3 - 0.322 = -0.622. The middle pair swings opposite the top pair
        // and the bottom pair swings with it, each with a smaller weight (0.18, 0.12).
        this.armLT.xRot = -0.3F - walk * 0.28F + idleArm;
        this.armRT.xRot = -0.3F + walk * 0.28F - idleArm;
        this.armLM.xRot = -0.08F + walk * 0.18F - idleArm;
        this.armRM.xRot = -0.08F - walk * 0.18F + idleArm;
        this.armLB.xRot = 0.2F - walk * 0.12F + idleArm * 0.5F;
        this.armRB.xRot = 0.2F + walk * 0.12F - idleArm * 0.5F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        // Rendering root draws every child recursively and passes the light, overlay and color
        // values through unchanged.
        this.root.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
