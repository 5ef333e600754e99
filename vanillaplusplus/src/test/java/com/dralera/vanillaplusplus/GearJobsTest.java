/*
 * Drives the running game to test the mod's gear and usable items. Each test logs in a named
 * player at its own x offset from BASE_X, equips or uses items through the GearTestPlayers
 * helpers, advances the server with game().tick, and asserts on health, effects, inventory,
 * entities or messages. Cleanup runs in finally. The set builders return four items in helmet,
 * chestplate, leggings, boots order, and withoutBoots turns any set into a three-piece partial
 * one. damageTaken measures one hit from full health, so sets can be compared by the damage they
 * let through. The last two tests only read registry and creative tab data.
 */
package com.dralera.vanillaplusplus;

import static com.dralera.vanillaplusplus.GearTestPlayers.BASE_X;
import static com.dralera.vanillaplusplus.GearTestPlayers.game;
import static com.dralera.vanillaplusplus.GearTestPlayers.items;
import static com.dralera.vanillaplusplus.GearTestPlayers.lastMessage;
import static com.dralera.vanillaplusplus.GearTestPlayers.logIn;
import static com.dralera.vanillaplusplus.GearTestPlayers.logOut;
import static com.dralera.vanillaplusplus.GearTestPlayers.use;
import static com.dralera.vanillaplusplus.GearTestPlayers.wear;
import static com.dralera.vanillaplusplus.VanillaPlusPlusMod.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Gear and item use, each from its start on the started game. */
class GearJobsTest {
    /**
     * The vanilla netherite pieces, in the same slot order as the mod's sets, so they can run
     * through the same fire check.
     */
    private static final Item[] NETHERITE = {Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS};

    @BeforeAll
    static void startGame() {
        game();
    }

    private static Item[] obsidianSet() {
        return items(OBSIDIAN_HELMET, OBSIDIAN_CHESTPLATE, OBSIDIAN_LEGGINGS, OBSIDIAN_BOOTS);
    }

    private static Item[] abyssiteSet() {
        return items(ABYSSITE_HELMET, ABYSSITE_CHESTPLATE, ABYSSITE_LEGGINGS, ABYSSITE_BOOTS);
    }

    private static Item[] noctarchSet() {
        return items(NOCTARCH_HELMET, NOCTARCH_CHESTPLATE, NOCTARCH_LEGGINGS, NOCTARCH_BOOTS);
    }

    private static Item[] boneSet() {
        return items(BONE_SOVEREIGN_HELMET, BONE_SOVEREIGN_CHESTPLATE, BONE_SOVEREIGN_LEGGINGS, BONE_SOVEREIGN_BOOTS);
    }

    private static Item[] withoutBoots(Item[] set) {
        // Blanks the fourth slot, the boots, so each set bonus can be tested with one piece
        // missing.
        return new Item[]{set[0], set[1], set[2], null};
    }

    /** A zombie that is never added to the level: only the source of a hit, standing at (x, 64, z). */
    private static Zombie attackerAt(ServerPlayer player, double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(x, 64.0, z, 0.0F, 0.0F);
        return zombie;
    }

    private static float damageTaken(ServerPlayer player, DamageSource source, float amount) {
        // Resetting invulnerableTime keeps a hit from being ignored when it comes right after an
        // earlier one. Refilling health first makes the difference equal to this hit alone. For
        // example, max 20 with health left at 16 gives 4. Because health stops at 0, the result
        // never exceeds max health.
        player.invulnerableTime = 0;
        player.setHealth(player.getMaxHealth());
        player.hurt(source, amount);
        return player.getMaxHealth() - player.getHealth();
    }

