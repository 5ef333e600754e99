/*
 * Runs the mod's creature features inside the one shared running game, one test per feature:
 * shearing heads off mobs, summoning the BoneSovereign from a T of blocks and skulls, building and
 * repairing MaterialGolem variants, and keeping village guard posts filled. Each test first calls
 * g.at, which moves the player and records a level and area. It then acts through the player or by
 * spawning entities, advances the server with g.tick, and reads back entities, dropped item counts
 * and block states. cleanUp runs g.reset after every test, so entities spawned in the recorded
 * areas are discarded and the player is restored before the next test.
 */
package com.dralera.vanillaplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Creatures: each job run from its start on the one started game. */
class CreatureJobsTest {
    /**
     * Every test works near this x and picks its own z offset (0, 20, 40, 60, 80, 120), so the
     * structures each test builds sit apart.
     */
    static final int X = 30_000;
    static final int Z = 0;
    static final int Y = 64; // on the overworld's grass

    /**
     * One helper object shared by every test: get() creates it once, so the levels and areas that
     * at() records stay until reset clears them.
     */
    final CreatureTestGame g = CreatureTestGame.get();

    @AfterEach
    void cleanUp() {
        // Discards the non-player entities left in each area entered during the test and restores
        // the player, so later counts do not include earlier leftovers.
        g.reset();
    }

    // ---- mob heads ----

    @Test
    void shearingDropsEachHeadOnceAndMarksTheMobHeadless() {
        ServerLevel level = g.at(Level.OVERWORLD, X, Y, Z);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        // Map.of gives no fixed iteration order, so the loop must work in any order; each count
        // matches only that mob's own head item.
        Map<EntityType<? extends Mob>, Item> heads = Map.of(EntityType.SKELETON, Items.SKELETON_SKULL,
                EntityType.WITHER_SKELETON, Items.WITHER_SKELETON_SKULL, EntityType.ZOMBIE, Items.ZOMBIE_HEAD,
                EntityType.CREEPER, Items.CREEPER_HEAD);
        // x is raised by 4 before each spawn, giving X+7, X+11, X+15 and X+19, so the four mobs
        // stand apart.
        int x = X + 3;
        for (Map.Entry<EntityType<? extends Mob>, Item> e : heads.entrySet()) {
            Mob mob = g.spawn(e.getKey(), level, x += 4, Y, Z);
            // With AI off the mob does not move between the shearing and the count around its
            // bounding box.
            mob.setNoAi(true);
            assertTrue(g.player.interactOn(mob, InteractionHand.MAIN_HAND).consumesAction());
            assertTrue(mob.getData(VanillaPlusPlusMod.HEADLESS));
            // Exactly one head after the first shear; the entity type's name labels the failure.
            assertEquals(1, g.count(level, mob.getBoundingBox().inflate(2), e.getValue()), e.getKey().toString());
            // a headless mob gives nothing more
            assertTrue(g.player.interactOn(mob, InteractionHand.MAIN_HAND).consumesAction());
            // The count is still 1 although the second interaction was also consumed, so a
            // headless mob drops no further head.
            assertEquals(1, g.count(level, mob.getBoundingBox().inflate(2), e.getValue()));
        }
        // Eight interactions on four mobs must leave the shears at exactly 4 damage.
        assertEquals(4, g.player.getMainHandItem().getDamageValue());
        // other mobs, or no shears: nothing
        Villager villager = g.spawn(EntityType.VILLAGER, level, x + 4, Y, Z);
        // After the loop x is X+19, so the villager stands at X+23; being sheared must not mark it
        // headless.
        g.player.interactOn(villager, InteractionHand.MAIN_HAND);
        assertFalse(villager.getData(VanillaPlusPlusMod.HEADLESS));
        Mob zombie = g.spawn(EntityType.ZOMBIE, level, x + 8, Y, Z);
        // A zombie gave a head above, but with an iron ingot in hand it must stay unmarked.
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
        g.player.interactOn(zombie, InteractionHand.MAIN_HAND);
        assertFalse(zombie.getData(VanillaPlusPlusMod.HEADLESS));
    }

    // ---- Bone Sovereign ----

