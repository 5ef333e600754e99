/*
 * Drives the running game to test the Infernal sword, pickaxe, axe and armour set. Each test logs
 * a player in at its own x offset from BASE_X so the blocks it builds do not meet another test's
 * blocks. It then uses or equips the item, advances the server with game().tick, and asserts on
 * blocks, entities and player state. Cleanup runs in finally: clear removes built blocks and their
 * drops, and the player is logged out. The armour test is the exception: it borrows game().player
 * and must restore its armour and position.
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
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Infernal sword, pickaxe, axe and armour, each from its start on the started game. */
class GearInfernalJobsTest {
    /**
     * Only makes sure the shared game is running before any test; every test below reuses that one
     * game and world.
     */
    @BeforeAll
    static void startGame() {
        game();
    }

    /** A 9×9 wall of stone facing a player at (x, 64, z) who looks south: x-4..x+4, y 64..72, at z+3. */
    private static List<BlockPos> stoneWall(ServerLevel level, int x, int z) {
        // The outer loop is dx and the inner is y, so the 81 positions start at the corner (x-4,
        // 64, z+3) and end at the opposite corner (x+4, 72, z+3). clear relies on that order to
        // build its search box. Flag 3 on setBlock both updates neighbours and sends the change to
        // clients.
        List<BlockPos> wall = new ArrayList<>();
        for (int dx = -4; dx <= 4; dx++) {
            for (int y = 64; y <= 72; y++) {
                BlockPos pos = new BlockPos(x + dx, y, z + 3);
                level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                wall.add(pos);
            }
        }
        return wall;
    }

    private static long remaining(ServerLevel level, List<BlockPos> blocks, BlockState state) {
        // Compares states by identity, which works because a block's default state is one shared
        // instance. Mined positions turn to air and drop out of the count.
        return blocks.stream().filter(pos -> level.getBlockState(pos) == state).count();
    }

