/*
 * Tests the mod's world features on one shared running server and its player: the fall from the
 * overworld into the Abyss, Abyss terrain, villages and citadel, Nocteran spawning, End abyssite
 * ore, End villages and their beds, the upper Nether citadel and the Fractal End. Each test moves
 * the player near x 40 000, ticks the server, then checks blocks, entities, saved-data flags and
 * the chat packets sent to the player. Persistence is checked by changing the world, calling
 * reloadSavedData and ticking again to see that nothing is rebuilt. Sites are found by calling
 * private AbyssManager and EndVillageManager methods through reflection, so each search gives the
 * same answer for a given seed.
 */
package com.dralera.vanillaplusplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The world: each job from its start on the started game, then the rules it rests on. Area: x around 40 000. */
class WorldJobsTest {
    /**
     * Kept apart from the 10 000 that GearTestPlayers uses, so the two classes' players and builds
     * do not meet.
     */
    private static final int BASE_X = 40_000;
    /**
     * Every test in the class shares this game and its one player, so anything a test leaves
     * behind reaches the next test; cleanUp undoes it.
     */
    private final StandInGame game = StandInGame.shared();
    private final ServerPlayer player = game.player;

    /** The Abyss's mobs and bosses come close: the player is kept from harm while the worlds are built around it. */
    @BeforeEach
    void protectPlayer() {
        player.getAbilities().invulnerable = true;
    }

    @AfterEach
    void cleanUp() {
        // Turned off first, so a later test that expects damage is not affected even if the steps
        // below fail.
        player.getAbilities().invulnerable = false;
        for (ServerLevel level : game.server.getAllLevels()) {
            // The box spans x 37 000 to 43 000, y -512 to 512 and z -9 000 to 9 000 in every
            // level, and the filter spares players so the shared player stays; bosses, villagers
            // and golems the tests caused are removed here.
            for (Entity e : level.getEntities((Entity) null, new AABB(BASE_X - 3000, -512, -9000, BASE_X + 3000, 512, 9000), e -> !(e instanceof Player))) {
                e.discard();
            }
        }
        ServerLevel overworld = game.server.overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // Back to the overworld spawn, centred on the block; health, fall distance and motion are
        // then reset so a fall or a fight in one test does not carry into the next.
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setHealth(player.getMaxHealth());
        player.resetFallDistance();
        player.setDeltaMovement(0.0, 0.0, 0.0);
        // One tick runs after the reset, before the next test starts.
        game.tick(1);
    }

    // ---- the jobs ----

    @Test
    void fallingBelowTheOverworldLandsOnTheAbyssSurface() {
        ServerLevel abyss = level(AbyssManager.ABYSS);
        // Index 0 picks a spot with no village or citadel near, so nothing but terrain is built
        // where the player lands.
        BlockPos spot = quietAbyssSpot(abyss, 0);
        ServerLevel overworld = game.server.overworld();
        // Two blocks below the overworld's lowest buildable y, at the spot's x and z.
        player.teleportTo(overworld, spot.getX() + 0.5, overworld.getMinBuildHeight() - 2.0, spot.getZ() + 0.5, 0.0F, 0.0F);
        game.tick(1);
        assertSame(abyss, player.level());
        // The fall keeps the block x and z, so the player lands straight below where it fell.
        assertEquals(spot.getX(), player.getBlockX());
        assertEquals(spot.getZ(), player.getBlockZ());
        int ground = groundBelow(abyss, player.blockPosition());
        // The feet must be more than 1 and at most 2 blocks above the top solid block: ground at y
        // 40 allows y in (41, 42].
        assertTrue(player.getY() - ground > 1.0 && player.getY() - ground <= 2.0, "lands just above the ground at y " + ground + ": " + player.getY());
        assertTrue(lastMessages(3).contains("message.obsidiansurvival.abyss.enter"));
    }

    @Test
    void onlyANonSpectatingPlayerBelowTheFloorFallsIntoTheAbyss() {
        ServerLevel overworld = game.server.overworld();
        BlockPos spot = quietAbyssSpot(level(AbyssManager.ABYSS), 0);
        // Only 0.2 below the lowest buildable y, which must not yet count as below the floor.
        player.teleportTo(overworld, spot.getX() + 0.5, overworld.getMinBuildHeight() - 0.2, spot.getZ() + 0.5, 0.0F, 0.0F);
        game.tick(1);
        assertSame(overworld, player.level(), "not yet below the floor");
        // The mode is saved and restored in finally, so a failed assertion does not leave the
        // shared player spectating in later tests.
        GameType mode = player.gameMode.getGameModeForPlayer();
        player.setGameMode(GameType.SPECTATOR);
        try {
            player.teleportTo(overworld, spot.getX() + 0.5, overworld.getMinBuildHeight() - 2.0, spot.getZ() + 0.5, 0.0F, 0.0F);
            game.tick(1);
            assertSame(overworld, player.level(), "a spectator is left alone");
        } finally {
            player.setGameMode(mode);
        }
    }