    @Test
    void skullsOnTheBoneTSummonTheBoneSovereignAndABrokenTDoesNot() {
        ServerLevel level = g.at(Level.OVERWORLD, X, Y, Z + 20);
        BlockPos base = new BlockPos(X + 3, Y, Z + 20);
        // This T has bone blocks for the base, center and west arm and soul sand for the east arm;
        // the second T below differs only by stone in that arm.
        buildT(level, base, Blocks.BONE_BLOCK, Blocks.SOUL_SAND);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SKELETON_SKULL, 3));
        BlockPos center = base.above();
        // placeOn uses the top face of the given block, so these two calls put skulls above the
        // west and east arms.
        g.placeOn(center.west());
        g.placeOn(center.east());
        // Two of the three skulls are placed, so nothing may be summoned yet.
        assertTrue(g.entities(level, BoneSovereign.class, new AABB(base).inflate(4)).isEmpty());
        // The third skull, above the center block, completes the shape.
        g.placeOn(center);
        List<BoneSovereign> bosses = g.entities(level, BoneSovereign.class, new AABB(base).inflate(4));
        assertEquals(1, bosses.size());
        // The newly summoned boss must start with invulnerable ticks left.
        assertTrue(bosses.get(0).getInvulnerableTicks() > 0);
        // Summoning consumes the T's four blocks and the middle skull; the spots above the arms
        // are not checked.
        for (BlockPos p : List.of(base, center, center.west(), center.east(), center.above())) {
            assertTrue(level.getBlockState(p).isAir(), p.toString());
        }
        // All three skulls of the stack were used.
        assertTrue(g.player.getMainHandItem().isEmpty());

        // a broken T (one arm of stone) summons nothing
        BlockPos other = base.offset(10, 0, 0);
        buildT(level, other, Blocks.BONE_BLOCK, Blocks.STONE);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SKELETON_SKULL, 3));
        for (BlockPos p : List.of(other.above().west(), other.above(), other.above().east())) {
            g.placeOn(p);
        }
        // A box of 20 around base reaches the second T at base+10, so still exactly one boss means
        // the broken T summoned nothing.
        assertEquals(1, g.entities(level, BoneSovereign.class, new AABB(base).inflate(20)).size());
        // The middle skull stays in the world as a block above the broken T's center.
        assertTrue(level.getBlockState(other.above(2)).is(Blocks.SKELETON_SKULL));
        // Placed blocks are not undone by reset, so both T sites and the space above them are set
        // to air here, from 3 before base to 3 past other.
        g.clearBox(level, base.offset(-3, 0, -3), other.offset(3, 3, 3));
    }

    /** base, center above it, arms beside the center along x (the east arm of eastArm). */
    private static void buildT(ServerLevel level, BlockPos base, Block body, Block eastArm) {
        // Flag 3 updates neighbouring blocks and sends the change to clients.
        level.setBlock(base, body.defaultBlockState(), 3);
        level.setBlock(base.above(), body.defaultBlockState(), 3);
        level.setBlock(base.above().west(), body.defaultBlockState(), 3);
        level.setBlock(base.above().east(), eastArm.defaultBlockState(), 3);
    }

    @Test
    void boneSovereignSummonsSkeletonsItsSkullsExplodeWithoutWitherAndItsShardsSurviveExplosions() {
        ServerLevel level = g.at(Level.OVERWORLD, X, Y, Z + 40);
        // out of its follow range, so that it summons without shooting at the player
        BoneSovereign boss = g.spawn(VanillaPlusPlusMod.BONE_SOVEREIGN_ENTITY.get(), level, X + 50, Y + 6, Z + 40);
        // 170 ticks gives the boss time to summon; the check accepts 1 to 3 skeletons.
        g.tick(170);
        List<Skeleton> skeletons = g.entities(level, Skeleton.class, boss.getBoundingBox().inflate(18));
        assertTrue(skeletons.size() >= 1 && skeletons.size() <= 3, "skeletons: " + skeletons.size());
        assertTrue(skeletons.stream().allMatch(s -> s.getMainHandItem().is(Items.BOW)), "summoned with their bows");

        // its skull explodes at what it hits (radius 4, not the skull's 1) and gives no Wither
        MaterialGolem target = g.spawn(VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get(), level, X + 20, Y, Z + 40);
        // A netherite golem with AI off stays where the skull is aimed, so its health and effects
        // can be read afterwards.
        target.setMaterialVariant(MaterialGolem.GolemMaterial.NETHERITE);
        target.setNoAi(true);
        // The skull is owned by the boss and moves toward -x.
        WitherSkull skull = new WitherSkull(level, boss, new Vec3(-1, 0, 0));
        // The skull starts 1.5 blocks east of the target and 1 block up, so it flies into the
        // target within the next 10 ticks.
        skull.setPos(target.getX() + 1.5, target.getY() + 1, target.getZ());
        level.addFreshEntity(skull);
        // Dirt placed 3 up and 2 to the side of the target: too far for a radius-1 blast, so its
        // loss shows the larger one.
        BlockPos dirt = new BlockPos(X + 20, Y + 3, Z + 42);
        level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
        g.tick(10);
        assertTrue(skull.isRemoved());
        assertTrue(target.getHealth() < target.getMaxHealth());
        assertFalse(target.hasEffect(MobEffects.WITHER));
        assertTrue(level.getBlockState(dirt).isAir());

        // its death drops 8-12 shards; an explosion spares them, not a diamond beside them
        boss.hurt(level.damageSources().playerAttack(g.player), 10_000F);
        AABB drops = boss.getBoundingBox().inflate(3);
        int shards = g.count(level, drops, VanillaPlusPlusMod.BONE_CORE_SHARD.get());
        assertTrue(shards >= 8 && shards <= 12, "shards: " + shards);
        // A diamond at the same spot is the control: the same blast must remove it.
        ItemEntity bone = new ItemEntity(level, boss.getX(), boss.getY(), boss.getZ(), new ItemStack(Items.DIAMOND));
        level.addFreshEntity(bone);
        // ExplosionInteraction.NONE breaks no blocks, so only entities are affected.
        level.explode(null, boss.getX(), boss.getY(), boss.getZ(), 4.0F, Level.ExplosionInteraction.NONE);
        assertTrue(bone.isRemoved());
        // The shard count must be the same before and after the blast.
        assertEquals(shards, g.count(level, drops, VanillaPlusPlusMod.BONE_CORE_SHARD.get()));
    }

    // ---- material golems and village guards ----

    @Test
    void aPumpkinOnEachMaterialTBuildsThatGolem() {
        ServerLevel level = g.at(Level.OVERWORLD, X, Y, Z + 60);
        // Starts at X-30 and grows by 6 before each material, so each T sits 6 blocks past the
        // last.
        int x = X - 30;
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARVED_PUMPKIN, 64));
        for (MaterialGolem.GolemMaterial material : MaterialGolem.GolemMaterial.values()) {
            BlockPos base = new BlockPos(x += 6, Y, Z + 60);
            // Every part of the T, arms included, is the material's buildBlock.
            buildT(level, base, material.buildBlock, material.buildBlock);
            // Placed on the center block, so the pumpkin goes at base.above(2).
            g.placeOn(base.above());
            List<MaterialGolem> golems = g.entities(level, MaterialGolem.class, new AABB(base).inflate(2));
            assertEquals(1, golems.size(), material.name());
            assertEquals(material, golems.get(0).getMaterialVariant());
            assertEquals(material.maxHealth, golems.get(0).getMaxHealth());
            // Building consumes the center block and the pumpkin above it; the base and arms are
            // not checked.
            assertTrue(level.getBlockState(base.above()).isAir() && level.getBlockState(base.above(2)).isAir());
        }
        // a T of two materials builds nothing
        BlockPos mixed = new BlockPos(x + 6, Y, Z + 60);
        buildT(level, mixed, Blocks.GOLD_BLOCK, Blocks.DIAMOND_BLOCK);
        g.placeOn(mixed.above());
        assertTrue(g.entities(level, MaterialGolem.class, new AABB(mixed).inflate(2)).isEmpty());
        // Clears the mixed T and the pumpkin above it.
        g.clearBox(level, mixed.offset(-2, 0, -2), mixed.offset(2, 3, 2));
    }

    @Test
    void materialGolemRepairRetaliationAndDrops() {
        ServerLevel level = g.at(Level.OVERWORLD, X, Y, Z + 80);
        MaterialGolem golem = g.spawn(VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get(), level, X + 3, Y, Z + 80);
        golem.setMaterialVariant(MaterialGolem.GolemMaterial.DIAMOND);
        // The golem is marked player-made, so the survival retaliation below is checked against a
        // player-made golem.
        golem.setPlayerCreated(true);
        // repaired with its material only, and only when hurt
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        // At full health even its own material is refused.
        assertFalse(g.player.interactOn(golem, InteractionHand.MAIN_HAND).consumesAction());
        golem.setHealth(100F);
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLD_INGOT, 2));
        // Gold on a diamond golem is refused and the health stays at 100.
        assertFalse(g.player.interactOn(golem, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(100F, golem.getHealth());
        g.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        // One diamond heals 25, from 100 to 125, and one of the two is taken.
        assertTrue(g.player.interactOn(golem, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(125F, golem.getHealth());
        assertEquals(1, g.player.getMainHandItem().getCount());

        // a creative player's hit is let go; a survival player's is not, even on a player-made golem
        g.player.setGameMode(GameType.CREATIVE);
        g.player.attack(golem);
        assertNull(golem.getTarget());
        g.player.setGameMode(GameType.SURVIVAL);
        // Clearing the hurt cooldown left by the creative hit lets the survival hit register.
        golem.invulnerableTime = 0;
        g.player.attack(golem);
        assertEquals(g.player, golem.getTarget());
        // Two more ticks must not make the golem drop its target.
        g.tick(2);
        assertEquals(g.player, golem.getTarget());

        // drops: 2-4 of its blocks; a village guard drops one
        golem.hurt(level.damageSources().playerAttack(g.player), 10_000F);
        int blocks = g.count(level, golem.getBoundingBox().inflate(2), Items.DIAMOND_BLOCK);
        assertTrue(blocks >= 2 && blocks <= 4, "blocks: " + blocks);
        MaterialGolem guard = g.spawn(VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get(), level, X + 12, Y, Z + 80);
        guard.setMaterialVariant(MaterialGolem.GolemMaterial.NETHERITE);
        // This persistent flag is what marks the golem as a village guard here.
        guard.getPersistentData().putBoolean("VillageGuard", true);
        guard.kill();
        assertEquals(1, g.count(level, guard.getBoundingBox().inflate(2), Items.NETHERITE_BLOCK));
    }

    @Test
    void villagesGetUpToTwoGuardsAndDeadGuardsAreReplaced() {
        ServerLevel level = g.at(Level.OVERWORLD, X, Y, Z + 120);
        // A baby villager far off at X+200 must not give a guard post.
        Villager baby = g.spawn(EntityType.VILLAGER, level, X + 200, Y, Z + 120, v -> v.setBaby(true));
        VillageGuardRegistry registry = VillageGuardRegistry.get(g.game.server);
        assertNull(registry.findNearby(Level.OVERWORLD, baby.blockPosition()));
        Villager villager = g.spawn(EntityType.VILLAGER, level, X + 4, Y, Z + 120);
        villager.setNoAi(true);
        // After an adult villager is spawned, findNearby finds a post near it.
        VillageGuardRegistry.GuardPost post = registry.findNearby(Level.OVERWORLD, villager.blockPosition());
        assertNotNull(post);
        // 101 ticks are enough for the post to fill to exactly two guards.
        g.tick(101);
        assertEquals(2, registry.guardCount(post.id()));
        // Guards are looked for within 48 blocks of the post's center.
        AABB village = new AABB(post.center()).inflate(48);
        List<MaterialGolem> guards = g.entities(level, MaterialGolem.class, village);
        assertEquals(2, guards.size());
        // Every guard carries the VillageGuard flag and none is player-made.
        assertTrue(guards.stream().allMatch(m -> m.getPersistentData().getBoolean("VillageGuard") && !m.isPlayerCreated()));
        // Another 100 ticks must not add a third guard.
        g.tick(100);
        assertEquals(2, g.entities(level, MaterialGolem.class, village).size());

        // Killing one guard lowers the post's count to 1 at once.
        guards.get(0).kill();
        assertEquals(1, registry.guardCount(post.id()));
        // Within 100 ticks the post is back to two guards.
        g.tick(100);
        assertEquals(2, registry.guardCount(post.id()));
        // isAlive also excludes the killed guard if it is still listed.
        assertEquals(2, g.entities(level, MaterialGolem.class, village, Entity::isAlive).size());
    }
}
