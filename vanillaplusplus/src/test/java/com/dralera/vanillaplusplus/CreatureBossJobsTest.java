/*
 * Runs creature and boss scenarios in one shared creature test game, with reset called after each
 * test. Each test moves the player to a spot, spawns or finds the creature, advances the server by
 * ticks and checks what it did, such as trades, rest by the clock, freezing under gaze, boss
 * waves, drops and citadel defeat records. Shared world state that a test changes directly, such
 * as the End and overworld day times or the End's dragon, is put back in that test's finally
 * block.
 */
package com.dralera.vanillaplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Creatures: villagers of the End and the Abyss, the Nocteran and the bosses, the Abyss Wing, the dragon. */
class CreatureBossJobsTest {
    /**
     * Base coordinates for the scenes. Tests shift z (Z + 40, Z + 2000) or use other dimensions,
     * so the scenes stay apart.
     */
    static final int X = 30_000;
    static final int Z = 400;

    /**
     * One game object is shared by every test.
     */
    final CreatureTestGame g = CreatureTestGame.get();

    @AfterEach
    void cleanUp() {
        g.reset();
    }

    /** Trades through the villager's menu: the offer picked, the payment put in from the hotbar, the result shift-clicked out. */
    private void trade(int offer, ItemStack payment) {
        // The payment goes into hotbar slot 0. In a merchant menu that is menu slot 30, because 3
        // trade slots and 27 main inventory slots come before the hotbar.
        g.player.getInventory().setItem(0, payment);
        MerchantMenu menu = (MerchantMenu) g.player.containerMenu;
        // Selects the offer before the payment is moved.
        menu.setSelectionHint(offer);
        // Shift-clicking menu slot 30 moves the payment into the payment slots, and shift-clicking
        // slot 2, the result slot, takes the result out.
        menu.clicked(30, 0, ClickType.QUICK_MOVE, g.player);
        menu.clicked(2, 0, ClickType.QUICK_MOVE, g.player);
    }

    // ---- End and Abyss villagers ----

    @Test
    void endVillagerTradesAndGoesToItsBedAtOverworldNight() {
        ServerLevel end = g.at(Level.END, X, 0, Z);
        // Surface height of the End at X, Z. The villager is placed four blocks east at that
        // height.
        int y = end.getHeight(Heightmap.Types.MOTION_BLOCKING, X, Z);
        g.at(Level.END, X, y, Z);
        EndVillager villager = g.spawn(VanillaPlusPlusMod.END_VILLAGER_ENTITY.get(), end, X + 4, y, Z);
        // The interaction must be consumed, which opens the trade menu used by trade.
        assertTrue(g.player.interactOn(villager, InteractionHand.MAIN_HAND).consumesAction());
        MerchantOffer chorus = villager.getOffers().get(0);
        assertTrue(chorus.getResult().is(Items.CHORUS_FRUIT) && chorus.getCostA().is(Items.EMERALD));
        // Four emeralds in the payment bring eight chorus fruit, and the offer's use count rises
        // to 1.
        trade(0, new ItemStack(Items.EMERALD, 4));
        assertEquals(8, g.held(Items.CHORUS_FRUIT));
        assertEquals(1, chorus.getUses());
        g.player.closeContainer();

        // the End keeps its own clock; the villager rests by the overworld's night, in its bed
        long overworldTime = g.game.server.overworld().getDayTime();
        long endTime = end.getDayTime();
        try {
            BlockPos bed = new BlockPos(X + 8, y, Z + 3);
            end.setBlock(bed, Blocks.PURPLE_BED.defaultBlockState(), 3);
            villager.setEndVillageBed(bed);
            // With both clocks at 6000 the villager does not rest.
            end.setDayTime(6000);
            g.game.server.overworld().setDayTime(6000);
            g.tick(40);
            assertFalse(villager.getBrain().isActive(Activity.REST));
            // Only the overworld moves to 13000 while the End stays at 6000, so resting shows the
            // villager follows the overworld's clock.
            g.game.server.overworld().setDayTime(13000);
            g.tick(60);
            assertTrue(villager.getBrain().isActive(Activity.REST));
            // Within √2.5 ≈ 1.58 blocks of the bed's bottom centre.
            assertTrue(villager.distanceToSqr(Vec3.atBottomCenterOf(bed)) < 2.5, villager.position().toString());
            // without its bed it keeps to the End's day
            end.setBlock(bed, Blocks.AIR.defaultBlockState(), 3);
            g.tick(25);
            assertFalse(villager.getBrain().isActive(Activity.REST));
        } finally {
            g.game.server.overworld().setDayTime(overworldTime);
            end.setDayTime(endTime);
        }
    }