    @Test
    void abyssChunksAroundPlayersAreGeneratedOnceAndKeptThroughAReload() {
        ServerLevel abyss = level(AbyssManager.ABYSS);
        // Index 1 starts the search at z 480, so this spot shares no chunks with the one used by
        // the fall tests.
        BlockPos spot = quietAbyssSpot(abyss, 1);
        ChunkPos center = new ChunkPos(spot);
        assertFalse(AbyssChunkData.get(game.server).isProcessed(center));
        player.teleportTo(abyss, spot.getX() + 0.5, 80, spot.getZ() + 0.5, 0.0F, 0.0F);
        game.tick(20);
        // A square of 15 by 15 chunks, seven in every direction around the player's chunk, must be
        // marked processed after 20 ticks.
        for (int dx = -7; dx <= 7; dx++) {
            for (int dz = -7; dz <= 7; dz++) {
                ChunkPos chunk = new ChunkPos(center.x + dx, center.z + dz);
                assertTrue(AbyssChunkData.get(game.server).isProcessed(chunk), chunk.toString());
                // Ground found downward from y 80 at each chunk's minimum corner must lie between
                // y 28 and 67.
                int ground = groundBelow(abyss, new BlockPos(chunk.getMinBlockX(), 80, chunk.getMinBlockZ()));
                assertTrue(ground >= 28 && ground <= 51 + 16, "terrain in " + chunk + " at " + ground);
            }
        }
        // a block mined in generated terrain stays mined after the saved data is reloaded: the chunk is not built twice
        BlockPos mined = new BlockPos(spot.getX() + 40, 28, spot.getZ());
        assertFalse(abyss.getBlockState(mined).isAir());
        // Flag 3 is Block.UPDATE_ALL: neighbours are notified and clients are sent the change.
        abyss.setBlock(mined, Blocks.AIR.defaultBlockState(), 3);
        reloadSavedData();
        player.teleportTo(abyss, mined.getX() + 0.5, 80, mined.getZ() + 0.5, 0.0F, 0.0F);
        // If the reload cleared the processed flag, building the chunk again would make the mined
        // block solid, and the last assertion would fail.
        game.tick(2);
        assertTrue(AbyssChunkData.get(game.server).isProcessed(new ChunkPos(mined)));
        assertTrue(abyss.getBlockState(mined).isAir());
    }