    private static List<ItemEntity> itemsAround(ServerPlayer player) {
        // Only live item entities within 6 blocks are counted, so drops already discarded are not
        // seen.
        return player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(6.0), e -> e.isAlive());
    }

    @Test
    void preservationTotemUnlocksOnceAndKeepsEverySlotThroughDeath() {
        ServerPlayer player = logIn("GearTotem", BASE_X, 0);
        try {
            ItemStack totem = new ItemStack(PRESERVATION_TOTEM.get());
            use(player, totem);
            assertTrue(PreservationTotemItem.isUnlocked(player));
            assertTrue(totem.isEmpty() && player.getMainHandItem().isEmpty(), "one totem used up");
            assertEquals("message.obsidiansurvival.preservation_totem.activated", lastMessage(player));

            player.getInventory().selected = 4;
            ItemStack second = new ItemStack(PRESERVATION_TOTEM.get());
            use(player, second);
            assertEquals("message.obsidiansurvival.preservation_totem.already_active", lastMessage(player));
            assertEquals(1, second.getCount(), "a second use uses nothing up");

            player.getInventory().setItem(7, new ItemStack(Items.OBSIDIAN, 17));
            player.getInventory().setItem(30, new ItemStack(OBSIDIAN_ARROW.get(), 5));
            player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(OBSIDIAN_HELMET.get()));
            player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.ARROW, 3));
            List<ItemStack> before = new ArrayList<>();
            // Snapshots every inventory slot, including the armour and offhand slots set above, as
            // copies. Comparing against the live stacks would then prove nothing.
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                before.add(player.getInventory().getItem(slot).copy());
            }

            player.kill();
            assertTrue(player.isDeadOrDying());
            assertTrue(itemsAround(player).isEmpty(), "nothing dropped");
            // Respawn returns a new ServerPlayer, so the variable is replaced. The later checks
            // and the finally logOut must act on the new one.
            player = game().server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
            for (int slot = 0; slot < before.size(); slot++) {
                assertTrue(ItemStack.matches(before.get(slot), player.getInventory().getItem(slot)), "slot " + slot);
            }
            assertEquals(4, player.getInventory().selected);
            assertTrue(PreservationTotemItem.isUnlocked(player), "the unlock is kept by the new player");
            assertEquals("message.obsidiansurvival.preservation_totem.restored", lastMessage(player));
        } finally {
            logOut(player);
        }
    }

    @Test
    void deathWithoutTheTotemDropsTheInventory() {
        ServerPlayer player = logIn("GearNoTotem", BASE_X + 10, 0);
        List<ItemEntity> drops = List.of();
        try {
            player.getInventory().setItem(3, new ItemStack(Items.OBSIDIAN, 9));
            player.kill();
            drops = itemsAround(player);
            assertEquals(1, drops.size(), drops.toString());
            assertTrue(drops.get(0).getItem().is(Items.OBSIDIAN) && drops.get(0).getItem().getCount() == 9);
            player = game().server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
            assertTrue(player.getInventory().isEmpty());
        } finally {
            GearTestPlayers.discard(drops);
            logOut(player);
        }
    }

    @Test
    void dragonSoulAddsHealthUpToFiveUsesKeptThroughDeathAndLogin() {
        ServerPlayer player = logIn("GearDragonSoul", BASE_X + 20, 0);
        try {
            for (int uses = 1; uses <= DragonSoulItem.MAX_USES; uses++) {
                ItemStack soul = new ItemStack(DRAGON_SOUL.get());
                use(player, soul);
                // Each use adds 2 to max health: 22, 24, and so on. The cap of 30 checked below
                // equals 20 + 2 × 5.
                assertEquals(20.0F + 2 * uses, player.getMaxHealth());
                assertTrue(soul.isEmpty());
            }
            ItemStack sixth = new ItemStack(DRAGON_SOUL.get());
            use(player, sixth);
            assertEquals("message.obsidiansurvival.dragon_soul.maxed", lastMessage(player));
            assertEquals(1, sixth.getCount());
            assertEquals(30.0F, player.getMaxHealth());

            // The inventory is emptied first, so the death leaves only max health to carry over.
            player.getInventory().clearContent();
            player.kill();
            player = game().server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
            assertEquals(30.0F, player.getMaxHealth(), "kept through death");

            logOut(player);
            // Logs back in under the same name, so the stored health bonus must come back with the
            // player's saved data.
            player = logIn("GearDragonSoul", BASE_X + 20, 0);
            assertEquals(30.0F, player.getMaxHealth(), "kept through login");
        } finally {
            logOut(player);
        }
    }

    @Test
    void returnEyeWorksOnlyInTheAbyssAndCoolsDown() {
        ServerPlayer player = logIn("GearReturnEye", BASE_X + 40, 0);
        ServerLevel abyss = game().server.getLevel(AbyssManager.ABYSS);
        ServerLevel overworld = game().server.overworld();
        try {
            ItemStack eye = new ItemStack(ABYSS_RETURN_EYE.get());
            // In the overworld the eye fails, shows the only_abyss message and starts no cooldown.
            assertEquals(InteractionResult.FAIL, use(player, eye));
            assertEquals("message.obsidiansurvival.return_eye.only_abyss", lastMessage(player));
            assertFalse(player.getCooldowns().isOnCooldown(eye.getItem()));

            player.teleportTo(abyss, BASE_X + 40.5, 80.0, 0.5, 0.0F, 0.0F);
            use(player, eye);
            BlockPos spawn = overworld.getSharedSpawnPos();
            assertSame(overworld, player.level());
            // The player lands at the centre of the overworld spawn block, hence the + 0.5 on x
            // and z.
            assertEquals(spawn.getX() + 0.5, player.getX(), 1.0E-6);
            assertEquals(spawn.getZ() + 0.5, player.getZ(), 1.0E-6);
            assertEquals(1, eye.getCount(), "not used up");
            assertTrue(player.getCooldowns().isOnCooldown(eye.getItem()));

            player.teleportTo(abyss, BASE_X + 40.5, 80.0, 0.5, 0.0F, 0.0F);
            // Back in the abyss, the cooldown makes the eye return PASS, and the player stays
            // there.
            assertEquals(InteractionResult.PASS, use(player, eye), "the cooldown refuses a second use");
            assertSame(abyss, player.level());
        } finally {
            logOut(player);
        }
    }

    @Test
    void fireproofSetsCancelFireDamageAndPutOutTheWearer() {
        ServerPlayer player = logIn("GearFireproof", BASE_X + 60, 0);
        try {
            for (Item[] set : List.of(obsidianSet(), NETHERITE, abyssiteSet(), noctarchSet())) {
                wear(player, set);
                // A 4-point fire hit must be cancelled in full. The set's first item names the
                // failing set in the message.
                assertEquals(0.0F, damageTaken(player, player.damageSources().onFire(), 4.0F), set[0].toString());
                player.igniteForSeconds(5.0F);
                game().tick(1);
                // One tick after being set alight for 5 seconds, the wearer must already be out.
                assertFalse(player.isOnFire(), set[0].toString());
            }
        } finally {
            logOut(player);
        }
    }

    @Test
    void abyssiteSetCalmsEndermenAndPearlsDoNoHarm() {
        ServerPlayer player = logIn("GearAbyssite", BASE_X + 80, 0);
        ServerLevel level = player.serverLevel();
        EnderMan enderman = EntityType.ENDERMAN.create(level);
        level.addFreshEntity(enderman);
        try {
            wear(player, abyssiteSet());
            // The result pairs whether the enderman targeted the player with the damage the pearl
            // dealt. A full set gives no anger and no damage; without boots the test expects anger
            // and 5 damage.
            assertEquals(List.of(false, 0.0F), angerAndPearlDamage(player, enderman));
            wear(player, withoutBoots(abyssiteSet()));
            assertEquals(List.of(true, 5.0F), angerAndPearlDamage(player, enderman), "not the full set: angered and hurt");
        } finally {
            enderman.discard();
            logOut(player);
        }
    }

    /** The player stares at the enderman's eyes for a few ticks, then throws a pearl at its own feet. */
    private static List<Object> angerAndPearlDamage(ServerPlayer player, EnderMan enderman) {
        ServerLevel level = player.serverLevel();
        enderman.setTarget(null);
        // Retries for up to 5 ticks and stops as soon as the enderman picks a target. It is placed
        // 6 blocks south of the player each tick, facing north.
        for (int i = 0; i < 5 && enderman.getTarget() == null; i++) {
            enderman.moveTo(player.getX(), 64.0, player.getZ() + 6.0, 180.0F, 0.0F);
            double rise = enderman.getEyeY() - player.getEyeY();
            // The pitch is the negative angle to the enderman's eyes, because negative pitch looks
            // up. For example, a rise of 1 block over 6 is about 9.5°, which gives a pitch of
            // about -9.5.
            player.moveTo(player.getX(), 64.0, player.getZ(), 0.0F, (float) -Math.toDegrees(Math.atan2(rise, 6.0)));
            game().tick(1);
        }
        boolean angered = enderman.getTarget() == player;
        // Full health and a cleared invulnerability window let the pearl's damage be read as a
        // plain difference.
        player.setHealth(player.getMaxHealth());
        player.invulnerableTime = 0;
        ThrownEnderpearl pearl = new ThrownEnderpearl(level, player);
        pearl.setDeltaMovement(0.0, -1.0, 0.0);
        level.addFreshEntity(pearl);
        // The pearl is thrown straight down at the player's feet and given up to 10 ticks to land
        // and be removed.
        for (int i = 0; i < 10 && !pearl.isRemoved(); i++) {
            game().tick(1);
        }
        assertTrue(pearl.isRemoved(), "the pearl landed");
        return List.of(angered, player.getMaxHealth() - player.getHealth());
    }

    @Test
    void noctarchAndInfernalSetsGiveFlightOnlyWhileWorn() {
        ServerPlayer player = logIn("GearFlight", BASE_X + 100, 0);
        try {
            for (Item[] set : List.of(noctarchSet(), items(INFERNAL_HELMET, INFERNAL_CHESTPLATE, INFERNAL_LEGGINGS, INFERNAL_BOOTS))) {
                wear(player, set);
                game().tick(1);
                assertTrue(player.getAbilities().mayfly, set[0].toString());
                // Flying is switched on before a piece comes off, so the next check proves both
                // the ability and active flight are taken away.
                player.getAbilities().flying = true;
                wear(player, withoutBoots(set));
                game().tick(1);
                assertFalse(player.getAbilities().mayfly || player.getAbilities().flying, set[0].toString());
            }
        } finally {
            logOut(player);
        }
    }

    @Test
    void boneSovereignGearRegeneratesHastensWithersWeakensAndCutsProjectiles() {
        ServerPlayer player = logIn("GearBoneSovereign", BASE_X + 120, 0);
        ServerLevel level = player.serverLevel();
        List<Zombie> targets = new ArrayList<>();
        try {
            wear(player, boneSet());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BONE_SOVEREIGN_PICKAXE.get()));
            game().tick(20);
            // Twenty ticks with the full set on and the bone pickaxe held must leave both
            // regeneration and haste on the player.
            assertTrue(player.hasEffect(MobEffects.REGENERATION) && player.hasEffect(MobEffects.DIG_SPEED));
            player.setHealth(10.0F);
            game().tick(200);
            assertTrue(player.getHealth() > 14.0F, "the worn set heals: " + player.getHealth());
            wear(player, withoutBoots(boneSet()));
            // The 60-tick wait comes before health is reset to 10, so only healing during the last
            // 100 ticks is measured.
            game().tick(60);
            player.setHealth(10.0F);
            game().tick(100);
            assertEquals(10.0F, player.getHealth(), "no healing once a piece is off");
            wear(player, boneSet());

            // One zombie per weapon, in sword then axe order, so targets.get(0) was hit by the
            // sword and targets.get(1) by the axe.
            for (Item weapon : items(BONE_SOVEREIGN_SWORD, BONE_SOVEREIGN_AXE)) {
                Zombie target = attackerAt(player, player.getX(), player.getZ() + 1.5);
                level.addFreshEntity(target);
                targets.add(target);
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(weapon));
                player.attack(target);
                assertTrue(target.hasEffect(MobEffects.WITHER), weapon.toString());
            }
            // Both weapons wither, but only the axe weakens.
            assertFalse(targets.get(0).hasEffect(MobEffects.WEAKNESS));
            assertTrue(targets.get(1).hasEffect(MobEffects.WEAKNESS));

            Zombie shooter = attackerAt(player, player.getX(), player.getZ() + 5.0);
            Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), null);
            float projectile = damageTaken(player, player.damageSources().arrow(arrow, shooter), 10.0F);
            float melee = damageTaken(player, player.damageSources().mobAttack(shooter), 10.0F);
            // Two 10-point hits from the same zombie, one as an arrow and one as melee. The arrow
            // must do 0.65 times the melee damage; for example, 4.0 melee means 2.6 from the
            // arrow.
            assertEquals(0.65F * melee, projectile, 1.0E-4F);

        } finally {
            GearTestPlayers.discard(targets);
            logOut(player);
        }
    }

    @Test
    void partialSetsGiveNoBonus() {
        ServerPlayer player = logIn("GearPartialSet", BASE_X + 130, 0);
        try {
            wear(player, withoutBoots(obsidianSet()));
            assertTrue(damageTaken(player, player.damageSources().onFire(), 4.0F) > 0.0F, "fire hurts");
            player.igniteForSeconds(5.0F);
            game().tick(1);
            assertTrue(player.isOnFire(), "still burning");
            // Puts the fire out so burning does not carry into the flight and regeneration checks.
            player.clearFire();

            wear(player, withoutBoots(noctarchSet()));
            game().tick(1);
            assertFalse(player.getAbilities().mayfly, "no flight");

            wear(player, withoutBoots(boneSet()));
            game().tick(20);
            assertFalse(player.hasEffect(MobEffects.REGENERATION), "no regeneration");
            Zombie shooter = attackerAt(player, player.getX(), player.getZ() + 5.0);
            Arrow arrow = new Arrow(player.level(), shooter, new ItemStack(Items.ARROW), null);
            // Without boots, the arrow and the melee hit of the same size must do equal damage.
            assertEquals(damageTaken(player, player.damageSources().mobAttack(shooter), 10.0F),
                    damageTaken(player, player.damageSources().arrow(arrow, shooter), 10.0F), 1.0E-4F, "no projectile cut");
        } finally {
            logOut(player);
        }
    }

    @Test
    void obsidianBowFiresBurningObsidianArrows() {
        ServerPlayer player = logIn("GearBow", BASE_X + 140, 0);
        List<ObsidianArrowEntity> arrows = List.of();
        try {
            player.getInventory().setItem(9, new ItemStack(OBSIDIAN_ARROW.get(), 4));
            ItemStack bow = new ItemStack(OBSIDIAN_BOW.get());
            use(player, bow);
            assertTrue(player.isUsingItem());
            // Twenty ticks of drawing before release gives a full-power shot.
            game().tick(20);
            player.releaseUsingItem();
            arrows = player.level().getEntitiesOfClass(ObsidianArrowEntity.class, player.getBoundingBox().inflate(8.0), e -> true);
            assertEquals(1, arrows.size());
            assertTrue(arrows.get(0).isOnFire());
            assertEquals(3.5, arrows.get(0).getBaseDamage(), 1.0E-9);
            // One of the four obsidian arrows in slot 9 is used, and the bow takes 1 durability.
            assertEquals(3, player.getInventory().getItem(9).getCount());
            assertEquals(1, bow.getDamageValue());
        } finally {
            GearTestPlayers.discard(arrows);
            logOut(player);
        }
    }

    /**
     * A LinkedHashMap fixes the order of iteration: the eight from Map.of come first in that map's
     * order, then netherite and obsidian.
     */
    private static final Map<String, Integer> SHIELDS = new LinkedHashMap<>();

    static {
        SHIELDS.putAll(Map.of("copper_shield", 420, "gold_shield", 280, "diamond_shield", 1560, "emerald_shield", 1280,
                "lapis_shield", 760, "redstone_shield", 680, "coal_shield", 520, "quartz_shield", 900));
        SHIELDS.put("netherite_shield", 2600);
        SHIELDS.put("obsidian_shield", 3400);
    }

    @Test
    void oreShieldsBlockWithTheirDurabilities() {
        ServerPlayer player = logIn("GearShields", BASE_X + 160, 0);
        try {
            Zombie front = attackerAt(player, player.getX(), player.getZ() + 2.0);
            for (Map.Entry<String, Integer> shield : SHIELDS.entrySet()) {
                // Each shield is looked up in the item registry by the mod id and its path.
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MODID, shield.getKey())));
                assertTrue(stack.getItem() instanceof OreShieldItem, shield.getKey());
                assertEquals(shield.getValue(), stack.getMaxDamage(), shield.getKey());
                use(player, stack);
                // Five ticks of use let the raised shield reach the point where it blocks.
                game().tick(5);
                assertEquals(0.0F, damageTaken(player, player.damageSources().mobAttack(front), 6.0F), shield.getKey());
                // A blocked 6-point hit costs the shield 1 + floor(6) = 7 durability.
                assertEquals(7, stack.getDamageValue(), shield.getKey());
                player.stopUsingItem();
            }
        } finally {
            logOut(player);
        }
    }

    @Test
    void tiersAndArmourMaterialsGiveTheirStats() {
        for (Item item : BuiltInRegistries.ITEM) {
            // Only items in the mod's own namespace are checked.
            if (!BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(MODID)) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            if (item instanceof TieredItem tiered) {
                // A tiered item's max damage must equal its tier's uses, and the first item of the
                // tier's repair ingredient must repair it. Armour gets the same repair check
                // against its material.
                assertEquals(tiered.getTier().getUses(), stack.getMaxDamage(), item.toString());
                assertTrue(item.isValidRepairItem(stack, tiered.getTier().getRepairIngredient().getItems()[0]), item.toString());
            } else if (item instanceof ArmorItem armor) {
                assertTrue(item.isValidRepairItem(stack, armor.getMaterial().value().repairIngredient().get().getItems()[0]), item.toString());
            }
        }
        assertEquals(8.2F, new ItemStack(ORE_TOOLS.get("emerald_pickaxe").get()).getDestroySpeed(Blocks.STONE.defaultBlockState()));
        assertEquals(11.0F, new ItemStack(ABYSSITE_PICKAXE.get()).getDestroySpeed(Blocks.STONE.defaultBlockState()));

        ServerPlayer player = logIn("GearTiers", BASE_X + 180, 0);
        try {
            wear(player, abyssiteSet());
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ABYSSITE_SWORD.get()));
            game().tick(1);
            assertEquals(24.0, player.getAttributeValue(Attributes.ARMOR), 1.0E-6);
            assertEquals(16.0, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1.0E-6);
            // 1.0 is the player's base attack damage; the abyssite sword supplies the other 9.
            assertEquals(1.0 + 4.0 + 5.0, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
            wear(player, items(EMERALD_HELMET, EMERALD_CHESTPLATE, EMERALD_LEGGINGS, EMERALD_BOOTS));
            game().tick(1);
            // The emerald pieces give 3, 7, 6 and 3 armour in helmet, chestplate, leggings, boots
            // order, 19 in all.
            assertEquals(3 + 7 + 6 + 3, player.getAttributeValue(Attributes.ARMOR), 1.0E-6);
        } finally {
            logOut(player);
        }
    }

    @Test
    void creativeTabsHoldTheModsItems() {
        List<Item> gearTab = OBSIDIAN_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        List<String> missing = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            var id = BuiltInRegistries.ITEM.getKey(item);
            // Every mod item except the abyss wing spawn egg must be in the gear tab. Gaps are
            // gathered into a list so that a failure names every missing item at once.
            if (id.getNamespace().equals(MODID) && !gearTab.contains(item) && item != AbyssWingRegistration.SPAWN_EGG) {
                missing.add(id.getPath());
            }
        }
        assertEquals(List.of(), missing, "items missing from the obsidian_gear tab");
        // Some items must also appear in the vanilla combat, tools and spawn egg tabs.
        assertTrue(tab(CreativeModeTabs.COMBAT).containsAll(List.of(items(INFERNAL_SWORD, INFERNAL_HELMET, INFERNAL_CHESTPLATE,
                INFERNAL_LEGGINGS, INFERNAL_BOOTS, OBSIDIAN_BOW, COPPER_SHIELD, CHAINMAIL_SWORD))));
        assertTrue(tab(CreativeModeTabs.TOOLS_AND_UTILITIES).containsAll(List.of(items(INFERNAL_PICKAXE, INFERNAL_AXE, CHAINMAIL_PICKAXE))));
        assertTrue(tab(CreativeModeTabs.SPAWN_EGGS).contains(AbyssWingRegistration.SPAWN_EGG));
    }

    private static List<Item> tab(net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> key) {
        return BuiltInRegistries.CREATIVE_MODE_TAB.get(key).getDisplayItems().stream().map(ItemStack::getItem).toList();
    }
}