    @Test
    void abyssVillagerSellsTheReturnEyeForTwentyTwoEmeralds() {
        ServerLevel abyss = g.at(AbyssManager.ABYSS, X, 120, Z);
        AbyssVillager villager = null;
        // Offers differ per villager, so up to 40 candidates are spawned at successive z until one
        // sells the eye. Each must have at least 15 offers, and AI is off so the candidates stay
        // put.
        for (int i = 0; i < 40 && villager == null; i++) {
            AbyssVillager candidate = g.spawn(VanillaPlusPlusMod.ABYSS_VILLAGER_ENTITY.get(), abyss, X + 2, 120, Z + i);
            candidate.setNoAi(true);
            boolean sellsEye = candidate.getOffers().stream().anyMatch(o -> o.getResult().is(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get()));
            assertTrue(candidate.getOffers().size() >= 15);
            villager = sellsEye ? candidate : null;
        }
        assertNotNull(villager);
        assertTrue(g.player.interactOn(villager, InteractionHand.MAIN_HAND).consumesAction());
        int eye = 0;
        // Finds the index of the eye offer to select it in the menu.
        while (!villager.getOffers().get(eye).getResult().is(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get())) {
            eye++;
        }
        // Twenty-one emeralds are not enough: no eye comes out and the 21 stay in menu slot 0, the
        // first payment slot.
        trade(eye, new ItemStack(Items.EMERALD, 21));
        assertEquals(0, g.held(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get()));
        assertEquals(21, g.player.containerMenu.getSlot(0).getItem().getCount());
        // One more emerald joins the 21 already in the slot, and 22 completes the trade, leaving
        // no emeralds anywhere.
        trade(eye, new ItemStack(Items.EMERALD, 1));
        assertEquals(1, g.held(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get()));
        assertTrue(g.player.containerMenu.getSlot(0).getItem().isEmpty());
        assertEquals(0, g.held(Items.EMERALD));
        g.player.closeContainer();
    }

    // ---- Nocteran ----