    /** Clears the blocks and the drops they left. */
    private static void clear(ServerLevel level, List<BlockPos> blocks) {
        blocks.forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));
        // The box spans the first and last positions in the list and is grown by 3 blocks so that
        // drops which scattered are still found. This assumes the list is non-empty, so callers
        // must guard against an empty list.
        AABB box = new AABB(blocks.get(0)).minmax(new AABB(blocks.get(blocks.size() - 1))).inflate(3.0);
        level.getEntitiesOfClass(ItemEntity.class, box, e -> true).forEach(ItemEntity::discard);
    }

    @Test
    void infernalSwordShootsAFireballThenCoolsDown() {
        ServerPlayer player = logIn("GearInfernalSword", BASE_X + 200, 0);
        ServerLevel level = player.serverLevel();
        // Starts as an empty list so that the finally block can discard it even if use throws
        // before the search.
        List<LargeFireball> fireballs = List.of();
        try {
            ItemStack sword = new ItemStack(INFERNAL_SWORD.get());
            use(player, sword);
            fireballs = level.getEntitiesOfClass(LargeFireball.class, player.getBoundingBox().inflate(4.0), e -> true);
            assertEquals(1, fireballs.size());
            // Positive z is south, which is the direction the logged-in player faces, so the
            // fireball must leave along the player's view.
            assertTrue(fireballs.get(0).getOwner() == player && fireballs.get(0).getDeltaMovement().z > 0.0, "shot where the player looks");
            assertEquals(InfernalSwordItem.FIREBALL_DURABILITY_COST, sword.getDamageValue());
            assertTrue(player.getCooldowns().isOnCooldown(sword.getItem()));

            // While the cooldown runs, a second use must not consume. The next two lines prove
            // that no second fireball appeared and the durability cost was charged only once.
            assertNotEquals(InteractionResult.CONSUME, use(player, sword), "the cooldown refuses a second use");
            assertEquals(1, level.getEntitiesOfClass(LargeFireball.class, player.getBoundingBox().inflate(4.0), e -> true).size());
            assertEquals(InfernalSwordItem.FIREBALL_DURABILITY_COST, sword.getDamageValue());
        } finally {
            GearTestPlayers.discard(fireballs);
            logOut(player);
        }
    }

    @Test
    void infernalPickaxeSwitchesModesAndMinesAreaAndVeinOverTicks() {
        int x = BASE_X + 220;
        ServerPlayer player = logIn("GearInfernalPickaxe", x, 0);
        ServerLevel level = player.serverLevel();
        List<BlockPos> wall = stoneWall(level, x, 0);
        List<BlockPos> vein = new ArrayList<>();
        try {
            ItemStack pickaxe = new ItemStack(INFERNAL_PICKAXE.get());
            // A use without sneaking returns PASS and leaves the stack in its default mode, VEIN.
            assertEquals(InteractionResult.PASS, use(player, pickaxe), "no switch without sneaking");
            assertEquals(InfernalPickaxeItem.Mode.VEIN, InfernalPickaxeItem.getMode(pickaxe));
            player.setShiftKeyDown(true);
            use(player, pickaxe);
            // Shift is released straight away because a sneaking break only mines one block, as
            // the next test shows.
            player.setShiftKeyDown(false);
            assertEquals(InfernalPickaxeItem.Mode.AREA, InfernalPickaxeItem.getMode(pickaxe));
            assertEquals("message.obsidiansurvival.infernal_pickaxe.mode", lastMessage(player));

            // (x, 68, 3) is the centre of the wall: z+3 with z = 0, and the middle of y 64..72.
            player.gameMode.destroyBlock(new BlockPos(x, 68, 3));
            game().tick(1);
            long left = remaining(level, wall, Blocks.STONE.defaultBlockState());
            // After the centre block goes, 80 blocks are left. A count strictly between 0 and 80
            // after one tick shows the job removes some blocks each tick rather than all of them
            // at once.
            assertTrue(left > 0 && left < 80, "a few blocks a tick: " + left);
            game().tick(10);
            assertEquals(0, remaining(level, wall, Blocks.STONE.defaultBlockState()), "the whole 9×9 plane");

            player.setShiftKeyDown(true);
            BlockPos clicked = player.blockPosition().below();
            // A sneaking right click on a block, here the one under the player, also toggles the
            // mode, taking it from AREA back to VEIN.
            player.gameMode.useItemOn(player, level, pickaxe, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
            player.setShiftKeyDown(false);
            assertEquals(InfernalPickaxeItem.Mode.VEIN, InfernalPickaxeItem.getMode(pickaxe), "sneak + right click on a block");
            BlockState ore = ABYSSITE_ORE.get().defaultBlockState();
            for (int i = 0; i < 6; i++) {
                // The ores run x-2..x+3 with y alternating 64, 65, 64, 65, and so on. Each ore
                // touches the next only diagonally: (x-2, 64) touches (x-1, 65). Mining the whole
                // vein therefore needs diagonal links.
                vein.add(new BlockPos(x - 2 + i, 64 + i % 2, 5));
                level.setBlock(vein.get(i), ore, 3);
            }
            // This stone sits at (x, 66), diagonal to the ores at (x-1, 65) and (x+1, 65). It
            // checks that the vein only follows the ore's own block.
            BlockPos stone = new BlockPos(x, 66, 5);
            level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
            vein.add(stone);
            player.gameMode.destroyBlock(vein.get(0));
            game().tick(3);
            assertEquals(0, remaining(level, vein, ore), "the whole vein");
            assertEquals(Blocks.STONE.defaultBlockState(), level.getBlockState(stone), "the stone beside it stays");
        } finally {
            clear(level, wall);
            // The guard exists because clear reads blocks.get(0), which would throw on an empty
            // list if the test failed before the vein was built.
            if (!vein.isEmpty()) {
                clear(level, vein);
            }
            logOut(player);
        }
    }

    @Test
    void areaMiningStopsOnSneakOrToolChange() {
        int x = BASE_X + 240;
        ServerPlayer player = logIn("GearAreaMiningStops", x, 0);
        ServerLevel level = player.serverLevel();
        List<BlockPos> wall = stoneWall(level, x, 0);
        try {
            ItemStack pickaxe = new ItemStack(INFERNAL_PICKAXE.get());
            // The mode is set directly, and the stack must be in the main hand, since the last
            // step shows that a job stops once the held tool changes.
            InfernalPickaxeItem.setMode(pickaxe, InfernalPickaxeItem.Mode.AREA);
            player.setItemInHand(InteractionHand.MAIN_HAND, pickaxe);
            player.setShiftKeyDown(true);
            player.gameMode.destroyBlock(new BlockPos(x, 68, 3));
            game().tick(2);
            // 81 wall blocks minus the one broken by hand leaves 80, so no area job ran while
            // sneaking.
            assertEquals(80, remaining(level, wall, Blocks.STONE.defaultBlockState()), "sneaking breaks one block only");

            player.setShiftKeyDown(false);
            player.gameMode.destroyBlock(new BlockPos(x, 67, 3));
            game().tick(1);
            long afterOneTick = remaining(level, wall, Blocks.STONE.defaultBlockState());
            player.setShiftKeyDown(true);
            game().tick(3);
            // Sneaking after the job has started freezes the count at its one-tick value and
            // leaves no pending job.
            assertEquals(afterOneTick, remaining(level, wall, Blocks.STONE.defaultBlockState()), "sneaking stops the job");
            assertFalse(InfernalMining.hasPendingJob(player));

            player.setShiftKeyDown(false);
            player.gameMode.destroyBlock(new BlockPos(x - 4, 72, 3));
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OBSIDIAN));
            game().tick(3);
            // Only the corner block broken by hand goes. The job ends as soon as obsidian replaces
            // the pickaxe in the hand.
            assertEquals(afterOneTick - 1, remaining(level, wall, Blocks.STONE.defaultBlockState()), "changing the tool stops the job");
        } finally {
            player.setShiftKeyDown(false);
            clear(level, wall);
            logOut(player);
        }
    }

    @Test
    void infernalAxeFellsANaturalTreeButNotABuiltColumn() {
        int x = BASE_X + 260;
        ServerPlayer player = logIn("GearInfernalAxe", x, 0);
        ServerLevel level = player.serverLevel();
        List<BlockPos> placed = new ArrayList<>();
        BlockState stem = Blocks.CRIMSON_STEM.defaultBlockState();
        try {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(INFERNAL_AXE.get()));
            // a huge fungus on nylium, its top in nether wart; and a column of stems built on grass
            BlockPos tree = new BlockPos(x, 64, 4);
            BlockPos column = new BlockPos(x + 6, 64, 4);
            level.setBlock(tree.below(), Blocks.CRIMSON_NYLIUM.defaultBlockState(), 3);
            for (int y = 0; y < 5; y++) {
                level.setBlock(tree.above(y), stem, 3);
                level.setBlock(column.above(y), stem, 3);
                placed.add(tree.above(y));
                placed.add(column.above(y));
            }
            for (BlockPos wart : List.of(tree.above(5), tree.above(4).east(), tree.above(4).west())) {
                level.setBlock(wart, Blocks.NETHER_WART_BLOCK.defaultBlockState(), 3);
                placed.add(wart);
            }

            player.gameMode.destroyBlock(tree);
            game().tick(3);
            // Filtering on x == x keeps the tree's stems and its top wart. Counting only stem
            // states then requires all five stems to be gone.
            assertEquals(0, remaining(level, placed.stream().filter(p -> p.getX() == x).toList(), stem), "the tree is felled");
            assertEquals(Blocks.NETHER_WART_BLOCK.defaultBlockState(), level.getBlockState(tree.above(5)));

            player.gameMode.destroyBlock(column);
            game().tick(3);
            // Only the base of the column is broken, so 4 of its 5 stems must remain.
            assertEquals(4, remaining(level, placed.stream().filter(p -> p.getX() == x + 6).toList(), stem), "the built column stays");
        } finally {
            clear(level, placed);
            // Puts grass back where the nylium under the tree was placed.
            level.setBlock(new BlockPos(x, 63, 4), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            logOut(player);
        }
    }

    @Test
    void infernalSetAddsHealthFlightAndMakesMobsGlowForTheWearer() {
        // Uses the game's own player rather than a fresh login. Glow is read through the client
        // with Minecraft.getInstance(), so the player's position and armour are saved here and
        // restored in finally.
        ServerPlayer player = game().player;
        ServerLevel level = player.serverLevel();
        Vec3 home = player.position();
        Minecraft mc = Minecraft.getInstance();
        List<Zombie> zombies = new ArrayList<>();
        try {
            player.moveTo(BASE_X + 280.5, 64.0, 0.5, 0.0F, 0.0F);
            for (double distance : new double[]{10.0, 60.0}) {
                Zombie zombie = EntityType.ZOMBIE.create(level);
                // With AI off, the zombies stay at 10 and 60 blocks south of the player, one on
                // each side of the 48-block glow range.
                zombie.setNoAi(true);
                zombie.moveTo(player.getX(), 64.0, player.getZ() + distance, 0.0F, 0.0F);
                level.addFreshEntity(zombie);
                zombies.add(zombie);
            }
            wear(player, items(INFERNAL_HELMET, INFERNAL_CHESTPLATE, INFERNAL_LEGGINGS, INFERNAL_BOOTS));
            game().tick(1);
            // 40 is the default 20 plus 20 from the full set.
            assertEquals(40.0F, player.getMaxHealth());
            assertTrue(player.getAbilities().mayfly);
            assertTrue(mc.shouldEntityAppearGlowing(zombies.get(0)), "a mob within 48 blocks glows");
            zombies.get(0).setSharedFlag(6, false); // the server resends the mob's flags (it caught fire, say)
            game().tick(1);
            assertTrue(mc.shouldEntityAppearGlowing(zombies.get(0)), "it glows again after the resync");
            assertFalse(mc.shouldEntityAppearGlowing(zombies.get(1)), "a mob farther away does not");

            player.setHealth(40.0F);
            wear(player, INFERNAL_HELMET.get(), INFERNAL_CHESTPLATE.get(), INFERNAL_LEGGINGS.get(), null);
            game().tick(1);
            assertEquals(20.0F, player.getMaxHealth());
            // Health was 40; dropping the maximum to 20 must bring current health down with it.
            assertEquals(20.0F, player.getHealth());
            assertFalse(player.getAbilities().mayfly);
            assertFalse(mc.shouldEntityAppearGlowing(zombies.get(0)), "no glow without the full set");
        } finally {
            GearTestPlayers.discard(zombies);
            wear(player, null, null, null, null);
            player.moveTo(home.x, home.y, home.z, 0.0F, 0.0F);
            // One tick lets the server apply the removed armour and the moved position before the
            // next test uses this player.
            game().tick(1);
        }
    }
}