    @Test
    void abyssVillageIsBuiltNearAPlayerAndItsFloatingDecorationIsPropped() {
        ServerLevel abyss = level(AbyssManager.ABYSS);
        // The array holds {key, x, z}, as abyssSite returns it.
        long[] village = abyssVillage(abyss, 0);
        int cx = (int) village[1];
        int cz = (int) village[2];
        assertFalse(AbyssVillageData.get(game.server).isGenerated(village[0]));
        // 130 blocks off: near enough to build it, too far for the second (cleanup) pass
        player.teleportTo(abyss, cx + 130.5, 80, cz + 0.5, 0.0F, 0.0F);
        // Up to 15 ticks, stopping as soon as the village is marked generated.
        tickUntil(() -> AbyssVillageData.get(game.server).isGenerated(village[0]), 15);
        assertTrue(AbyssVillageData.get(game.server).isGenerated(village[0]));
        AABB area = new AABB(cx - 54, 0, cz - 54, cx + 54, 100, cz + 54);
        List<BlockPos> chests = find(abyss, new BlockPos(cx - 46, 28, cz - 46), new BlockPos(cx + 46, 90, cz + 46), Blocks.CHEST);
        assertTrue(chests.size() >= 5, "chests: " + chests.size());
        // A chest block entity that is empty or not a Container fails the check.
        assertTrue(chests.stream().allMatch(p -> abyss.getBlockEntity(p) instanceof Container c && !c.isEmpty()), "every chest is filled");
        List<BlockPos> beds = find(abyss, new BlockPos(cx - 46, 28, cz - 46), new BlockPos(cx + 46, 90, cz + 46), Blocks.BLACK_BED);
        // A foot half faces its head, so the other half is one block along FACING; a head half
        // finds its foot one block the other way. For a foot facing north, the head must be the
        // block north of it.
        assertTrue(beds.size() >= 8 && beds.stream().allMatch(p -> {
            Direction facing = abyss.getBlockState(p).getValue(BedBlock.FACING);
            boolean foot = abyss.getBlockState(p).getValue(BedBlock.PART) == BedPart.FOOT;
            return abyss.getBlockState(p.relative(foot ? facing : facing.getOpposite())).is(Blocks.BLACK_BED);
        }), "every bed has both halves: " + beds.size());
        assertTrue(abyss.getEntitiesOfClass(AbyssVillager.class, area).size() >= 5);
        // Guards are told from other golems by the AbyssVillageGuard flag in their persistent
        // data.
        assertFalse(abyss.getEntitiesOfClass(MaterialGolem.class, area, g -> g.getPersistentData().getBoolean("AbyssVillageGuard")).isEmpty());

        // floating decoration: one piece with decoration above is propped up to the ground, a lone one is removed
        int baseY = villageY(abyss, cx, cz) + 1;
        // Two stacked blocks 12 above the floor make the piece with decoration above; a single
        // block at the mirrored corner makes the lone one.
        BlockPos propped = new BlockPos(cx + 10, baseY + 12, cz - 10);
        BlockPos lone = new BlockPos(cx - 10, baseY + 12, cz + 10);
        abyss.setBlock(propped, Blocks.POLISHED_BASALT.defaultBlockState(), 3);
        abyss.setBlock(propped.above(), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        abyss.setBlock(lone, Blocks.BLACKSTONE.defaultBlockState(), 3);
        // Sixty blocks off is close enough for the second pass that the comment above calls
        // cleanup, which needs more than 130 blocks to be too far.
        player.teleportTo(abyss, cx + 60.5, 80, cz + 0.5, 0.0F, 0.0F);
        game.tick(14);
        assertFalse(abyss.getBlockState(propped.below()).isAir(), "a support under the decoration");
        assertTrue(abyss.getBlockState(lone).isAir());

        // kept through a reload of the saved data: a chest taken away is not built again
        abyss.setBlock(chests.get(0), Blocks.AIR.defaultBlockState(), 3);
        reloadSavedData();
        game.tick(15);
        assertTrue(abyss.getBlockState(chests.get(0)).isAir());
    }

    @Test
    void abyssCitadelIsBuiltAndAPlayerComingCloseAwakensTheNoctarchOnce() {
        ServerLevel abyss = level(AbyssManager.ABYSS);
        long[] citadel = abyssCitadel(abyss);
        int cx = (int) citadel[1];
        int cz = (int) citadel[2];
        // An 80 by 80 block arena from y 0 to 120, centred on the citadel.
        AABB arena = new AABB(cx - 40, 0, cz - 40, cx + 40, 120, cz + 40);
        assertFalse(AbyssCitadelData.get(game.server).isGenerated(citadel[0]));
        // within 170 blocks it is built; 100 blocks off nothing wakes
        player.teleportTo(abyss, cx + 100.5, 60, cz + 0.5, 0.0F, 0.0F);
        game.tick(10);
        assertTrue(AbyssCitadelData.get(game.server).isGenerated(citadel[0]));
        // The dais is the crying obsidian at y 54 in the centre; the wall is checked 31 blocks
        // west at y 58.
        assertTrue(abyss.getBlockState(new BlockPos(cx, 54, cz)).is(Blocks.CRYING_OBSIDIAN), "the citadel's dais");
        assertFalse(abyss.getBlockState(new BlockPos(cx - 31, 58, cz)).isAir(), "the citadel's wall");
        assertTrue(abyss.getEntitiesOfClass(Noctarch.class, arena).isEmpty());
        // within 20 blocks the Noctarch comes, once
        player.teleportTo(abyss, cx + 10.5, 54, cz + 0.5, 0.0F, 0.0F);
        game.tick(10);
        List<Noctarch> bosses = abyss.getEntitiesOfClass(Noctarch.class, arena);
        assertEquals(1, bosses.size());
        // The boss carries the key of the citadel it belongs to.
        assertEquals(citadel[0], bosses.get(0).getCitadelKey());
        assertTrue(AbyssCitadelData.get(game.server).isAwakened(citadel[0]));
        assertTrue(lastMessages(3).contains("message.obsidiansurvival.noctarch.awakened"));

        // after a reload of the saved data the citadel is neither built again nor awakened again
        bosses.get(0).discard();
        abyss.setBlock(new BlockPos(cx, 54, cz), Blocks.AIR.defaultBlockState(), 3);
        reloadSavedData();
        game.tick(20);
        assertTrue(abyss.getBlockState(new BlockPos(cx, 54, cz)).isAir());
        assertTrue(abyss.getEntitiesOfClass(Noctarch.class, arena).isEmpty());
    }

    @Test
    void nocteransSpawnNearPlayersButNeverNearAVillage() {
        ServerLevel abyss = level(AbyssManager.ABYSS);
        // Index 2 starts the search at z 960, clear of the other quiet spots' chunks.
        BlockPos spot = quietAbyssSpot(abyss, 2);
        player.teleportTo(abyss, spot.getX() + 0.5, 80, spot.getZ() + 0.5, 0.0F, 0.0F);
        // Three ticks at y 80 come before groundBelow is read; the player then stands one block
        // above the top solid block.
        game.tick(3);
        player.teleportTo(abyss, spot.getX() + 0.5, groundBelow(abyss, new BlockPos(spot.getX(), 80, spot.getZ())) + 1, spot.getZ() + 0.5, 0.0F, 0.0F);
        AABB around = player.getBoundingBox().inflate(52);
        // Up to 960 ticks, stopping at the first Nocteran within 52 blocks of the player's box.
        tickUntil(() -> !abyss.getEntitiesOfClass(Nocteran.class, around).isEmpty(), 80 * 12);
        List<Nocteran> spawned = abyss.getEntitiesOfClass(Nocteran.class, around);
        assertEquals(1, spawned.size());
        // Horizontal distance only: it must lie between 17 and 41 blocks.
        double distance = Math.hypot(spawned.get(0).getX() - player.getX(), spawned.get(0).getZ() - player.getZ());
        assertTrue(distance >= 17 && distance <= 41, "spawned " + distance + " blocks away");

        // standing in a village: spawn cycles pass and no spawn block lies within 34 blocks of its centre
        long[] village = abyssVillage(abyss, 1);
        int cx = (int) village[1];
        int cz = (int) village[2];
        player.teleportTo(abyss, cx + 0.5, 80, cz + 0.5, 0.0F, 0.0F);
        List<Double> spawnDistances = new ArrayList<>();
        for (int i = 0; i < 80 * 6; i++) {
            game.tick(1);
            // An entity with tickCount 0 has not ticked yet, so each Nocteran is recorded once, in
            // the tick it appears, by its block distance from the village centre.
            abyss.getEntitiesOfClass(Nocteran.class, player.getBoundingBox().inflate(60), n -> n.tickCount == 0)
                    .forEach(n -> spawnDistances.add(Math.hypot(n.getBlockX() - cx, n.getBlockZ() - cz)));
        }
        assertTrue(AbyssVillageData.get(game.server).isGenerated(village[0]));
        // If no Nocteran spawned during the 480 ticks, the list is empty and allMatch passes.
        assertTrue(spawnDistances.stream().allMatch(d -> d > 34), spawnDistances.toString());
    }

    @Test
    void surfaceAbyssiteAppearsOnEndStoneInTheOuterEndOnlyOnce() {
        ServerLevel end = level(Level.END);
        // x 40 000, z -1 500, at y 61.
        player.teleportTo(end, BASE_X + 0.5, 61, -1500.5, 0.0F, 0.0F);
        game.tick(1);
        ChunkPos center = new ChunkPos(player.blockPosition());
        List<BlockPos> ores = new ArrayList<>();
        // Nine by nine chunks, four in every direction around the player's chunk, each of which
        // must be processed.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                ChunkPos chunk = new ChunkPos(center.x + dx, center.z + dz);
                assertTrue(AbyssiteSurfaceData.get(game.server).isProcessed(chunk));
                ores.addAll(oresIn(end, chunk));
            }
        }
        assertFalse(ores.isEmpty(), "abyssite in some of 81 outer End chunks");
        for (BlockPos ore : ores) {
            // Each ore must sit on end stone or calcite.
            assertTrue(end.getBlockState(ore.below()).is(Blocks.END_STONE) || end.getBlockState(ore.below()).is(Blocks.CALCITE), "set into the end stone at " + ore);
        }
        // near the centre (within 1000 blocks) none appears
        for (int cx = 10; cx < 16; cx++) {
            assertTrue(oresIn(end, end.getChunk(cx, 3).getPos()).isEmpty());
        }
        // a chunk loaded again after a reload of the saved data gets no second ore
        BlockPos mined = ores.get(0);
        // The first ore is replaced with end stone, and then a load event for its chunk is posted
        // straight to the bus, as if the chunk were loaded again.
        end.setBlock(mined, Blocks.END_STONE.defaultBlockState(), 3);
        reloadSavedData();
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(end.getChunkAt(mined), false));
        assertTrue(oresIn(end, new ChunkPos(mined)).stream().noneMatch(p -> p.equals(mined)));
        // The chunk must hold exactly one ore fewer than before: three ores found there earlier
        // leave two.
        assertEquals(ores.stream().filter(p -> new ChunkPos(p).equals(new ChunkPos(mined))).count() - 1, oresIn(end, new ChunkPos(mined)).size());
    }

    @Test
    void endVillageIsBuiltNearAPlayerKeptUpAndItsBedsAreRefused() {
        ServerLevel end = level(Level.END);
        // endVillageSite gives the position the manager's own hash picks.
        BlockPos site = endVillageSite(end);
        player.teleportTo(end, site.getX() + 0.5, 61, site.getZ() + 0.5, 0.0F, 0.0F);
        AABB area = player.getBoundingBox().inflate(64);
        // Up to 101 ticks, stopping at the first End villager within 64 blocks.
        tickUntil(() -> !end.getEntitiesOfClass(EndVillager.class, area).isEmpty(), 101);
        List<EndVillager> villagers = end.getEntitiesOfClass(EndVillager.class, area);
        assertEquals(5, villagers.size());
        assertEquals(1, end.getEntitiesOfClass(MaterialGolem.class, area, g -> g.getPersistentData().getBoolean("EndVillageGuard")).size());
        // Each villager stores its bed's position as a packed long in its persistent data.
        BlockPos bed = BlockPos.of(villagers.get(0).getPersistentData().getLong("EndVillageBed"));
        assertTrue(end.getBlockState(bed).is(Blocks.PURPLE_BED));

        // right-clicking one of its beds is refused, with a message
        player.gameMode.useItemOn(player, end, ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(bed), Direction.UP, bed, false));
        assertTrue(lastMessages(1).contains("message.obsidiansurvival.end_village_bed_reserved"));
        // The bed is still there after the refusal.
        assertTrue(end.getBlockState(bed).is(Blocks.PURPLE_BED));

        // kept up: a guard that is gone comes back
        end.getEntitiesOfClass(MaterialGolem.class, area).forEach(Entity::discard);
        game.tick(100);
        assertEquals(1, end.getEntitiesOfClass(MaterialGolem.class, area, g -> g.getPersistentData().getBoolean("EndVillageGuard")).size());

        // after a reload of the saved data the village is not built again: a crafting table taken away stays away
        BlockPos table = blocksNear(end, player.blockPosition(), 24, Blocks.CRAFTING_TABLE).get(0);
        end.setBlock(table, Blocks.AIR.defaultBlockState(), 3);
        // The villagers go too, so the last check shows that after the reload they are not spawned
        // again either.
        villagers.forEach(Entity::discard);
        reloadSavedData();
        game.tick(100);
        assertTrue(end.getBlockState(table).isAir());
        assertTrue(end.getEntitiesOfClass(EndVillager.class, area).isEmpty());
    }

    @Test
    void onlyPurpleBedsInTheEndAreRefused() {
        ServerLevel end = level(Level.END);
        ServerLevel overworld = game.server.overworld();
        int refusals = 0;
        // Four cases: purple and black beds, in the End and in the overworld.
        for (ServerLevel level : List.of(end, overworld)) {
            for (Block bed : List.of(Blocks.PURPLE_BED, Blocks.BLACK_BED)) {
                // One position for every case, cleared after each click so the next bed is placed
                // on air.
                BlockPos pos = new BlockPos(BASE_X, 100, 5000);
                level.setBlock(pos, bed.defaultBlockState(), 3);
                // The player stands one block above and two blocks south of the bed.
                player.teleportTo(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5, 0.0F, 0.0F);
                // The count of system chat messages before and after the click tells whether a
                // refusal was sent.
                int before = lastMessages(1000).size();
                player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                if (lastMessages(1000).size() > before) {
                    refusals++;
                    // Only a purple bed in the End may bring a message.
                    assertTrue(level == end && bed == Blocks.PURPLE_BED);
                }
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // Exactly one of the four clicks is refused.
        assertEquals(1, refusals);
    }

    @Test
    void upperNetherIsBuiltAboveTheRoofAndItsCitadelAwakensSatanOnce() {
        ServerLevel nether = level(Level.NETHER);
        // The citadel centre nearest to x 40 000, z 0, from the Nether's seed.
        BlockPos center = BigGlobeUpperNetherFeature.nearestCitadelCenter(nether.getSeed(), BASE_X, 0);
        // Arena reaching 58 blocks out horizontally and 28 up and down from the centre.
        AABB arena = new AABB(center).inflate(58, 28, 58);
        // right above the citadel but more than 18 blocks up: nothing wakes
        player.teleportTo(nether, center.getX() + 10.5, center.getY() + 20, center.getZ() + 0.5, 0.0F, 0.0F);
        game.tick(20);
        assertTrue(nether.getEntitiesOfClass(Satan.class, arena).isEmpty());
        // Same offset at the centre's height: the wait ends as soon as Satan appears, or after 20
        // ticks.
        player.teleportTo(nether, center.getX() + 10.5, center.getY(), center.getZ() + 0.5, 0.0F, 0.0F);
        tickUntil(() -> !nether.getEntitiesOfClass(Satan.class, arena).isEmpty(), 20);
        // terrain fills the band above the roof, and the citadel stands on it with its loot
        assertTrue(nether.getBlockState(new BlockPos(center.getX() + 60, 127, center.getZ())).is(Blocks.BEDROCK));
        assertFalse(nether.getBlockState(new BlockPos(center.getX() + 60, 140, center.getZ())).isAir());
        assertFalse(nether.getBlockState(center.below()).isAir());
        assertTrue(nether.getBlockEntity(center.offset(-5, 0, -17)) instanceof Container loot && !loot.isEmpty());
        assertFalse(nether.getBlockState(center.offset(-51, 5, 20)).isAir(), "the outer wall");
        // Corners 0 to 3 map to (+64, +64), (-64, +64), (+64, -64) and (-64, -64) from the centre,
        // one block below it, each of which must be lava.
        for (int corner = 0; corner < 4; corner++) {
            BlockPos moat = center.offset(corner % 2 == 0 ? 64 : -64, -1, corner < 2 ? 64 : -64);
            assertTrue(nether.getBlockState(moat).is(Blocks.LAVA), "the moat's corner at " + moat);
        }

        List<Satan> bosses = nether.getEntitiesOfClass(Satan.class, arena);
        assertEquals(1, bosses.size());
        // The awakened flag is stored under the centre position packed as a long.
        assertTrue(UpperNetherCitadelData.get(game.server).isAwakened(center.asLong()));
        assertTrue(lastMessages(3).contains("message.obsidiansurvival.satan.awakened"));
        // after a reload of the saved data a player near the citadel does not awaken a second Satan
        bosses.get(0).discard();
        reloadSavedData();
        game.tick(20);
        assertTrue(nether.getEntitiesOfClass(Satan.class, arena).isEmpty());
    }

    @Test
    void fractalEndBuildsIslandsAndStructuresWithLootChests() {
        ServerLevel end = level(Level.END);
        FractalEndFeature.Site site = fractalSite(end.getSeed());
        // The structure's floor lies 27 blocks above the site's y.
        int base = site.y() + 27;
        player.teleportTo(end, site.x() + 0.5, base + 2, site.z() + 0.5, 0.0F, 0.0F);
        game.tick(1);
        List<BlockPos> chests = new ArrayList<>();
        // Offsets dx -12 to 12, dy -12 to 24 and dz -6 to 6 from (x, base, z) are checked against
        // chestAt for this structure, giving where its chests should stand.
        for (int dx = -12; dx <= 12; dx++) {
            for (int dy = -12; dy <= 24; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    if (FractalEndStructures.chestAt(site.structure(), dx, dy, dz)) {
                        chests.add(new BlockPos(site.x() + dx, base + dy, site.z() + dz));
                    }
                }
            }
        }
        assertFalse(chests.isEmpty());
        for (BlockPos pos : chests) {
            assertTrue(end.getBlockEntity(pos) instanceof ChestBlockEntity chest && !chest.isEmpty(), "a filled chest at " + pos);
        }
        // The block at the site's centre on the base level must be solid.
        assertFalse(end.getBlockState(new BlockPos(site.x(), base, site.z())).isAir(), "the structure's floor");
        // the islands: end stone rings above y 84 around the site
        player.teleportTo(end, site.x() + site.radius() + 0.5, site.y() + 10, site.z() + 0.5, 0.0F, 0.0F);
        game.tick(1);
        // Passes when at least one end stone block within 16 blocks in each direction is at y 84
        // or above.
        assertFalse(blocksNear(end, player.blockPosition(), 16, Blocks.END_STONE).stream().noneMatch(p -> p.getY() >= 84));
    }

    // ---- helpers ----

    private ServerLevel level(ResourceKey<Level> key) {
        return game.server.getLevel(key);
    }

    /** The mod keeps all its world data in the overworld's storage: save it and load it back, as a restart does. */
    private void reloadSavedData() {
        game.server.overworld().getDataStorage().reload();
    }

    private void tickUntil(BooleanSupplier done, int maxTicks) {
        // The condition is checked before each tick, so no tick runs if it already holds; running
        // out of ticks does not fail, and the callers assert afterwards.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            game.tick(1);
        }
    }

    private List<String> lastMessages(int count) {
        // Text of every system chat packet sent to the player, oldest first.
        List<String> keys = player.connection.sentPackets().stream().filter(p -> p instanceof ClientboundSystemChatPacket)
                .map(p -> ((ClientboundSystemChatPacket) p).content().getContentsString()).toList();
        // The last count entries, or all of them if fewer were sent; a count of 0 gives an empty
        // list.
        return keys.subList(Math.max(0, keys.size() - count), keys.size());
    }

    private static int groundBelow(ServerLevel level, BlockPos from) {
        // Scans down from from's y inclusive to one above the lowest buildable y, and returns that
        // lowest y when every block is air.
        for (int y = from.getY(); y > level.getMinBuildHeight(); y--) {
            if (!level.getBlockState(new BlockPos(from.getX(), y, from.getZ())).isAir()) {
                return y;
            }
        }
        return level.getMinBuildHeight();
    }

    /** Positions in the box (inclusive) holding the block. */
    private static List<BlockPos> find(ServerLevel level, BlockPos from, BlockPos to, Block block) {
        List<BlockPos> found = new ArrayList<>();
        // Each bound must not exceed the other on its axis, or the result is empty.
        for (int x = from.getX(); x <= to.getX(); x++) {
            for (int z = from.getZ(); z <= to.getZ(); z++) {
                for (int y = from.getY(); y <= to.getY(); y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos).is(block)) {
                        found.add(pos);
                    }
                }
            }
        }
        return found;
    }

    private static List<BlockPos> oresIn(ServerLevel level, ChunkPos chunk) {
        // Ore is searched between y 40 and 250 across the chunk's whole column.
        return find(level, new BlockPos(chunk.getMinBlockX(), 40, chunk.getMinBlockZ()), new BlockPos(chunk.getMaxBlockX(), 250, chunk.getMaxBlockZ()),
                VanillaPlusPlusMod.ABYSSITE_ORE.get());
    }

    private static List<BlockPos> blocksNear(ServerLevel level, BlockPos center, int radius, Block block) {
        // A cube of side 2 * radius + 1 centred on center.
        return find(level, center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius), block);
    }

    private static int villageY(ServerLevel abyss, int x, int z) {
        try {
            // The private static method is read by reflection; any failure turns into an
            // AssertionError so the test fails.
            Method method = AbyssManager.class.getDeclaredMethod("determineVillageY", ServerLevel.class, int.class, int.class);
            method.setAccessible(true);
            return (Integer) method.invoke(null, abyss, x, z);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The n-th Abyss village near x 40 000 with no citadel near enough to be built along with it. */
    private static long[] abyssVillage(ServerLevel abyss, int n) {
        // Villages use regions of 448 blocks: 40 000 / 448 = 89, so rx runs over 88 to 90 while rz
        // counts up from 0 with no bound.
        for (int rz = 0; ; rz++) {
            for (int rx = BASE_X / 448 - 1; rx <= BASE_X / 448 + 1; rx++) {
                long[] village = abyssSite("village", abyss, rx, rz);
                // && stops before n-- when a citadel lies within 320 blocks, so n counts only
                // villages that pass.
                if (nearestSite("citadel", abyss, (int) village[1], (int) village[2]) > 320 && n-- == 0) {
                    return village;
                }
            }
        }
    }

    /** Where EndVillageManager puts the village of an End region near x 40 000, z below -3 000 (clear of the Fractal End site), that has one (its hash, as the manager mixes it). */
    private static BlockPos endVillageSite(ServerLevel end) {
        try {
            Method mix = EndVillageManager.class.getDeclaredMethod("mix", long.class, int.class, int.class);
            mix.setAccessible(true);
            // End regions are 512 blocks: BASE_X / 512 = 78, and rz starts at -6 and counts down
            // without a bound.
            for (int rz = -6; ; rz--) {
                long h = (Long) mix.invoke(null, end.getSeed(), BASE_X / 512, rz);
                // A region has a village when its hash mod 100 is below 52; bits from 9 and from
                // 27 place it 96 to 415 blocks into the region, so x lies in 40 032 to 40 351, and
                // rz -6 gives z from -2 976 to -2 657.
                if (Math.floorMod(h, 100L) < 52) {
                    return new BlockPos(BASE_X / 512 * 512 + 96 + (int) Math.floorMod(h >>> 9, 320L), 61, rz * 512 + 96 + (int) Math.floorMod(h >>> 27, 320L));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A Fractal End site with a structure near x 40 000. */
    private static FractalEndFeature.Site fractalSite(long seed) {
        for (int cz = 0; ; cz++) {
            // The cell column holding x 40 000; cz counts up until a site exists with a structure
            // other than 0.
            FractalEndFeature.Site site = FractalEndFeature.site(seed, BASE_X / FractalEndFeature.CELL_SIZE, cz);
            if (site != null && site.structure() != 0) {
                return site;
            }
        }
    }

    /** An Abyss citadel near x 40 000 with no village near enough to be built along with it. */
    private static long[] abyssCitadel(ServerLevel abyss) {
        for (int rz = 0; ; rz++) {
            // Citadels use regions of 640 blocks: 40 000 / 640 = 62, so rx runs over 61 to 63.
            for (int rx = BASE_X / 640 - 1; rx <= BASE_X / 640 + 1; rx++) {
                long[] citadel = abyssSite("citadel", abyss, rx, rz);
                if (nearestSite("village", abyss, (int) citadel[1], (int) citadel[2]) > 270) {
                    return citadel;
                }
            }
        }
    }

    /** An Abyss village or citadel site of a region (AbyssManager.villageFor / citadelFor): {key, x, z}. */
    static long[] abyssSite(String kind, ServerLevel abyss, int regionX, int regionZ) {
        try {
            // kind selects villageFor or citadelFor by name.
            Method method = AbyssManager.class.getDeclaredMethod(kind + "For", ServerLevel.class, int.class, int.class);
            method.setAccessible(true);
            Object site = method.invoke(null, abyss, regionX, regionZ);
            long[] values = new long[3];
            RecordComponent[] parts = site.getClass().getRecordComponents();
            // The first three record components are taken in declaration order and turned to
            // longs, which gives {key, x, z}.
            for (int i = 0; i < 3; i++) {
                Method accessor = parts[i].getAccessor();
                accessor.setAccessible(true);
                values[i] = ((Number) accessor.invoke(site)).longValue();
            }
            return values;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Distance from (x, z) to the nearest village ("village", regions of 448) or citadel ("citadel", 640). */
    static double nearestSite(String kind, ServerLevel abyss, int x, int z) {
        // Any kind other than "village" is treated as a citadel with regions of 640.
        int size = kind.equals("village") ? 448 : 640;
        double best = Double.MAX_VALUE;
        // The three by three regions around the one holding (x, z); floorDiv rounds down, so x -1
        // falls in region -1, not 0.
        for (int rx = Math.floorDiv(x, size) - 1; rx <= Math.floorDiv(x, size) + 1; rx++) {
            for (int rz = Math.floorDiv(z, size) - 1; rz <= Math.floorDiv(z, size) + 1; rz++) {
                long[] site = abyssSite(kind, abyss, rx, rz);
                best = Math.min(best, Math.hypot(x - site[1], z - site[2]));
            }
        }
        return best;
    }

    /** A place near x 40 000 (z from n * 480 on, so that spots do not share chunks) that is far from every Abyss village and citadel (nothing gets built there). */
    private static BlockPos quietAbyssSpot(ServerLevel abyss, int n) {
        // z steps by 160 from n * 480 and x by 40 from 39 400 to 40 600; the first spot more than
        // 260 from a village and 280 from a citadel is returned with y 0, which callers replace.
        for (int z = n * 480; ; z += 160) {
            for (int x = BASE_X - 600; x <= BASE_X + 600; x += 40) {
                if (nearestSite("village", abyss, x, z) > 260 && nearestSite("citadel", abyss, x, z) > 280) {
                    return new BlockPos(x, 0, z);
                }
            }
        }
    }
}