    /** Turns the player to look at (or away from) a point. */
    private void look(Vec3 at, boolean away) {
        // Direction from the player's eye to the point.
        Vec3 d = at.subtract(g.player.getEyePosition());
        // Yaw is atan2(-dx, dz), so yaw 0 faces +z. A point straight at +x gives atan2(-1, 0) =
        // -90°. Looking away adds 180° and keeps the pitch level.
        float yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z)) + (away ? 180 : 0);
        float xRot = away ? 0 : (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        g.player.setYRot(yRot);
        g.player.setXRot(xRot);
        // The head yaw is set to match the body yaw, so both point the same way.
        g.player.setYHeadRot(yRot);
    }

    @Test
    void nocteranFreezesWhileWatchedAndItsHitsDarkenAndSlow() {
        ServerLevel level = g.at(Level.OVERWORLD, X, 64, Z + 40);
        // The Nocteran stands six blocks south of the player in z and targets the player.
        Nocteran nocteran = g.spawn(VanillaPlusPlusMod.NOCTERAN_ENTITY.get(), level, X, 64, Z + 46);
        nocteran.setTarget(g.player);
        look(nocteran.getEyePosition(), false);
        Vec3 start = nocteran.position();
        // After 30 ticks under the gaze it is frozen, has moved less than half a block, and has
        // not hurt the player.
        g.tick(30);
        assertTrue(nocteran.isFrozenByGaze());
        assertTrue(nocteran.position().distanceTo(start) < 0.5, nocteran.position().toString());
        assertEquals(g.player.getMaxHealth(), g.player.getHealth());

        look(nocteran.getEyePosition(), true);
        // Once the player turns away, up to 100 ticks are given for a hit that brings darkness.
        for (int i = 0; i < 100 && !g.player.hasEffect(MobEffects.DARKNESS); i++) {
            g.tick(1);
        }
        // Discarded at once, so no later hits change the checks.
        nocteran.discard();
        assertTrue(g.player.getHealth() < g.player.getMaxHealth());
        assertTrue(g.player.hasEffect(MobEffects.DARKNESS));
        // Amplifier 1 is Slowness II.
        assertEquals(1, g.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
    }

    // ---- Noctarch ----

    @Test
    void noctarchFallsInSummonsBlinksAndItsDeathDefeatsTheCitadel() throws Exception {
        ServerLevel abyss = g.game.server.getLevel(AbyssManager.ABYSS);
        // The private citadelFor is reached through reflection. Its region coordinates come from
        // floorDiv by 640: X = 30000 gives 46 and Z = 400 gives 0.
        Method citadelFor = AbyssManager.class.getDeclaredMethod("citadelFor", ServerLevel.class, int.class, int.class);
        citadelFor.setAccessible(true);
        Record citadel = (Record) citadelFor.invoke(null, abyss, Math.floorDiv(X, 640), Math.floorDiv(Z, 640));
        long[] parts = new long[3];
        // The record's first three components are read in order as the citadel key, centre x and
        // centre z, through their accessors.
        RecordComponent[] components = citadel.getClass().getRecordComponents();
        for (int i = 0; i < 3; i++) {
            components[i].getAccessor().setAccessible(true);
            parts[i] = ((Number) components[i].getAccessor().invoke(citadel)).longValue();
        }
        long key = parts[0];
        int cx = (int) parts[1];
        int cz = (int) parts[2];
        AbyssCitadelData data = AbyssCitadelData.get(g.game.server);
        assertFalse(data.isAwakened(key));
        g.at(AbyssManager.ABYSS, cx, 53, cz + 12);
        // Resistance with amplifier 4 for 2000 ticks keeps the player alive through the fight.
        g.player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 2000, 4));
        // Up to 11 ticks for the citadel to awaken while the player is near its centre.
        for (int i = 0; i < 11 && !data.isAwakened(key); i++) {
            g.tick(1);
        }
        assertTrue(data.isGenerated(key) && data.isAwakened(key));
        // Searches a box around the centre column from y 40 to 90, widened by 30 blocks each way.
        List<Noctarch> bosses = g.entities(abyss, Noctarch.class, new AABB(cx, 40, cz, cx, 90, cz).inflate(30));
        assertEquals(1, bosses.size());
        Noctarch boss = bosses.get(0);
        assertTrue(boss.getY() > 68, boss.position().toString());
        // Climbs from y 53 to the first air block at cx, cz + 10 that has a non-air block below
        // it, and puts the player there.
        int floor = 53;
        while (!abyss.getBlockState(new BlockPos(cx, floor, cz + 10)).isAir() || abyss.getBlockState(new BlockPos(cx, floor - 1, cz + 10)).isAir()) {
            floor++;
        }
        g.player.teleportTo(abyss, cx + 0.5, floor, cz + 10.5, 0.0F, 0.0F);
        // the fall in: no fall damage
        for (int i = 0; i < 80 && !boss.onGround(); i++) {
            g.tick(1);
        }
        assertTrue(boss.onGround() && boss.getY() < 60, boss.position().toString());
        assertEquals(boss.getMaxHealth(), boss.getHealth());

        // it blinks behind the player and summons Nocterans (its first summons come at 180 ticks, then every 185 to 245;
        // a summon that finds no free spot beside it gives none)
        boolean blinked = false;
        AABB arena = new AABB(cx, 53, cz, cx, 53, cz).inflate(40);
        Predicate<Nocteran> summoned = n -> n.getSpawnType() == MobSpawnType.EVENT; // not the Abyss's own NATURAL ones
        // Loops until both a blink and a summoned Nocteran have been seen, for at most 1300 ticks.
        for (int i = 0; i < 1300 && (!blinked || g.entities(abyss, Nocteran.class, arena, summoned).isEmpty()); i++) {
            Vec3 before = boss.position();
            g.tick(1);
            // A move of more than 3 blocks in one tick counts as a blink. A negative dot product
            // with the view vector means it landed behind the player.
            if (boss.position().distanceTo(before) > 3.0) {
                Vec3 look = g.player.getViewVector(1.0F);
                blinked = boss.position().subtract(g.player.position()).dot(look) < 0;
            }
        }
        assertTrue(blinked);
        assertFalse(g.entities(abyss, Nocteran.class, arena, summoned).isEmpty());

        // a later fall hurts it as any other (a 12-block fall's distance, landed wherever it stands, walls and roof aside)
        boss.fallDistance = 12.0F;
        g.tick(40);
        assertTrue(boss.getHealth() < boss.getMaxHealth());

        // Damage far above its health kills it, and the drops are counted within 3 blocks of its
        // box.
        boss.hurt(abyss.damageSources().playerAttack(g.player), 100_000F);
        AABB drops = boss.getBoundingBox().inflate(3);
        int plates = g.count(abyss, drops, VanillaPlusPlusMod.NOCTARCH_PLATE.get());
        assertTrue(plates >= 4 && plates <= 6, "plates " + plates);
        assertEquals(1, g.count(abyss, drops, VanillaPlusPlusMod.ABYSS_RETURN_EYE.get()));
        assertTrue(data.isDefeated(key));
    }

    // ---- Satan ----

    @Test
    void satanFightsItsChallengerWithWavesAndItsDeathDefeatsTheCitadel() {
        ServerLevel nether = g.game.server.getLevel(Level.NETHER);
        // The citadel centre is derived from the Nether seed and X, Z. The player is put six
        // blocks east of it.
        BlockPos center = BigGlobeUpperNetherFeature.nearestCitadelCenter(nether.getSeed(), X, Z);
        g.at(Level.NETHER, center.getX() + 6, center.getY(), center.getZ());
        g.player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 2000, 4));
        // Twenty-one ticks are enough for Satan to appear and take the player as its target.
        g.tick(21);
        List<Satan> bosses = g.entities(nether, Satan.class, new AABB(center).inflate(20));
        assertEquals(1, bosses.size());
        Satan satan = bosses.get(0);
        assertEquals(g.player, satan.getTarget());

        boolean fireball = false;
        // Watches 160 ticks for any large fireball that Satan owns within 40 blocks.
        for (int i = 0; i < 160; i++) {
            g.tick(1);
            fireball |= !g.entities(nether, LargeFireball.class, satan.getBoundingBox().inflate(40), f -> f.getOwner() == satan).isEmpty();
        }
        assertTrue(fireball);
        int fires = 0;
        // Scans a 19 by 19 by 7 region around Satan for fire blocks it left.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                for (int dy = -4; dy <= 2; dy++) {
                    fires += nether.getBlockState(satan.blockPosition().offset(dx, dy, dz)).is(Blocks.FIRE) ? 1 : 0;
                }
            }
        }
        assertTrue(fires > 0);

        AABB arena = satan.getBoundingBox().inflate(12);
        // Satan also matches WitherSkeleton queries, so each count filters it out. No skeleton is
        // present before the first wave.
        assertTrue(g.entities(nether, WitherSkeleton.class, arena, s -> !(s instanceof Satan)).isEmpty());
        satan.hurt(nether.damageSources().playerAttack(g.player), 500F); // to 65 %
        g.tick(1);
        // The first wave brings four skeletons.
        assertEquals(4, g.entities(nether, WitherSkeleton.class, arena, s -> !(s instanceof Satan)).size());
        g.tick(21);
        satan.hurt(nether.damageSources().playerAttack(g.player), 500F); // to 30 %
        g.tick(1);
        assertTrue(satan.getHealth() < satan.getMaxHealth() * 0.35F);
        // Ten skeletons are in the arena after the second wave, against four after the first.
        // Satan also gains resistance and speed.
        assertEquals(10, g.entities(nether, WitherSkeleton.class, arena, s -> !(s instanceof Satan)).size());
        assertTrue(satan.hasEffect(MobEffects.DAMAGE_RESISTANCE) && satan.hasEffect(MobEffects.MOVEMENT_SPEED));

        g.tick(21);
        // The largest float damage kills it outright.
        satan.hurt(nether.damageSources().playerAttack(g.player), Float.MAX_VALUE);
        assertFalse(satan.isAlive());
        AABB drops = satan.getBoundingBox().inflate(3);
        assertTrue(g.count(nether, drops, Items.NETHER_STAR) >= 3);
        assertEquals(1, g.count(nether, drops, Items.HEAVY_CORE));
        // The citadel is recorded as defeated under its centre position packed into a long.
        assertTrue(UpperNetherCitadelData.get(g.game.server).isDefeated(center.asLong()));
    }

    // ---- Abyss Wing ----

    @Test
    void abyssWingsSpawnNearPlayersAtMostThreeAndSwoopAtThem() {
        // A spot 2000 blocks further south in z than the other Abyss scenes.
        ServerLevel abyss = g.at(AbyssManager.ABYSS, X, 120, Z + 2000);
        g.player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 4000, 4));
        g.tick(100);
        // wings spawned while the terrain came up may already have flown to the player: measure a fresh one
        g.entities(abyss, AbyssWing.class, g.player.getBoundingBox().inflate(64)).forEach(AbyssWing::discard);
        List<AbyssWing> wings = List.of();
        // Waits up to 3000 ticks for one fresh wing within 64 blocks.
        for (int i = 0; i < 3000 && wings.isEmpty(); i++) {
            g.tick(1);
            wings = g.entities(abyss, AbyssWing.class, g.player.getBoundingBox().inflate(64));
        }
        assertEquals(1, wings.size());
        AbyssWing wing = wings.get(0);
        // Horizontal distance only, because the y passed is the wing's own. It must fall between
        // 20 and 48.
        double distance = Math.sqrt(wing.distanceToSqr(g.player.getX(), wing.getY(), g.player.getZ()));
        assertTrue(distance >= 20 && distance <= 48, "distance " + distance);

        // never more than three near a player (three that stay put, as the one above may fly off out of range)
        g.entities(abyss, AbyssWing.class, g.player.getBoundingBox().inflate(64)).forEach(AbyssWing::discard);
        for (int i = 0; i < 3; i++) {
            // Three AI-less wings are placed 30 blocks up, at 10, 13 and 16 blocks east. After
            // 1000 ticks the count must still be three, so spawning added none.
            g.spawn(AbyssWingRegistration.TYPE, abyss, g.player.getX() + 10 + i * 3, g.player.getY() + 30, g.player.getZ(), w -> w.setNoAi(true));
        }
        g.tick(1000);
        assertEquals(3, g.entities(abyss, AbyssWing.class, g.player.getBoundingBox().inflate(64)).size());

        // one within its follow range (here in the open air above the player, cleared as it is wider than a block) takes
        // it as target and swoops at it; the Abyss's Nocterans are kept away, as their bigger hits would leave the player
        // invulnerable to a wing's (and knock it off the cleared spot)
        g.entities(abyss, Nocteran.class, g.player.getBoundingBox().inflate(64)).forEach(Nocteran::discard);
        // Invulnerable time is cleared and motion stopped, so the wing's first hit can register on
        // a still player.
        g.player.invulnerableTime = 0;
        g.player.setDeltaMovement(Vec3.ZERO);
        // Clears a 5 by 13 by 5 box centred on the player, reaching 12 blocks up. The wing spawns
        // 10 blocks above the player.
        g.clearBox(abyss, g.player.blockPosition().offset(-2, 0, -2), g.player.blockPosition().offset(2, 12, 2));
        AbyssWing near = g.spawn(AbyssWingRegistration.TYPE, abyss, g.player.getBlockX(), g.player.getY() + 10, g.player.getBlockZ());
        boolean targeted = false;
        boolean hit = false;
        // The last attacker is cleared, so only a hit during the loop counts.
        g.player.setLastHurtByMob(null);
        for (int i = 0; i < 200 && !(targeted && hit); i++) {
            // Nocterans are discarded again on every tick, because new ones can appear while the
            // loop runs.
            g.entities(abyss, Nocteran.class, g.player.getBoundingBox().inflate(64)).forEach(Nocteran::discard);
            g.tick(1);
            targeted |= near.getTarget() == g.player;
            hit |= g.player.getLastHurtByMob() instanceof AbyssWing;
        }
        assertTrue(targeted);
        assertTrue(hit);
    }

    // ---- Dragon Heart ----

    @Test
    void theDragonsDeathGivesOneDragonHeartAndThePerchIsKeptWorking() {
        ServerLevel end = g.game.server.getLevel(Level.END);
        // The surface height at 0, 0 of the End. The player stands 60 blocks east and one tick
        // lets the dragon be found.
        int y = end.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        g.at(Level.END, 60, y, 0);
        g.tick(1);
        EnderDragon dragon = end.getDragons().get(0);
        BlockPos origin = dragon.getFightOrigin();
        // the exit portal's podium: a bedrock ring round a bedrock pillar
        int py = y + 1;
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                // Squared distances 7 to 12 form the ring. For example (3, 1) gives 10 and is
                // bedrock, while (2, 1) gives 5 and (3, 2) gives 13 are left out.
                int d2 = dx * dx + dz * dz;
                if (d2 >= 7 && d2 <= 12) {
                    end.setBlock(origin.offset(dx, py, dz), Blocks.BEDROCK.defaultBlockState(), 3);
                }
            }
        }
        try {
            // After 20 ticks the centre column from py to py + 3 must be bedrock, although the
            // loop placed only the ring.
            g.tick(20);
            for (int dy = 0; dy <= 3; dy++) {
                assertTrue(end.getBlockState(origin.offset(0, py + dy, 0)).is(Blocks.BEDROCK), "pillar " + dy);
            }
            // A removed pillar block must be bedrock again 20 ticks later.
            end.setBlock(origin.offset(0, py + 2, 0), Blocks.AIR.defaultBlockState(), 3);
            g.tick(20);
            assertTrue(end.getBlockState(origin.offset(0, py + 2, 0)).is(Blocks.BEDROCK));

            // a landing approach that never arrives is moved on to the landing
            dragon.moveTo(origin.getX() + 200.5, py + 80, origin.getZ() + 0.5);
            dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING_APPROACH);
            g.tick(300);
            assertEquals(EnderDragonPhase.LANDING, dragon.getPhaseManager().getCurrentPhase().getPhase());

            // A hit of 1000 puts the dragon straight into its dying phase. After 40 ticks the
            // heart items within 260 blocks are counted.
            dragon.hurt(end.damageSources().playerAttack(g.player), 1000F);
            assertEquals(EnderDragonPhase.DYING, dragon.getPhaseManager().getCurrentPhase().getPhase());
            g.tick(40);
            int hearts = 0;
            for (ItemEntity item : g.entities(end, ItemEntity.class, new AABB(origin).inflate(260),
                    e -> e.getItem().is(VanillaPlusPlusMod.DRAGON_HEART.get()))) {
                hearts += item.getItem().getCount();
            }
            assertEquals(1, hearts);
        } finally {
            // Removes the podium box and every item within 260 blocks, so the next test starts
            // clean.
            g.clearBox(end, origin.offset(-3, py, -3), origin.offset(3, py + 3, 3));
            for (ItemEntity item : g.entities(end, ItemEntity.class, new AABB(origin).inflate(260))) {
                item.discard();
            }
            // the End keeps a living dragon for the other tests (as one respawned with crystals)
            dragon.discard();
            end.getDragonFight().createNewDragon();
        }
    }
}
