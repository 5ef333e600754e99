/*
 * Builds the humanoid armor mesh for one equipment slot on a 128x128 texture. createLayer first
 * creates all seven humanoid parts as empty pivots. A per-slot builder then hangs textured boxes
 * and posed empty groups beneath them, so a cluster such as a horn, breastplate or knee shield
 * turns about one shared pivot. Every box goes through the box helpers and every group through
 * empty. The constructor passes the baked root to HumanoidModel, whose named parts then follow the
 * wearer's limbs.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public final class InfernalArmorModel extends HumanoidModel<LivingEntity> {
    /**
     * Texture rows, and in places columns, for the accent materials. BRONZE / 2 gives row 32,
     * which the large base plates use.
     */
    private static final int BRONZE = 64;
    private static final int IVORY = 80;
    private static final int EMBER = 96;
    private static final int RECESS = 112;

    /**
     * root must be baked from a layer made by createLayer, because HumanoidModel looks up the
     * named humanoid parts in it.
     */
    public InfernalArmorModel(ModelPart root) { super(root); }

    /**
     * HEAD, CHEST, LEGS and FEET each get their own build; any other slot throws
     * IllegalArgumentException. CHEST and LEGS both add boxes to body, but each call builds a
     * fresh mesh, so they never collide.
     */
    public static LayerDefinition createLayer(EquipmentSlot slot) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Humanoid parts are empty; the armor pieces are attached to them as children.
        PartDefinition head = empty(root, "head", PartPose.ZERO);
        empty(root, "hat", PartPose.ZERO);
        PartDefinition body = empty(root, "body", PartPose.ZERO);
        // Limb pivots are offset from the root, so later boxes on a limb use coordinates relative
        // to that limb's pivot.
        PartDefinition rightArm = empty(root, "right_arm", PartPose.offset(-5, 2, 0));
        PartDefinition leftArm = empty(root, "left_arm", PartPose.offset(5, 2, 0));
        PartDefinition rightLeg = empty(root, "right_leg", PartPose.offset(-1.9f, 12, 0));
        PartDefinition leftLeg = empty(root, "left_leg", PartPose.offset(1.9f, 12, 0));

        switch (slot) {
            case HEAD -> helmet(head);
            case CHEST -> { cuirass(body); arm(rightArm, -1); arm(leftArm, 1); }
            case LEGS -> { belt(body); thigh(rightLeg, -1); thigh(leftLeg, 1); }
            case FEET -> { greave(rightLeg, -1); greave(leftLeg, 1); }
            default -> throw new IllegalArgumentException("Not an armor slot: " + slot);
        }
        // Every texOffs below is in texels of this 128x128 sheet, so the texture image must match
        // this size.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /**
     * Coordinates are head-local: negative y rises from the neck pivot and negative z is the face
     * side, so the eyes sit near z -4.98.
     */
    private static void helmet(PartDefinition head) {
        box(head, "crown_cap", 0, 0, -4.6f, -8.8f, -4.6f, 9.2f, 1.5f, 9.2f);
        box(head, "back_shell", 40, 0, -4.6f, -7.4f, 3.5f, 9.2f, 7.8f, 1.1f);
        box(head, "right_shell", 0, 24, -4.6f, -7.4f, -4.5f, 1.1f, 7.8f, 8f);
        box(head, "left_shell", 0, 24, 3.5f, -7.4f, -4.5f, 1.1f, 7.8f, 8f);
        box(head, "brow", 40, 16, -4.1f, -7.4f, -4.95f, 8.2f, 2.1f, 1.1f);
        box(head, "visor_recess", 0, RECESS, -3.7f, -5.6f, -4.7f, 7.4f, 3.7f, .55f);
        // The two eyes roll by -.06 and .06 radians about Z, so they slant as mirror images.
        box(head, "right_eye", 0, EMBER, -3.15f, -5.15f, -4.98f, 2.15f, .75f, .3f, PartPose.rotation(0, 0, -.06f));
        box(head, "left_eye", 0, EMBER, 1f, -5.15f, -4.98f, 2.15f, .75f, .3f, PartPose.rotation(0, 0, .06f));
        box(head, "nose_ridge", 0, BRONZE, -.65f, -5.6f, -5.2f, 1.3f, 3.9f, 1.2f);
        box(head, "jaw_guard", 48, 28, -2.8f, -2.25f, -5.05f, 5.6f, 1.8f, 1.45f);
        box(head, "jaw_edge", 12, BRONZE, -2.35f, -.7f, -5.12f, 4.7f, .55f, 1.6f);
        // side is -1 then 1 to mirror each piece. It is also built into names such as cheek_-1 and
        // cheek_1, because addOrReplaceChild overwrites a child of the same name under the same
        // parent.
        for (int side : new int[]{-1, 1}) {
            PartDefinition cheek = empty(head, "cheek_" + side, PartPose.offsetAndRotation(side * 3.3f, -4.6f, -4.6f, 0, 0, side * -.18f));
            box(cheek, "plate", 64, 20, -.85f, 0, -.6f, 1.7f, 3.7f, 1.4f);
            PartDefinition horn = empty(head, "horn_" + side, PartPose.offsetAndRotation(side * 3.4f, -8.1f, .4f, -.22f, 0, side * .48f));
            box(horn, "socket", 24, BRONZE, -1.25f, -1.7f, -1.25f, 2.5f, 2.1f, 2.5f);
            box(horn, "root", 0, IVORY, -.9f, -5.6f, -.9f, 1.8f, 4.7f, 1.8f);
            // hook is a child of horn, so its offset of -5.2 is along the horn's own axis. Its
            // -side * .52 roll opposes the horn's side * .48, which bends the tip back.
            PartDefinition hook = empty(horn, "hook", PartPose.offsetAndRotation(0, -5.2f, 0, -.2f, 0, -side * .52f));
            box(hook, "tip", 16, IVORY, -.5f, -3.2f, -.5f, 1f, 3.5f, 1f);
            // The prong is centred on side * 1.9; for side 1, x = 1.9 - .45 = 1.45 and width .9
            // gives 1.45 to 2.35.
            box(head, "crown_prong_" + side, 40, BRONZE, side * 1.9f - .45f, -10.8f, -3.8f, .9f, 3.3f, 1f);
        }
        box(head, "crown_center", 50, BRONZE, -.6f, -11.6f, -3.8f, 1.2f, 4.1f, 1.2f);
        box(head, "crown_jewel", 14, EMBER, -.45f, -8.15f, -5.15f, .9f, 1.7f, .35f);
    }

    private static void cuirass(PartDefinition body) {
        box(body, "core_plate", 0, BRONZE / 2, -4.6f, .05f, -2.65f, 9.2f, 10.45f, 5.3f);
        box(body, "collar", 0, BRONZE, -3.1f, -.65f, -3.05f, 6.2f, 1.25f, 6.1f);
        for (int side : new int[]{-1, 1}) {
            PartDefinition breast = empty(body, "breast_" + side,
                    PartPose.offsetAndRotation(side * 2.15f, 1.5f, -2.65f, -.13f, side * -.09f, side * -.08f));
            box(breast, "plate", BRONZE, 0, -2.2f, 0, -.75f, 4.4f, 4f, 1.3f);
            box(breast, "top_rim", 32, BRONZE, -2.2f, 0, -.9f, 4.4f, .65f, 1.4f);
            box(body, "ember_rib_" + side, 32, EMBER, side * 3.65f - .25f, 5.8f, -2.98f, .5f, 3.6f, .55f);
        }
        // Each lame drops 1.55 and narrows by .36 while x moves in by .18, so all three stay
        // centred. For i = 2, x = -3.09 and width 6.18 give -3.09 to 3.09 at y 8.4.
        for (int i = 0; i < 3; i++) {
            box(body, "abdominal_lame_" + i, 80, 24, -3.45f + i * .18f, 5.3f + i * 1.55f, -3.15f,
                    6.9f - i * .36f, 1.35f, .8f);
        }
        // .7854 rad is about 45 degrees, which turns the square seal into a diamond. Frame and
        // core are centred on the pivot, so they spin about their own middle.
        PartDefinition seal = empty(body, "infernal_seal", PartPose.offsetAndRotation(0, 3.1f, -3.65f, 0, 0, .7854f));
        box(seal, "bronze_frame", BRONZE, BRONZE, -1.25f, -1.25f, -.3f, 2.5f, 2.5f, .7f);
        box(seal, "ember_core", 0, EMBER, -.75f, -.75f, -.45f, 1.5f, 1.5f, .45f);

        // The core plate's back face is at -2.65 + 5.3 = 2.65, so a spine at z 2.66 sits just
        // behind it.
        box(body, "back_spine", IVORY, BRONZE, -.6f, 1.1f, 2.66f, 1.2f, 8.4f, .8f);
        for (int i = 0; i < 3; i++) {
            box(body, "back_vertebra_" + i, BRONZE, 38, -2.4f, 1.5f + i * 2.4f, 2.55f, 4.8f, 1.35f, 1.35f);
        }
    }

    private static void arm(PartDefinition arm, int side) {
        // center = side moves the arm pieces one unit outward. For the outer ridge with side 1, x
        // = 1 + 2.2 - .35 = 2.85; side -1 mirrors it to -3.55, so both span .7.
        float center = side;
        PartDefinition shoulder = empty(arm, "pauldron", PartPose.offsetAndRotation(center, -1.5f, 0, 0, 0, -side * .18f));
        box(shoulder, "upper_plate", 48, 40, -3.1f, -1.2f, -3.15f, 6.2f, 2.2f, 6.3f);
        box(shoulder, "lower_plate", 72, 48, -2.75f, .65f, -2.9f, 5.5f, 1.8f, 5.8f);
        box(shoulder, "front_rim", 0, BRONZE, -3.1f, .45f, -3.35f, 6.2f, .65f, .7f);
        box(shoulder, "back_rim", 0, BRONZE, -3.1f, .45f, 2.65f, 6.2f, .65f, .7f);
        // Offset side * 2 puts the spike on the pauldron's outer edge, and its roll tilts it
        // outward on each side.
        PartDefinition spike = empty(shoulder, "spike", PartPose.offsetAndRotation(side * 2, -.65f, .7f, -.12f, 0, side * .42f));
        box(spike, "ivory", 32, IVORY, -.65f, -3.9f, -.65f, 1.3f, 4.1f, 1.3f);
        box(arm, "upper_arm", 24, 32, center - 2.2f, 1.5f, -2.25f, 4.4f, 3.2f, 4.5f);

        box(arm, "bracer", 40, 24, center - 2.4f, 5.1f, -2.45f, 4.8f, 5.2f, 4.9f);
        box(arm, "elbow_cap", 96, 32, center - 1.65f, 4.7f, 1.7f, 3.3f, 2.2f, 1.65f);
        box(arm, "wrist_rim", 40, BRONZE, center - 2.45f, 9.3f, -2.5f, 4.9f, .8f, 5f);
        box(arm, "bracer_inlay", 24, EMBER, center - .35f, 6.1f, -2.76f, .7f, 2.65f, .35f);
        box(arm, "outer_bracer_ridge", BRONZE, BRONZE, center + side * 2.2f - .35f, 5.7f, -1.6f, .7f, 3.65f, 3.2f);
    }

    private static void belt(PartDefinition body) {
        // The waist spans y 9.65 to 12.45, wrapping the bottom of the body part.
        box(body, "waist", 0, BRONZE / 2, -4.4f, 9.65f, -2.45f, 8.8f, 2.8f, 4.9f);
        box(body, "belt_rim", 0, BRONZE, -4.55f, 10.05f, -2.65f, 9.1f, .85f, 5.3f);
        box(body, "buckle", BRONZE, BRONZE, -1.3f, 9.55f, -3.05f, 2.6f, 2.5f, .75f);
        box(body, "buckle_ember", 0, EMBER, -.65f, 10.05f, -3.18f, 1.3f, 1.3f, .25f);
    }

    private static void thigh(PartDefinition leg, int side) {
        box(leg, "thigh_shell", 0, 24, -2.2f, .15f, -2.2f, 4.4f, 5.8f, 4.4f);
        // Each tasset lame moves in .15 and narrows by .3, so it stays centred under the pivot
        // while stepping down 1.55.
        PartDefinition tasset = empty(leg, "tasset", PartPose.offsetAndRotation(side * .3f, .4f, -2.3f, -.07f, 0, -side * .06f));
        for (int i = 0; i < 3; i++) {
            box(tasset, "lame_" + i, 64, 24, -1.95f + i * .15f, i * 1.55f, -.65f, 3.9f - i * .3f, 1.75f, 1f);
        }
        box(tasset, "trim", 40, BRONZE, -1.65f, 4.3f, -.8f, 3.3f, .55f, 1.1f);
        box(leg, "side_plate", 96, 16, side * 2.05f - .45f, .5f, -1.9f, .9f, 4.7f, 3.8f);
    }

    private static void greave(PartDefinition leg, int side) {
        box(leg, "shin", 32, 32, -2.4f, 5.7f, -2.4f, 4.8f, 6.2f, 4.8f);
        box(leg, "foot", 64, 40, -2.5f, 9.2f, -3.55f, 5f, 3f, 5.9f);
        box(leg, "toe_cap", 24, BRONZE, -2.5f, 10.3f, -3.72f, 5f, .75f, 1.25f);
        // A 45-degree roll turns the knee shield into a diamond, and the inlay is centred on the
        // same pivot.
        PartDefinition knee = empty(leg, "knee", PartPose.offsetAndRotation(0, 6.1f, -2.55f, 0, 0, .7854f));
        box(knee, "shield", 88, 0, -1.5f, -1.5f, -.4f, 3f, 3f, 1.1f);
        box(knee, "inlay", 0, EMBER, -.45f, -.45f, -.55f, .9f, .9f, .35f);
        box(leg, "shin_ridge", 72, BRONZE, -.45f, 7.35f, -2.72f, .9f, 2.5f, .6f);
        // x = side * 2.1 - .5 with width 1 centres the ankle plate on side * 2.1; for side 1 it
        // spans 1.6 to 2.6.
        box(leg, "outer_ankle", 96, 24, side * 2.1f - .5f, 8.15f, -1.7f, 1f, 3.2f, 3.5f);
    }

    /**
     * Adds a child with no cubes that serves only as a pivot. Reusing a name under the same parent
     * replaces the earlier child.
     */
    private static PartDefinition empty(PartDefinition parent, String name, PartPose pose) {
        return parent.addOrReplaceChild(name, CubeListBuilder.create(), pose);
    }
    /**
     * Uses PartPose.ZERO, so the box coordinates stay in the parent's frame.
     */
    private static void box(PartDefinition parent, String name, int u, int v,
                            float x, float y, float z, float width, float height, float depth) {
        box(parent, name, u, v, x, y, z, width, height, depth, PartPose.ZERO);
    }
    private static void box(PartDefinition parent, String name, int u, int v,
                            float x, float y, float z, float width, float height, float depth, PartPose pose) {
        // texOffs sets the texture corner used by the addBox call that follows it.
        parent.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v)
                .addBox(x, y, z, width, height, depth), pose);
    }
}
