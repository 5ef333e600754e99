/*
 * Builds and runs a custom dimension that players enter by falling below the overworld floor. Each
 * call to tick handles one level. In the overworld it moves players who drop below the minimum
 * build height into the abyss. In the abyss it lays down terrain chunk by chunk around players,
 * builds villages and citadels at seed-derived points (one candidate per grid region) when a
 * player comes near, awakens a citadel's boss, and spawns roaming mobs. Saved data objects record
 * which chunks, villages and citadels are already done, so none of this work repeats. Positions,
 * terrain and structure patterns come from one hash of the world seed and coordinates, so a given
 * seed reproduces the same layout.
 */
package com.dralera.vanillaplusplus;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;

public final class AbyssManager {
	/**
	 * The constructor is private and every member is static, so the class is only used through its
	 * static entry points.
	 */
	private AbyssManager() {
	}

	/**
	 * Key of the abyss dimension. Levels are compared against it to choose abyss behaviour.
	 * getLevel returns null for it when the server has no such dimension, and the fall check
	 * handles that case.
	 */
	public static final ResourceKey<Level> ABYSS = ResourceKey.create(
			Registries.DIMENSION,
			ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "abyss")
	);

	/**
	 * Lowest top that a terrain column can have. Columns are filled from y=28 and their top is
	 * clamped to BASE_Y..BASE_Y+20. findSurface also returns this value when a column holds no
	 * ground.
	 */
	private static final int BASE_Y = 31;
	/**
	 * Side length in blocks of the village grid. Each 448 by 448 cell holds exactly one candidate
	 * village center.
	 */
	private static final int VILLAGE_REGION_SIZE = 448;
	/**
	 * Side length of the citadel grid. It is larger than the village grid, so citadel candidates
	 * are sparser.
	 */
	private static final int CITADEL_REGION_SIZE = 640;
	/**
	 * Fixed height of the citadel's top platform layer. The citadel ignores local terrain: its
	 * four foundation layers run from CITADEL_Y-3 to CITADEL_Y, and every other part is placed
	 * relative to this value.
	 */
	private static final int CITADEL_Y = 52;

	/**
	 * The key is the region pair packed with ChunkPos.asLong and serves only as a persistent id
	 * for the cell. x and z are the block coordinates of the village center.
	 */
	private record Village(long key, int x, int z) {
	}

	/**
	 * Same layout as Village: a packed region id plus the block center of the citadel.
	 */
	private record Citadel(long key, int x, int z) {
	}

	/**
	 * The perch fixer runs for whatever level is passed in. After it, the abyss level gets its
	 * upkeep and every other level gets the fall check, which then filters itself down to the
	 * overworld.
	 */
	public static void tick(ServerLevel level) {
		DragonPerchFixer.tick(level);
		if (level.dimension().equals(ABYSS)) {
			tickAbyss(level);
		} else {
			checkFallThroughBedrock(level);
		}
	}

	/**
	 * Teleports any overworld player who has fallen past the bottom of the world to the same X/Z
	 * in the abyss, standing on top of the terrain there.
	 */
	private static void checkFallThroughBedrock(ServerLevel level) {
		if (!level.dimension().equals(Level.OVERWORLD)) {
			return;
		}
		// The loop iterates a snapshot of the player list, because teleporting a player to another
		// dimension removes them from this level's list while the loop is still running.
		for (ServerPlayer player : List.copyOf(level.players())) {
			if (player.isSpectator() || player.isPassenger()) {
				continue;
			}
			// The trigger is a quarter block under the minimum build height. With a minimum of
			// -64, a player at y=-64.2 stays and one at y=-64.3 is moved.
			if (player.getY() <= level.getMinBuildHeight() - 0.25) {
				ServerLevel abyss = level.getServer().getLevel(ABYSS);
				// When the abyss level is missing, the player is skipped and keeps falling as in
				// vanilla.
				if (abyss == null) {
					continue;
				}
				// X and Z carry over unscaled, so a fall at (1000, -70, -37) lands at block column
				// (1000, -37) in the abyss.
				int targetX = Mth.floor(player.getX());
				int targetZ = Mth.floor(player.getZ());
				// The chunk is generated before the surface is searched, so findSurface sees abyss
				// terrain at this column. The shift by 4 turns block coordinates into chunk
				// coordinates and floors negatives correctly, so x=-1 gives chunk -1.
				generateChunk(abyss, new ChunkPos(targetX >> 4, targetZ >> 4));
				// findSurface returns the y of the top ground block, so adding 2 puts the player's
				// feet one block above standing height. The player drops a short way onto the
				// ground.
				double targetY = findSurface(abyss, targetX, targetZ) + 2;
				// The portal particles appear at the overworld departure point, because they are
				// sent before the teleport.
				level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 70, 0.6, 1.0, 0.6, 0.2);
				player.teleportTo(abyss, targetX + 0.5, targetY, targetZ + 0.5, player.getYRot(), player.getXRot());
				// Clearing the velocity and the fall distance stops the overworld fall from
				// carrying over as speed or as fall damage when the player lands.
				player.setDeltaMovement(0.0, 0.0, 0.0);
				player.resetFallDistance();
				player.displayClientMessage(Component.translatable("message.obsidiansurvival.abyss.enter"), false);
			}
		}
	}

	/**
	 * Per-tick abyss upkeep: terrain around each player first, then ambient particles, structure
	 * checks and mob spawns, each on its own tick interval.
	 */
	private static void tickAbyss(ServerLevel level) {
		// With no players the whole method returns early. Intervals are tested against game time,
		// so skipped ticks are not made up later.
		if (level.players().isEmpty()) {
			return;
		}
		long gameTime = level.getGameTime();
		// The label lets the innermost loop jump straight to the next player once that player's
		// chunk budget is used up.
		playerLoop:
		for (ServerPlayer player : List.copyOf(level.players())) {
			ChunkPos center = new ChunkPos(player.blockPosition());
			int generated = 0;
			// The saved chunk record is the same one generateChunk checks and updates, so chunks
			// that are already done are skipped here and do not use up the budget.
			AbyssChunkData abyssChunks = AbyssChunkData.get(level.getServer());
			// Chunks are visited in square rings from radius 0 to 7, which covers 15 by 15 chunks,
			// nearest ring first. Nearby terrain therefore appears before distant terrain.
			for (int radius = 0; radius <= 7; radius++) {
				for (int dx = -radius; dx <= radius; dx++) {
					for (int dz = -radius; dz <= radius; dz++) {
						// Only cells whose Chebyshev distance equals the current radius are kept.
						// At radius 2, (2,-1) passes, but (1,1) is skipped because radius 1
						// already covered it. Radius 0 yields only the player's own chunk.
						if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
							continue;
						}
						ChunkPos chunk = new ChunkPos(center.x + dx, center.z + dz);
						if (abyssChunks.isProcessed(chunk)) {
							continue;
						}
						generateChunk(level, chunk);
						generated++;
						// At most 12 new chunks are generated per player per tick. Once the budget
						// is spent, the player is done for this tick and the outer rings wait for
						// later ticks.
						if (generated >= 12) {
							continue playerLoop;
						}
					}
				}
			}
		}
		// The intervals are 8 ticks for particles, 14 for villages, 10 for citadels and 80 for
		// spawns. They can coincide: at game time 560, all four run in the same tick.
		if (gameTime % 8L == 0L) {
			for (ServerPlayer player : List.copyOf(level.players())) {
				// Eight ash particles are spread up to 8 blocks sideways and 3 blocks vertically
				// around a point 2 blocks above each player.
				level.sendParticles(ParticleTypes.ASH, player.getX(), player.getY() + 2.0, player.getZ(), 8, 8.0, 3.0, 8.0, 0.01);
				// On each particle tick there is a 1 in 4 chance per player of a few extra dragon
				// breath particles near the ground.
				if (level.getRandom().nextInt(4) == 0) {
					level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 0.3, player.getZ(), 3, 5.0, 0.4, 5.0, 0.01);
				}
			}
		}
		if (gameTime % 14L == 0L) {
			tickVillages(level);
		}
		if (gameTime % 10L == 0L) {
			tickCitadels(level);
		}
		if (gameTime % 80L == 0L) {
			for (ServerPlayer player : List.copyOf(level.players())) {
				trySpawnNocteran(level, player);
			}
		}
	}

	/**
	 * For each player, checks the candidate village in the player's region and in the eight
	 * neighbouring regions, and builds any that are within 150 blocks and not yet recorded as
	 * generated.
	 */
	private static void tickVillages(ServerLevel level) {
		AbyssVillageData villages = AbyssVillageData.get(level.getServer());
		for (ServerPlayer player : List.copyOf(level.players())) {
			int targetX = Mth.floor(player.getX());
			int targetZ = Mth.floor(player.getZ());
			// floorDiv keeps negative coordinates in the correct cell: x=-1 falls in region -1,
			// where plain division would give 0.
			int regionX = Math.floorDiv(targetX, VILLAGE_REGION_SIZE);
			int regionZ = Math.floorDiv(targetZ, VILLAGE_REGION_SIZE);
			// The 3 by 3 neighbourhood is enough. A village center lies at least 224-80=144 blocks
			// inside its cell, so any center two cells away is far more than 150 blocks from the
			// player.
			for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
				for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
					Village village = villageFor(level, rx, rz);
					double dx = player.getX() - village.x();
					double dz = player.getZ() - village.z();
					// Distances are compared squared, so no square root is needed. A village that
					// is already recorded is skipped no matter how close the player is.
					if (dx * dx + dz * dz > 150.0 * 150.0 || villages.isGenerated(village.key())) {
						continue;
					}
					generateVillage(level, village);
					// The village is marked only after generateVillage returns, so later passes
					// never rebuild it.
					villages.markGenerated(village.key());
				}
			}
		}
	}

	/**
	 * Derives a region's village center from the seed and the region coordinates alone, so
	 * repeated calls for the same region return the same village.
	 */
	private static Village villageFor(ServerLevel level, int regionX, int regionZ) {
		long key = ChunkPos.asLong(regionX, regionZ);
		// The seed is xored with a fixed constant before mixing, so village hashes differ from the
		// terrain and citadel hashes at the same coordinates.
		long hash = mix(level.getSeed() ^ 0x56494C4C414745L, regionX, regionZ);
		// floorMod(hash, 161) gives 0..160, so each offset falls in -80..80 from the cell center.
		// The Z offset uses bits shifted down by 17, so it varies independently of X.
		int offsetX = (int) Math.floorMod(hash, 161L) - 80;
		int offsetZ = (int) Math.floorMod(hash >>> 17, 161L) - 80;
		// Worked example: region (0,0) has its cell center at 224, so the village X lies in
		// 144..304. Region (-1,0) centers at -448+224=-224, giving -304..-144.
		return new Village(key, regionX * VILLAGE_REGION_SIZE + VILLAGE_REGION_SIZE / 2 + offsetX, regionZ * VILLAGE_REGION_SIZE + VILLAGE_REGION_SIZE / 2 + offsetZ);
	}

	/**
	 * Builds one whole village. It makes sure terrain exists, levels a site at a median height,
	 * clears the air above, lays a two-layer pad, places buildings, carves paths, adds decoration
	 * and supports, then replaces the villagers and guards in the area.
	 */
	private static void generateVillage(ServerLevel level, Village village) {
		int cx = village.x();
		int cz = village.z();
		// The chunk range covers 58 blocks around the center. For cx=230 it runs from
		// floorDiv(172,16)=10 to floorDiv(288,16)=18, so the terrain is in place before heights
		// are measured and blocks are cleared.
		int minChunkX = Math.floorDiv(cx - 58, 16);
		int maxChunkX = Math.floorDiv(cx + 58, 16);
		int minChunkZ = Math.floorDiv(cz - 58, 16);
		int maxChunkZ = Math.floorDiv(cz + 58, 16);
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				generateChunk(level, new ChunkPos(chunkX, chunkZ));
			}
		}
		// The site height comes from a median of sampled terrain heights, so one spire or pit
		// cannot drag the whole village up or down.
		int baseY = determineVillageY(level, cx, cz);
		// This random source is seeded from the village position, so chest loot and the guard
		// count are the same each time the same seed builds this village.
		RandomSource rand = RandomSource.create(mix(level.getSeed() ^ 0xAB15551L, cx, cz));
		// The cleared footprint is an octagon: |x| and |z| up to 43 with the corners cut where
		// |x|+|z| exceeds 66. For example, (40,30) sums to 70 and is left alone.
		for (int x = -46; x <= 46; x++) {
			for (int z = -46; z <= 46; z++) {
				int ax = Math.abs(x);
				int az = Math.abs(z);
				if (ax > 43 || az > 43 || ax + az > 66) {
					continue;
				}
				// Every non-air block from baseY+1 up to y=80 is removed. Since baseY is clamped
				// to 38..49, each column clears 31 to 42 layers.
				for (int y = baseY + 1; y <= 80; y++) {
					BlockPos p = new BlockPos(cx + x, y, cz + z);
					if (!level.getBlockState(p).isAir()) {
						level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}
		}
		// The pad is a slightly smaller octagon (40 and 62) than the cleared area. It has two
		// layers: a surface layer at baseY-1 and a patterned pad at baseY, which overwrites
		// whatever terrain stood there.
		for (int x = -42; x <= 42; x++) {
			for (int z = -42; z <= 42; z++) {
				int ax = Math.abs(x);
				int az = Math.abs(z);
				if (ax > 40 || az > 40 || ax + az > 62) {
					continue;
				}
				BlockPos surface = new BlockPos(cx + x, baseY - 1, cz + z);
				BlockPos pad = surface.above();
				// Inside the core the layer under the pad is obsidian. The outer band, where any
				// bound of 38, 38 or 58 is reached, gets bedrock.
				boolean core = ax < 38 && az < 38 && ax + az < 58;
				// axis marks a 3-wide cross through the center. trim marks a square band 17 to 19
				// blocks out. inner marks the central 19 by 17 rectangle. The tests run in that
				// order, so the cross and band win over inner.
				boolean axis = ax <= 1 || az <= 1;
				boolean trim = ((ax >= 17 && ax <= 19 && az <= 19) || (az >= 17 && az <= 19 && ax <= 19));
				boolean inner = ax <= 9 && az <= 8;
				level.setBlock(surface, core ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
				BlockState padState;
				if (axis || trim) {
					// Bitwise and with 3 acts as a modulo 4 that also works for negatives, because
					// ints are two's complement. x+z=-4 gives 0 and -1 gives 3, so every fourth
					// diagonal is bedrock.
					padState = ((x + z) & 3) == 0 ? Blocks.BEDROCK.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState();
				} else if (inner) {
					// A square is 0 mod 4 when its root is even and 1 when it is odd, so the sum
					// is 0 mod 4 only when both x and z are even. (2,4) gives 20 and becomes
					// crying obsidian; (1,2) gives 5 and stays obsidian.
					padState = ((x * x + z * z) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
				} else {
					// Masking with 31 leaves roughly one block in 32 of the outer pad as crying
					// obsidian, in a sparse slanted lattice.
					padState = ((x * 5 + z * 7) & 31) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
				}
				level.setBlock(pad, padState, Block.UPDATE_CLIENTS);
			}
		}
		// The order matters. Buildings overwrite the pad first. Paths are carved next and clear
		// the air above them, but they spare block entities and work blocks. Decoration runs after
		// that and places only where canPlaceVillageDecoration finds open air, so it does not cut
		// into buildings or paths.
		buildAbyssVillageFoundation(level, cx, baseY, cz);
		buildAbyssPlaza(level, cx, baseY + 1, cz);
		// The arguments are center, half sizes, facing, wall style, bed count, chest flag and the
		// shared random source. facing names the side whose wall holds the door; here EAST turns
		// the door toward the plaza at cx.
		buildAbyssDwelling(level, cx - 22, baseY + 1, cz - 18, 5, 4, Direction.EAST, 0, 2, true, rand);
		buildAbyssDwelling(level, cx + 22, baseY + 1, cz - 18, 5, 4, Direction.WEST, 1, 2, true, rand);
		buildAbyssDwelling(level, cx - 24, baseY + 1, cz + 16, 4, 4, Direction.EAST, 2, 1, true, rand);
		buildAbyssDwelling(level, cx + 24, baseY + 1, cz + 16, 4, 4, Direction.WEST, 3, 1, true, rand);
		buildAbyssDwelling(level, cx, baseY + 1, cz + 28, 4, 5, Direction.NORTH, 4, 2, true, rand);
		// The market sits north of the plaza, at cz-23, between the two northern dwellings.
		buildAbyssMarket(level, cx, baseY + 1, cz - 23);
		buildAbyssWorkshop(level, cx + 29, baseY + 1, cz - 2, Direction.WEST, rand);
		buildAbyssStorehouse(level, cx - 29, baseY + 1, cz + 2, Direction.EAST, rand);
		buildAbyssShrine(level, cx + 13, baseY + 1, cz + 28);
		// The two waystations differ only by variant, which shifts their floor pattern and roof
		// material.
		buildAbyssWaystation(level, cx - 13, baseY + 1, cz - 30, Direction.SOUTH, 0);
		buildAbyssWaystation(level, cx + 13, baseY + 1, cz - 30, Direction.SOUTH, 1);
		buildAbyssWatchtower(level, cx - 33, baseY + 1, cz - 31);
		buildAbyssWatchtower(level, cx + 33, baseY + 1, cz + 31);
		// One gate stands at each end of the cross-shaped axes, 40 blocks out, inside the pad's
		// 40-block bound.
		buildAbyssGate(level, cx, baseY + 1, cz - 40, Direction.NORTH);
		buildAbyssGate(level, cx, baseY + 1, cz + 40, Direction.SOUTH);
		buildAbyssGate(level, cx - 40, baseY + 1, cz, Direction.WEST);
		buildAbyssGate(level, cx + 40, baseY + 1, cz, Direction.EAST);
		// Each path ends just outside a front. The dwelling at cx-22 faces EAST with halfZ 4, so
		// its door wall is at x=-18, and the path ends one block beyond it at -17.
		carveVillagePath(level, cx, baseY, cz, cx - 17, cz - 18);
		carveVillagePath(level, cx, baseY, cz, cx + 17, cz - 18);
		carveVillagePath(level, cx, baseY, cz, cx - 19, cz + 16);
		carveVillagePath(level, cx, baseY, cz, cx + 19, cz + 16);
		carveVillagePath(level, cx, baseY, cz, cx, cz + 22);
		carveVillagePath(level, cx, baseY, cz, cx, cz - 13);
		carveVillagePath(level, cx, baseY, cz, cx - 13, cz - 26);
		carveVillagePath(level, cx, baseY, cz, cx + 13, cz - 26);
		carveVillagePath(level, cx, baseY, cz, cx + 24, cz - 2);
		carveVillagePath(level, cx, baseY, cz, cx - 23, cz + 2);
		carveVillagePath(level, cx, baseY, cz, cx + 13, cz + 23);
		carveVillagePath(level, cx, baseY, cz, cx - 29, cz - 31);
		carveVillagePath(level, cx, baseY, cz, cx + 29, cz + 31);
		// The last four paths run the full length from the center to each gate.
		carveVillagePath(level, cx, baseY, cz, cx, cz - 40);
		carveVillagePath(level, cx, baseY, cz, cx, cz + 40);
		carveVillagePath(level, cx, baseY, cz, cx - 40, cz);
		carveVillagePath(level, cx, baseY, cz, cx + 40, cz);
		decorateAbyssVillage(level, cx, baseY + 1, cz);
		// Eight pylons stand in a ring about 34 to 36 blocks from the center, at the pad height
		// baseY.
		for (int[] ornament : new int[][]{{-34, -34}, {0, -36}, {34, -34}, {-36, 0}, {36, 0}, {-34, 34}, {0, 36}, {34, 34}}) {
			buildAbyssPylon(level, cx + ornament[0], baseY, cz + ornament[1]);
		}
		// Support columns hang under the pad rows at z=±24, every 8 blocks from -32 to 32, nine
		// per row. Each fills from the terrain up to the layer under the pad.
		for (int offset = -32; offset <= 32; offset += 8) {
			buildSupportToGround(level, cx + offset, cz - 24, baseY - 1);
			buildSupportToGround(level, cx + offset, cz + 24, baseY - 1);
		}
		// The same nine-per-row pattern is repeated along x=±24.
		for (int offset = -32; offset <= 32; offset += 8) {
			buildSupportToGround(level, cx - 24, cz + offset, baseY - 1);
			buildSupportToGround(level, cx + 24, cz + offset, baseY - 1);
		}
		// These supports sit under each building center, the plaza center and the four lamp posts,
		// so no structure floats over a gap.
		for (int[] support : new int[][]{{-22, -18}, {22, -18}, {-24, 16}, {24, 16}, {0, 28}, {0, -23}, {29, -2}, {-29, 2}, {13, 28}, {-33, -31}, {33, 31}, {0, 0}, {-18, -18}, {18, -18}, {-18, 18}, {18, 18}}) {
			buildSupportToGround(level, cx + support[0], cz + support[1], baseY - 1);
		}
		// The box reaches 54 blocks sideways from the center and from 4 below to 24 above the pad.
		AABB nearby = new AABB(cx - 54.0, baseY - 4.0, cz - 54.0, cx + 54.0, baseY + 24.0, cz + 54.0);
		// EndVillager entities in the box and golems tagged AbyssVillageGuard are discarded before
		// the new villagers and guards are spawned. Golems without the tag are left alone.
		level.getEntitiesOfClass(EndVillager.class, nearby).forEach(Entity::discard);
		level.getEntitiesOfClass(MaterialGolem.class, nearby, golem -> golem.getPersistentData().getBoolean("AbyssVillageGuard")).forEach(Entity::discard);
		spawnAbyssVillagers(level, cx, baseY + 1, cz);
		spawnAbyssVillageGuards(level, new BlockPos(cx, baseY, cz), rand);
	}

	/**
	 * Adds buttress columns under the pad, reaching down to the terrain, plus four 2 by 2 columns
	 * near the plaza.
	 */
	private static void buildAbyssVillageFoundation(ServerLevel level, int cx, int baseY, int cz) {
		// Buttresses stand every 6 blocks along x from -36 to 36 (13 positions), on each of the
		// four z lines.
		for (int x = -36; x <= 36; x += 6) {
			for (int z : new int[]{-30, -18, 18, 30}) {
				int surfaceY = baseY - 1;
				// Each column starts one block above the first ground found under the surface
				// layer. If that block is directly under the surface layer, the column is empty.
				int startY = findSurfaceBelow(level, cx + x, cz + z, surfaceY - 1) + 1;
				for (int y = startY; y < surfaceY; y++) {
					int depth = surfaceY - y;
					// The material depends on the depth below the surface layer. Depth 7 is crying
					// obsidian, depth 3 is bricks, and depth 21 is crying obsidian because the
					// test for 7 runs first.
					BlockState buttress = depth % 7 == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : depth % 3 == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState();
					level.setBlock(new BlockPos(cx + x, y, cz + z), buttress, Block.UPDATE_CLIENTS);
					// Java's % keeps the sign but still gives 0 for multiples, so x=-36, -24, ...,
					// 36 qualify. Those columns get a blackstone fin on their +x side in the top
					// five layers.
					if (depth <= 5 && (x % 12) == 0) {
						level.setBlock(new BlockPos(cx + x + 1, y, cz + z), Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}
		}
		// The cross-axis set of supports is left to buildSupportToGround, which picks its own
		// materials.
		for (int z = -36; z <= 36; z += 6) {
			for (int x : new int[]{-30, -18, 18, 30}) {
				buildSupportToGround(level, cx + x, cz + z, baseY - 1);
			}
		}
		for (int bx : new int[]{-8, 8}) {
			for (int bz : new int[]{-8, 8}) {
				int top = baseY;
				// The search starts two below baseY, so the columns fill up through the surface
				// layer at baseY-1.
				int startY = findSurfaceBelow(level, cx + bx, cz + bz, top - 2) + 1;
				for (int y = startY; y < top; y++) {
					// Every layer whose absolute y is a multiple of 4 is polished basalt, which
					// gives a banded column.
					BlockState buttress = (y % 4 == 0) ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
					for (int dx = 0; dx <= 1; dx++) {
						for (int dz = 0; dz <= 1; dz++) {
							level.setBlock(new BlockPos(cx + bx + dx, y, cz + bz + dz), buttress, Block.UPDATE_CLIENTS);
						}
					}
				}
			}
		}
	}

	/**
	 * Samples the surface on a 5 by 5 grid at 12-block spacing across ±24, takes the median of the
	 * 25 values, raises it by 2 and clamps the result to 38..49.
	 */
	private static int determineVillageY(ServerLevel level, int cx, int cz) {
		int[] heights = new int[25];
		int index = 0;
		for (int x = -24; x <= 24; x += 12) {
			for (int z = -24; z <= 24; z += 12) {
				heights[index++] = findSurface(level, cx + x, cz + z);
			}
		}
		Arrays.sort(heights);
		// After sorting, index 12 is the median. A median of 44 gives 46, and a median of 33 gives
		// 35, which the clamp raises to 38.
		int median = heights[heights.length / 2];
		return Mth.clamp(median + 2, 38, 49);
	}

	/**
	 * Paves a round plaza into the pad and stacks a small monument at its center, with lantern
	 * posts at four corners.
	 */
	private static void buildAbyssPlaza(ServerLevel level, int cx, int y, int cz) {
		for (int x = -8; x <= 8; x++) {
			for (int z = -8; z <= 8; z++) {
				int distSq = x * x + z * z;
				// The disc keeps points with x²+z² of 66 or less, a radius of about 8.1. Points
				// with squared distance 45..66 form the brick rim.
				if (distSq > 66) {
					continue;
				}
				// ((x-z)&4) switches every four steps along the x-z direction, which gives
				// alternating 4-wide diagonal stripes of tiles and obsidian.
				BlockState floor = (distSq >= 45 && distSq <= 66) ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : (((x - z) & 4) == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState());
				// On both diagonals and both axes, every fourth step (by x+z) becomes crying
				// obsidian and overrides the stripe or rim block.
				if (Math.abs(x) == Math.abs(z) || x == 0 || z == 0) {
					floor = ((x + z) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : floor;
				}
				level.setBlock(new BlockPos(cx + x, y - 1, cz + z), floor, Block.UPDATE_CLIENTS);
			}
		}
		// Ring 0 is a full 5 by 5 chiseled slab at y. Rings 1 to 3 each place the 8 blocks around
		// the center on successive layers (basalt, crying obsidian, basalt), leaving the middle
		// hollow.
		for (int ring = 0; ring <= 3; ring++) {
			int size = ring == 0 ? 2 : 1;
			for (int x = -size; x <= size; x++) {
				for (int z = -size; z <= size; z++) {
					if (Math.abs(x) != size && Math.abs(z) != size && ring != 0) {
						continue;
					}
					BlockState state = ring == 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : ring == 0 ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BASALT.defaultBlockState();
					level.setBlock(new BlockPos(cx + x, y + ring, cz + z), state, Block.UPDATE_CLIENTS);
				}
			}
		}
		// A crying obsidian cap sits over the hollow center, one layer above the last ring.
		level.setBlock(new BlockPos(cx, y + 4, cz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		for (int[] corner : new int[][]{{-5, -5}, {5, -5}, {-5, 5}, {5, 5}}) {
			BlockPos pillar = new BlockPos(cx + corner[0], y, cz + corner[1]);
			level.setBlock(pillar, Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			level.setBlock(pillar.above(), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * Maps building-local offsets (right, up, forward) to world coordinates. The default case,
	 * used for NORTH and also for any vertical direction, has right along +x and forward along +z.
	 * The other cases are rotations of it, so with EAST, right=1 and forward=2 give (ox-2, oz+1).
	 * Negative forward therefore points toward facing, where the door goes.
	 */
	private static BlockPos localPos(int ox, int oy, int oz, int right, int up, int forward, Direction facing) {
		return switch (facing) {
			case SOUTH -> new BlockPos(ox - right, oy + up, oz - forward);
			case EAST -> new BlockPos(ox - forward, oy + up, oz + right);
			case WEST -> new BlockPos(ox + forward, oy + up, oz - right);
			default -> new BlockPos(ox + right, oy + up, oz + forward);
		};
	}

	/**
	 * Picks a wall block from style mod 5 plus a position hash mod 9 that scatters accents. For
	 * style 2 at (1,1,0) the hash is 7+3+2=12, which is 3 mod 9, so the block is deepslate bricks.
	 */
	private static BlockState abyssWallBlock(int style, int x, int y, int z) {
		int pattern = Math.floorMod(style, 5);
		int noise = Math.floorMod(x * 7 + z * 11 + y * 3 + style, 9);
		return switch (pattern) {
			// noise is 0..8, so a test of noise <= 1 selects about 2 of 9 blocks and noise == 0
			// about 1 of 9.
			case 1 -> noise <= 1 ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 2 -> noise == 0
					? Blocks.CRYING_OBSIDIAN.defaultBlockState()
					: Blocks.DEEPSLATE_BRICKS.defaultBlockState();
			case 3 -> noise <= 1 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState();
			case 4 -> noise == 0
					? Blocks.POLISHED_BASALT.defaultBlockState()
					: Blocks.BLACKSTONE.defaultBlockState();
			default -> noise == 0
					? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
					: Blocks.OBSIDIAN.defaultBlockState();
		};
	}

	/**
	 * The trim block depends only on style mod 4. Style 7 gives deepslate tiles and style 9 gives
	 * chiseled polished blackstone.
	 */
	private static BlockState abyssTrimBlock(int style) {
		return switch (Math.floorMod(style, 4)) {
			case 1 -> Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
			case 2 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 3 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
			default -> Blocks.POLISHED_BASALT.defaultBlockState();
		};
	}

	/**
	 * Every seventh diagonal, shifted by style, is crying obsidian. The remaining roof blocks come
	 * from style mod 4.
	 */
	private static BlockState abyssRoofBlock(int style, int x, int z) {
		if (Math.floorMod(x + z + style, 7) == 0) {
			return Blocks.CRYING_OBSIDIAN.defaultBlockState();
		}
		return switch (Math.floorMod(style, 4)) {
			case 1 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
			case 2 -> Blocks.BLACKSTONE.defaultBlockState();
			case 3 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
			default -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
		};
	}

	/**
	 * Builds a rectangular house in local coordinates through localPos, so one layout serves all
	 * four facings. The steps run in order: slab, corner supports, walls with the interior
	 * cleared, pilasters, roof rim, roof, optional crown, vent, doorstep, beds, back block and
	 * chest. Later steps overwrite earlier ones where they overlap.
	 */
	private static void buildAbyssDwelling(ServerLevel level, int cx, int floor, int cz, int halfX, int halfZ, Direction facing, int style, int beds, boolean chest, RandomSource rand) {
		for (int x = -halfX - 1; x <= halfX + 1; x++) {
			for (int z = -halfZ - 1; z <= halfZ + 1; z++) {
				BlockPos p = localPos(cx, floor, cz, x, -1, z, facing);
				// The slab is one block wider than the walls on every side. It has bedrock at its
				// four outer corners, bricks along its edge and obsidian inside.
				boolean corner = Math.abs(x) == halfX + 1 && Math.abs(z) == halfZ + 1;
				boolean edge = Math.abs(x) == halfX + 1 || Math.abs(z) == halfZ + 1;
				level.setBlock(p, corner ? Blocks.BEDROCK.defaultBlockState() : edge ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		for (int x : new int[]{-halfX, halfX}) {
			for (int z : new int[]{-halfZ, halfZ}) {
				// The up value of -2 has no effect on the result, because only X and Z of this
				// position are used. Supports go under the wall corners.
				BlockPos corner = localPos(cx, floor, cz, x, -2, z, facing);
				buildSupportToGround(level, corner.getX(), corner.getZ(), floor - 1);
			}
		}
		// Odd styles get walls 5 high and even styles 4, so style 3 gives wallHeight 5. The
		// interior is cleared only below wallHeight, because that layer becomes the roof.
		int wallHeight = 4 + (style & 1);
		for (int y = 0; y <= wallHeight; y++) {
			for (int x = -halfX; x <= halfX; x++) {
				for (int z = -halfZ; z <= halfZ; z++) {
					boolean wall = Math.abs(x) == halfX || Math.abs(z) == halfZ;
					BlockPos p = localPos(cx, floor, cz, x, y, z, facing);
					if (!wall) {
						if (y < wallHeight) {
							level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
						continue;
					}
					// The door is a 3 wide, 3 tall opening (|x| up to 1, y 0..2) in the wall at
					// local z=-halfZ, which localPos turns toward facing.
					boolean door = z == -halfZ && Math.abs(x) <= 1 && y <= 2;
					if (door) {
						level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						continue;
					}
					boolean corner = Math.abs(x) == halfX && Math.abs(z) == halfZ;
					// Windows sit at y=2. On the side walls they cover |z| up to 1; on the front
					// and back walls they sit at |x| = max(2, halfX-2), which is 3 for halfX 5 and
					// 2 for halfX 4, outside the door's |x|<=1 span. Tinted glass and crying
					// obsidian alternate by parity of style+x+z.
					boolean window = (y == 2 && ((Math.abs(x) == halfX && Math.abs(z) <= 1) || (Math.abs(z) == halfZ && Math.abs(x) == Math.max(2, halfX - 2))));
					BlockState state = window
							? ((style + x + z) & 1) == 0 ? Blocks.TINTED_GLASS.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState()
							: corner ? abyssTrimBlock(style) : y == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : abyssWallBlock(style, x, y, z);
					level.setBlock(p, state, Block.UPDATE_CLIENTS);
				}
			}
		}
		// Trim pilasters stand just outside both side walls at z=±(halfZ-1), from the floor up to
		// wallHeight-1.
		for (int x : new int[]{-halfX - 1, halfX + 1}) {
			for (int z : new int[]{-halfZ + 1, halfZ - 1}) {
				for (int y = 0; y <= wallHeight - 1; y++) {
					level.setBlock(localPos(cx, floor, cz, x, y, z, facing), abyssTrimBlock(style), Block.UPDATE_CLIENTS);
				}
			}
		}
		// The roof rim is the ring one block outside the walls at wallHeight+1, so it overhangs
		// the walls by one block.
		for (int x = -halfX - 1; x <= halfX + 1; x++) {
			for (int z = -halfZ - 1; z <= halfZ + 1; z++) {
				if (Math.abs(x) == halfX + 1 || Math.abs(z) == halfZ + 1) {
					level.setBlock(localPos(cx, floor, cz, x, wallHeight + 1, z, facing), abyssRoofBlock(style, x, z), Block.UPDATE_CLIENTS);
				}
			}
		}
		for (int x = -halfX + 1; x <= halfX - 1; x++) {
			for (int z = -halfZ + 1; z <= halfZ - 1; z++) {
				// Passing style+1 gives the inner roof a different material and accent phase from
				// the rim.
				level.setBlock(localPos(cx, floor, cz, x, wallHeight, z, facing), abyssRoofBlock(style + 1, x, z), Block.UPDATE_CLIENTS);
			}
		}
		// Styles divisible by 3 get a raised 5 by 5 ring and a crying obsidian cap. Of the styles
		// passed in this file (0, 1, 2, 3, 4, 7 and 9), that means 0, 3 and 9.
		if (style % 3 == 0) {
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					if (Math.abs(x) == 2 || Math.abs(z) == 2) {
						level.setBlock(localPos(cx, floor, cz, x, wallHeight + 1, z, facing), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				}
			}
			level.setBlock(localPos(cx, floor, cz, 0, wallHeight + 2, 0, facing), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		// The vent stands near the back wall, in the right-hand corner for even styles and the
		// left for odd. It is two blocks tall above the roof: basalt, then crying obsidian.
		int ventX = (style & 1) == 0 ? halfX - 1 : -halfX + 1;
		for (int y = wallHeight + 1; y <= wallHeight + 2; y++) {
			level.setBlock(localPos(cx, floor, cz, ventX, y, halfZ - 1, facing), y == wallHeight + 1 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		// A 5-wide brick step is laid into the slab edge in front of the door, flanked by a short
		// blackstone post topped with crying obsidian on each side.
		for (int x = -2; x <= 2; x++) {
			level.setBlock(localPos(cx, floor, cz, x, -1, -halfZ - 1, facing), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		for (int x : new int[]{-2, 2}) {
			level.setBlock(localPos(cx, floor, cz, x, 0, -halfZ - 1, facing), Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			level.setBlock(localPos(cx, floor, cz, x, 1, -halfZ - 1, facing), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		// Beds go in the back corners with their heads pointing sideways. For a house facing EAST,
		// the first bed turns clockwise, which is SOUTH.
		if (beds >= 1) {
			placeAbyssBed(level, localPos(cx, floor, cz, -halfX + 2, 0, halfZ - 2, facing), facing.getClockWise());
		}
		if (beds >= 2) {
			placeAbyssBed(level, localPos(cx, floor, cz, halfX - 2, 0, halfZ - 2, facing), facing.getCounterClockWise());
		}
		// A chiseled block marks the center of the back wall row inside the house.
		level.setBlock(localPos(cx, floor, cz, 0, 0, halfZ - 1, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		if (chest) {
			// The chest sits against the inner side wall at mid depth. rand is shared across the
			// whole village, so the loot depends on build order.
			placeAbyssChest(level, localPos(cx, floor, cz, halfX - 1, 0, 0, facing), rand, false);
		}
	}

	/**
	 * A workshop is a style 7 dwelling with no beds and no chest. Work blocks, a rare-loot chest
	 * and a front awning are then set inside it.
	 */
	private static void buildAbyssWorkshop(ServerLevel level, int cx, int floor, int cz, Direction facing, RandomSource rand) {
		buildAbyssDwelling(level, cx, floor, cz, 5, 4, facing, 7, 0, false, rand);
		level.setBlock(localPos(cx, floor, cz, -2, 0, 1, facing), Blocks.ANVIL.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(localPos(cx, floor, cz, 1, 0, 1, facing), Blocks.BLAST_FURNACE.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(localPos(cx, floor, cz, 2, 0, 1, facing), Blocks.SMITHING_TABLE.defaultBlockState(), Block.UPDATE_CLIENTS);
		placeAbyssChest(level, localPos(cx, floor, cz, 4, 0, -1, facing), rand, true);
		// Two posts stand at local forward -6, one block beyond the front slab edge at -5. A
		// lantern goes on each post before the beam is laid.
		for (int x : new int[]{-4, 4}) {
			for (int y = 0; y <= 3; y++) {
				level.setBlock(localPos(cx, floor, cz, x, y, -6, facing), y == 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			level.setBlock(localPos(cx, floor, cz, x, 3, -6, facing).above(), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		// The basalt beam at height 3 runs across both posts and replaces their top blocks,
		// leaving the lanterns resting on it.
		for (int x = -4; x <= 4; x++) {
			level.setBlock(localPos(cx, floor, cz, x, 3, -6, facing), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * The storehouse is a 5 by 5 style 9 dwelling: 5-high walls because 9 is odd, and a crown
	 * because 9 is divisible by 3. Two of its three chests use the rare loot table.
	 */
	private static void buildAbyssStorehouse(ServerLevel level, int cx, int floor, int cz, Direction facing, RandomSource rand) {
		buildAbyssDwelling(level, cx, floor, cz, 5, 5, facing, 9, 0, false, rand);
		placeAbyssChest(level, localPos(cx, floor, cz, -3, 0, 2, facing), rand, true);
		placeAbyssChest(level, localPos(cx, floor, cz, 3, 0, 2, facing), rand, true);
		placeAbyssChest(level, localPos(cx, floor, cz, 0, 0, 3, facing), rand, false);
		level.setBlock(localPos(cx, floor, cz, -1, 0, -1, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(localPos(cx, floor, cz, 1, 0, -1, facing), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	/**
	 * Builds an open shelter: a 7 by 5 floor, four corner posts, a roof ring and two seats, with
	 * no walls.
	 */
	private static void buildAbyssWaystation(ServerLevel level, int cx, int floor, int cz, Direction facing, int variant) {
		for (int x = -3; x <= 3; x++) {
			for (int z = -2; z <= 2; z++) {
				// variant shifts the diagonal pattern of the floor, so the two waystations do not
				// match exactly.
				level.setBlock(localPos(cx, floor, cz, x, -1, z, facing), ((x + z + variant) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		for (int x : new int[]{-3, 3}) {
			for (int z : new int[]{-2, 2}) {
				for (int y = 0; y <= 3; y++) {
					level.setBlock(localPos(cx, floor, cz, x, y, z, facing), (y == 1) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
				BlockPos column = localPos(cx, floor, cz, x, -2, z, facing);
				buildSupportToGround(level, column.getX(), column.getZ(), floor - 1);
			}
		}
		for (int x = -3; x <= 3; x++) {
			for (int z = -2; z <= 2; z++) {
				// Only the border of the 7 by 5 rectangle gets a roof block, so the roof is an
				// open ring.
				if (Math.abs(x) != 3 && Math.abs(z) != 2) {
					continue;
				}
				level.setBlock(localPos(cx, floor, cz, x, 4, z, facing), variant == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		level.setBlock(localPos(cx, floor, cz, -1, 0, 0, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(localPos(cx, floor, cz, 1, 0, 0, facing), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(localPos(cx, floor, cz, 0, 0, 2, facing), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(localPos(cx, floor, cz, 0, 1, 2, facing), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	/**
	 * Builds a hollow 5 by 5 tower, 9 layers tall, on a 7 by 7 base. It has a window band, a 9 by
	 * 9 parapet ring with an open middle, and a lantern on top.
	 */
	private static void buildAbyssWatchtower(ServerLevel level, int cx, int floor, int cz) {
		for (int x = -3; x <= 3; x++) {
			for (int z = -3; z <= 3; z++) {
				boolean foundationRim = Math.max(Math.abs(x), Math.abs(z)) == 3;
				level.setBlock(new BlockPos(cx + x, floor - 1, cz + z), foundationRim ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		for (int x : new int[]{-2, 2}) {
			for (int z : new int[]{-2, 2}) {
				buildSupportToGround(level, cx + x, cz + z, floor - 1);
			}
		}
		for (int y = 0; y <= 8; y++) {
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					// Interior cells are cleared up to y=6. The top two interior layers are left
					// unchanged.
					if (Math.abs(x) != 2 && Math.abs(z) != 2) {
						if (y < 7) {
							level.setBlock(new BlockPos(cx + x, floor + y, cz + z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
						continue;
					}
					boolean windowBand = (y >= 3 && y <= 5) && ((x == 0 && Math.abs(z) == 2) || (z == 0 && Math.abs(x) == 2));
					// The mask 5 tests bits 0 and 2, so a sum of x+z+y that is 0 or 2 mod 8 gives
					// crying obsidian. A sum of 2 gives 2&5=0, which is crying obsidian; a sum of
					// 4 gives 4, which is bricks.
					BlockState state = windowBand
							? Blocks.TINTED_GLASS.defaultBlockState()
							: ((x + z + y) & 5) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
					// The four corners of the shell are always basalt and override the window and
					// pattern choice.
					if (Math.abs(x) == 2 && Math.abs(z) == 2) {
						state = Blocks.POLISHED_BASALT.defaultBlockState();
					}
					level.setBlock(new BlockPos(cx + x, floor + y, cz + z), state, Block.UPDATE_CLIENTS);
				}
			}
		}
		for (int x = -4; x <= 4; x++) {
			for (int z = -4; z <= 4; z++) {
				// Cells with Chebyshev distance under 3 are skipped, so the top ring at floor+9
				// leaves a 5 by 5 opening over the shaft.
				if (Math.max(Math.abs(x), Math.abs(z)) < 3) {
					continue;
				}
				level.setBlock(new BlockPos(cx + x, floor + 9, cz + z), ((x + z) & 2) == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		level.setBlock(new BlockPos(cx, floor + 10, cz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(new BlockPos(cx, floor + 11, cz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	/**
	 * Builds a round floor of radius about 4.5, four corner posts with lanterns, a central column,
	 * and crying obsidian set into the floor two blocks out in each horizontal direction.
	 */
	private static void buildAbyssShrine(ServerLevel level, int cx, int floor, int cz) {
		for (int x = -4; x <= 4; x++) {
			for (int z = -4; z <= 4; z++) {
				if (x * x + z * z > 20) {
					continue;
				}
				// The tests run in order: crying obsidian where (x-z) is 0 mod 4, then bricks on
				// even x+z, and deepslate tiles elsewhere.
				BlockState state = ((x - z) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : ((x + z) & 1) == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState();
				level.setBlock(new BlockPos(cx + x, floor - 1, cz + z), state, Block.UPDATE_CLIENTS);
			}
		}
		buildSupportToGround(level, cx, cz, floor - 1);
		for (int x : new int[]{-3, 3}) {
			for (int z : new int[]{-3, 3}) {
				for (int y = 0; y <= 4; y++) {
					level.setBlock(new BlockPos(cx + x, floor + y, cz + z), y == 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
				level.setBlock(new BlockPos(cx + x, floor + 5, cz + z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		for (int y = 0; y <= 5; y++) {
			level.setBlock(new BlockPos(cx, floor + y, cz), y == 3 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			// Direction.Plane.HORIZONTAL yields the four compass directions, so four floor blocks
			// are replaced.
			level.setBlock(new BlockPos(cx, floor - 1, cz).relative(dir, 2), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * Builds a round market floor with six stalls around a central lantern column. Each stall is a
	 * counter, two basalt posts and a roof beam.
	 */
	private static void buildAbyssMarket(ServerLevel level, int cx, int floor, int cz) {
		for (int x = -9; x <= 9; x++) {
			for (int z = -9; z <= 9; z++) {
				// The bound of 92 gives a disc of radius about 9.6.
				if (x * x + z * z > 92) {
					continue;
				}
				// Blocks where |x|+|z| is a multiple of 7 become crying obsidian, forming
				// concentric diamonds. Among the rest, (3x-5z)&7 picks bricks about one time in
				// eight.
				BlockState hex = ((Math.abs(x) + Math.abs(z)) % 7 == 0) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : ((x * 3 - z * 5) & 7) == 0 ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState();
				level.setBlock(new BlockPos(cx + x, floor - 1, cz + z), hex, Block.UPDATE_CLIENTS);
			}
		}
		int[][] stalls = new int[][]{{-6, -3}, {0, -6}, {6, -3}, {-6, 4}, {0, 6}, {6, 4}};
		for (int i = 0; i < stalls.length; i++) {
			int sx = cx + stalls[i][0];
			int sz = cz + stalls[i][1];
			// i % 3 chooses the counter material. The parity of i chooses the roof material and
			// whether the stall gets a lantern.
			BlockState pillar = switch (i % 3) {
				case 1 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
				case 2 -> Blocks.BLACKSTONE.defaultBlockState();
				default -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			};
			BlockState roof = (i & 1) == 0 ? Blocks.DEEPSLATE_TILES.defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState();
			for (int x = -2; x <= 2; x++) {
				level.setBlock(new BlockPos(sx + x, floor, sz), pillar, Block.UPDATE_CLIENTS);
				level.setBlock(new BlockPos(sx + x, floor + 3, sz), ((x + i) & 3) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : roof, Block.UPDATE_CLIENTS);
			}
			for (int y = 0; y <= 3; y++) {
				// The basalt posts go in after the counter, so they replace its two end blocks and
				// the ends of the roof beam.
				level.setBlock(new BlockPos(sx - 2, floor + y, sz), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
				level.setBlock(new BlockPos(sx + 2, floor + y, sz), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
			if ((i & 1) == 0) {
				level.setBlock(new BlockPos(sx, floor + 1, sz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		for (int y = 0; y <= 3; y++) {
			level.setBlock(new BlockPos(cx, floor + y, cz), y == 1 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		level.setBlock(new BlockPos(cx, floor + 4, cz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
		buildSupportToGround(level, cx, cz, floor - 1);
	}

	/**
	 * Builds a gate frame with two posts four blocks to either side of the center, along the axis
	 * clockwise from facing. For NORTH that axis is EAST, so the posts stand at x±4.
	 */
	private static void buildAbyssGate(ServerLevel level, int cx, int floor, int cz, Direction facing) {
		Direction side = facing.getClockWise();
		for (int offset : new int[]{-4, 4}) {
			BlockPos post = new BlockPos(cx, floor, cz).relative(side, offset);
			buildSupportToGround(level, post.getX(), post.getZ(), floor - 1);
			for (int y = -1; y <= 8; y++) {
				// Each post runs from y-1 to y+8. The bottom two blocks are bedrock, layers 3 and
				// 6 are crying obsidian, and the rest are bricks.
				level.setBlock(post.above(y), (y == 3 || y == 6) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : y <= 0 ? Blocks.BEDROCK.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
				if (y >= 0 && y <= 6) {
					// signum(offset) is ±1, so the basalt column stands one block further outward
					// from each post.
					level.setBlock(post.relative(side, Integer.signum(offset)).above(y), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
			}
		}
		for (int offset = -4; offset <= 4; offset++) {
			BlockPos top = new BlockPos(cx, floor + 8, cz).relative(side, offset);
			// The lintel at floor+8 is crying obsidian in its middle five blocks and tiles at the
			// ends. Bricks go above the three outer blocks on each end.
			level.setBlock(top, Math.abs(offset) <= 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.DEEPSLATE_TILES.defaultBlockState(), Block.UPDATE_CLIENTS);
			if (Math.abs(offset) >= 3) {
				level.setBlock(top.above(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		level.setBlock(new BlockPos(cx, floor + 9, cz), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(new BlockPos(cx, floor + 10, cz), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	/**
	 * Decorates the village: a ring of accent blocks, corner lamps, small lantern posts and floor
	 * lamp tiles around the plaza.
	 */
	private static void decorateAbyssVillage(ServerLevel level, int cx, int y, int cz) {
		for (int i = 0; i < 80; i++) {
			// The 80 angles step evenly around a circle of radius 35. Flooring can map
			// neighbouring angles onto the same block, and those blocks are simply written twice.
			double a = Math.PI * 2.0 * i / 80.0;
			int x = cx + Mth.floor(Math.cos(a) * 35.0);
			int z = cz + Mth.floor(Math.sin(a) * 35.0);
			// leave the ring open where the four main paths pass through it
			if ((Math.abs(x - cx) <= 3 && Math.abs(z - cz) >= 30) || (Math.abs(z - cz) <= 3 && Math.abs(x - cx) >= 30)) {
				continue;
			}
			// Every eighth point is crying obsidian. Other points divisible by 3 are bricks, and
			// the rest are blackstone.
			BlockState accent = (i % 8 == 0) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : (i % 3 == 0) ? Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState();
			level.setBlock(new BlockPos(x, y - 1, z), accent, Block.UPDATE_CLIENTS);
		}
		for (int[] lamp : new int[][]{{-18, -18}, {18, -18}, {-18, 18}, {18, 18}}) {
			int x = cx + lamp[0];
			int z = cz + lamp[1];
			// A lamp is built only where the base is solid and the four blocks above are clear and
			// hold no block entity, so lamps never cut into the buildings already placed.
			if (canPlaceVillageDecoration(level, x, y, z, 4)) {
				// The support is passed the lamp's base height y, so it fills the column under the
				// lamp's 3 by 3 base, where it meets the pad.
				buildSupportToGround(level, x, z, y);
				for (int dx = -1; dx <= 1; dx++) {
					for (int dz = -1; dz <= 1; dz++) {
						BlockState base = Math.abs(dx) == 1 && Math.abs(dz) == 1 ? Blocks.BLACKSTONE.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
						level.setBlock(new BlockPos(x + dx, y, z + dz), base, Block.UPDATE_CLIENTS);
					}
				}
				level.setBlock(new BlockPos(x, y + 1, z), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
				level.setBlock(new BlockPos(x, y + 2, z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
				level.setBlock(new BlockPos(x, y + 3, z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		// The offsets are 11 and 27 blocks out along the axes. A post with a lantern goes up only
		// where three clear blocks stand over solid ground.
		for (int[] ornament : new int[][]{{-11, 3}, {-11, -3}, {11, 3}, {11, -3}, {-3, 11}, {3, 11}, {-3, -11}, {3, -11}, {-27, 3}, {27, -3}, {-3, 27}, {3, -27}}) {
			int x = cx + ornament[0];
			int z = cz + ornament[1];
			if (!canPlaceVillageDecoration(level, x, y, z, 3)) {
				continue;
			}
			level.setBlock(new BlockPos(x, y, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), Block.UPDATE_CLIENTS);
			level.setBlock(new BlockPos(x, y + 1, z), Blocks.POLISHED_BASALT.defaultBlockState(), Block.UPDATE_CLIENTS);
			level.setBlock(new BlockPos(x, y + 2, z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		// offset takes -14, -7, 0, 7 and 14, and each is used on four lines at ±8, giving 20 lamp
		// tiles. Some of them land outside the plaza disc.
		for (int offset = -14; offset <= 14; offset += 7) {
			for (int[] edge : new int[][]{{offset, -8}, {offset, 8}, {-8, offset}, {8, offset}}) {
				BlockPos lamp = new BlockPos(cx + edge[0], y - 1, cz + edge[1]);
				// Tiles that hold a block entity are left as they are.
				if (level.getBlockEntity(lamp) != null) {
					continue;
				}
				BlockState lampBase = ((offset + edge[0] + edge[1]) & 1) == 0 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
				level.setBlock(lamp, lampBase, Block.UPDATE_CLIENTS);
			}
		}
	}

	/**
	 * Returns true only when the block under (x,y,z) is not air and each of the `height` blocks
	 * from y upward is air with no block entity.
	 */
	private static boolean canPlaceVillageDecoration(ServerLevel level, int x, int y, int z, int height) {
		BlockPos base = new BlockPos(x, y - 1, z);
		if (level.getBlockState(base).isAir()) {
			return false;
		}
		for (int dy = 0; dy < height; dy++) {
			BlockPos pos = new BlockPos(x, y + dy, z);
			if (!level.getBlockState(pos).isAir() || level.getBlockEntity(pos) != null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks an L-shaped route from a to b. It moves along the axis with the larger gap first, or
	 * along X when the gaps are equal, then along the other axis. At each step it lays a
	 * plus-shaped path and clears the space above it.
	 */
	private static void carveVillagePath(ServerLevel level, int ax, int y, int az, int bx, int bz) {
		int x = ax;
		int z = az;
		// From (0,0) to (-17,-18) the X gap 17 is smaller than the Z gap 18, so the walk covers
		// all of Z first and then X.
		boolean alongX = Math.abs(bx - ax) >= Math.abs(bz - az);
		// The start point itself is never paved, because each loop step moves before placing.
		// Equal endpoints pave nothing.
		while (x != bx || z != bz) {
			if (alongX) {
				if (x != bx) {
					x += Integer.compare(bx, x);
				} else if (z != bz) {
					z += Integer.compare(bz, z);
				}
			} else {
				if (z != bz) {
					z += Integer.compare(bz, z);
				} else if (x != bx) {
					x += Integer.compare(bx, x);
				}
			}
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					// Skipping the diagonal neighbours leaves a 5-block plus shape, so consecutive
					// steps merge into a 3-wide path.
					if (Math.abs(dx) == 1 && Math.abs(dz) == 1) {
						continue;
					}
					BlockPos p = new BlockPos(x + dx, y, z + dz);
					// The center block is bedrock when x+z is a multiple of 4, so a straight run
					// has one bedrock block every four steps. The other blocks are crying
					// obsidian, laid on obsidian.
					level.setBlock(p, Math.abs(dx) + Math.abs(dz) == 0 && ((x + z) & 3) == 0 ? Blocks.BEDROCK.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
					level.setBlock(p.below(), Blocks.OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
					for (int h = 1; h <= 3; h++) {
						BlockPos clear = p.above(h);
						BlockState cur = level.getBlockState(clear);
						// Three blocks above the path are cleared. Block entities and the listed
						// work blocks are kept, so chests and workshop stations survive a path
						// running past them.
						if (level.getBlockEntity(clear) == null && !cur.is(Blocks.CHEST) && !cur.is(Blocks.CRAFTING_TABLE) && !cur.is(Blocks.ANVIL) && !cur.is(Blocks.BLAST_FURNACE) && !cur.is(Blocks.SMITHING_TABLE)) {
							level.setBlock(clear, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a pylon: a support down to the ground, then a striped column 4 to 6 blocks above
	 * floor and a lantern on top.
	 */
	private static void buildAbyssPylon(ServerLevel level, int x, int floor, int z) {
		buildSupportToGround(level, x, z, floor);
		// floorMod 3 gives 0..2, so the height is 4 to 6. At (1,1) the sum is 48, which is 0 mod
		// 3, so the height is 4.
		int height = 4 + Math.floorMod(x * 31 + z * 17, 3);
		for (int y = floor; y <= floor + height; y++) {
			// The third block is always crying obsidian. Above and below it, even steps are basalt
			// and odd steps are bricks.
			BlockState state = (y - floor) == 2 ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : ((y - floor) & 1) == 0 ? Blocks.POLISHED_BASALT.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
		}
		level.setBlock(new BlockPos(x, floor + height + 1, z), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
	}

	/**
	 * Sets both halves of a bed directly, with the foot at the given position and the head one
	 * block toward facing. UPDATE_ALL is used for these updates.
	 */
	private static void placeAbyssBed(ServerLevel level, BlockPos foot, Direction facing) {
		BlockPos headPos = foot.relative(facing);
		BlockState footState = Blocks.BLACK_BED.defaultBlockState()
				.setValue(BedBlock.FACING, facing)
				.setValue(BedBlock.PART, BedPart.FOOT)
				.setValue(BedBlock.OCCUPIED, false);
		BlockState headState = Blocks.BLACK_BED.defaultBlockState()
				.setValue(BedBlock.FACING, facing)
				.setValue(BedBlock.PART, BedPart.HEAD)
				.setValue(BedBlock.OCCUPIED, false);
		level.setBlock(foot, footState, Block.UPDATE_ALL);
		level.setBlock(headPos, headState, Block.UPDATE_ALL);
	}

	/**
	 * Places a chest and fills it through the Container interface. Amethyst and obsidian always go
	 * in; every other item has its own independent chance, and two extra rolls apply only when
	 * rare is set.
	 */
	private static void placeAbyssChest(ServerLevel level, BlockPos pos, RandomSource rand, boolean rare) {
		level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
		if (level.getBlockEntity(pos) instanceof Container chest) {
			// nextInt(9) returns 0..8, so the chest gets 3 to 11 amethyst shards.
			addChestLoot(chest, new ItemStack(Items.AMETHYST_SHARD, 3 + rand.nextInt(9)), rand);
			addChestLoot(chest, new ItemStack(Items.OBSIDIAN, 2 + rand.nextInt(7)), rand);
			if (rand.nextFloat() < 0.7F) {
				addChestLoot(chest, new ItemStack(Items.ENDER_PEARL, 1 + rand.nextInt(3)), rand);
			}
			if (rand.nextFloat() < 0.6F) {
				addChestLoot(chest, new ItemStack(Items.IRON_INGOT, 2 + rand.nextInt(6)), rand);
			}
			if (rand.nextFloat() < 0.5F) {
				addChestLoot(chest, new ItemStack(Items.GOLD_INGOT, 1 + rand.nextInt(5)), rand);
			}
			if (rand.nextFloat() < 0.42F) {
				addChestLoot(chest, new ItemStack(Items.CRYING_OBSIDIAN, 1 + rand.nextInt(4)), rand);
			}
			if (rand.nextFloat() < 0.28F) {
				addChestLoot(chest, new ItemStack(Items.ECHO_SHARD, 1), rand);
			}
			if (rand.nextFloat() < 0.22F) {
				addChestLoot(chest, new ItemStack(Items.DIAMOND, 1 + rand.nextInt(2)), rand);
			}
			if (rand.nextFloat() < 0.18F) {
				addChestLoot(chest, new ItemStack(Items.GOLDEN_APPLE, 1), rand);
			}
			if (rare && rand.nextFloat() < 0.25F) {
				addChestLoot(chest, randomVanillaGear(rand), rand);
			}
			if (rare && rand.nextFloat() < 0.12F) {
				addChestLoot(chest, new ItemStack(VanillaPlusPlusMod.RAW_ABYSSITE.get(), 1), rand);
			}
			// setChanged flags the block entity as modified, so the new contents are saved with
			// the chunk.
			chest.setChanged();
		}
	}

	/**
	 * Picks one of eight items with equal odds. Value 7 falls to the default case, which is a bow.
	 */
	private static ItemStack randomVanillaGear(RandomSource rand) {
		return switch (rand.nextInt(8)) {
			case 0 -> new ItemStack(Items.IRON_SWORD);
			case 1 -> new ItemStack(Items.IRON_PICKAXE);
			case 2 -> new ItemStack(Items.DIAMOND_PICKAXE);
			case 3 -> new ItemStack(Items.IRON_CHESTPLATE);
			case 4 -> new ItemStack(Items.CHAINMAIL_CHESTPLATE);
			case 5 -> new ItemStack(Items.DIAMOND_HELMET);
			case 6 -> new ItemStack(Items.SHIELD);
			default -> new ItemStack(Items.BOW);
		};
	}

	/**
	 * Puts a stack into a random empty slot. It tries up to 40 random slots; if every try hits an
	 * occupied slot, the stack is not placed.
	 */
	private static void addChestLoot(Container chest, ItemStack stack, RandomSource rand) {
		if (stack.isEmpty()) {
			return;
		}
		for (int attempt = 0; attempt < 40; attempt++) {
			int slot = rand.nextInt(chest.getContainerSize());
			if (chest.getItem(slot).isEmpty()) {
				chest.setItem(slot, stack);
				return;
			}
		}
	}

	/**
	 * Spawns ten villagers at fixed offsets: two at the plaza and the rest at building centers,
	 * all on the floor level baseY+1.
	 */
	private static void spawnAbyssVillagers(ServerLevel level, int cx, int y, int cz) {
		for (int[] pos : new int[][]{{-2, -3}, {3, 2}, {-22, -18}, {22, -18}, {-24, 16}, {24, 16}, {0, 27}, {0, -20}, {-29, 2}, {29, -2}}) {
			spawnAbyssVillager(level, new BlockPos(cx + pos[0], y, cz + pos[1]));
		}
	}

	private static void spawnAbyssVillager(ServerLevel level, BlockPos pos) {
		// create can return null, and then this spawn is skipped.
		AbyssVillager villager = VanillaPlusPlusMod.ABYSS_VILLAGER_ENTITY.get().create(level);
		if (villager == null) {
			return;
		}
		// The villager is centered on the block with a random yaw. It is made persistent, so it
		// does not despawn.
		villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
		villager.setPersistenceRequired();
		villager.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.STRUCTURE, null);
		// A villager whose box would collide with blocks is dropped, not moved elsewhere.
		if (level.noCollision(villager)) {
			level.addFreshEntity(villager);
		}
	}

	/**
	 * Spawns one guard golem, or two with a 35% chance. Each is tagged so that generateVillage can
	 * find it, and is held within 34 blocks of the village center.
	 */
	private static void spawnAbyssVillageGuards(ServerLevel level, BlockPos center, RandomSource rand) {
		int count = rand.nextFloat() < 0.35F ? 2 : 1;
		for (int i = 0; i < count; i++) {
			MaterialGolem guard = VanillaPlusPlusMod.MATERIAL_GOLEM_ENTITY.get().create(level);
			if (guard == null) {
				continue;
			}
			guard.setMaterialVariant(MaterialGolem.GolemMaterial.OBSIDIAN);
			guard.setPlayerCreated(false);
			guard.setPersistenceRequired();
			guard.getPersistentData().putBoolean("VillageGuard", true);
			// This is the tag generateVillage filters on when it clears old guards. The
			// VillageGuard flag is set alongside it.
			guard.getPersistentData().putBoolean("AbyssVillageGuard", true);
			guard.restrictTo(center, 34);
			// The first guard stands at (-5,+4) from the center and the second at (+6,-5), one
			// block above the pad at baseY.
			int dx = i == 0 ? -5 : 6;
			int dz = i == 0 ? 4 : -5;
			guard.moveTo(center.getX() + dx + 0.5, center.getY() + 1.0, center.getZ() + dz + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
			// A guard whose box would collide is not added; there is no retry.
			if (level.noCollision(guard)) {
				level.addFreshEntity(guard);
			}
		}
	}

	/**
	 * For each player, checks the candidate citadels in a 3 by 3 region block. It builds any
	 * citadel within 170 blocks that has not been built, and awakens the boss when the player is
	 * within 20 blocks of a built citadel that is neither defeated nor awakened.
	 */
	private static void tickCitadels(ServerLevel level) {
		AbyssCitadelData citadels = AbyssCitadelData.get(level.getServer());
		for (ServerPlayer player : List.copyOf(level.players())) {
			int targetX = Mth.floor(player.getX());
			int targetZ = Mth.floor(player.getZ());
			int regionX = Math.floorDiv(targetX, CITADEL_REGION_SIZE);
			int regionZ = Math.floorDiv(targetZ, CITADEL_REGION_SIZE);
			// Neighbouring regions suffice, because a citadel center lies at least 320-120=200
			// blocks inside its cell, beyond the 170-block trigger.
			for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
				for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
					Citadel citadel = citadelFor(level, rx, rz);
					double dx = player.getX() - citadel.x();
					double dz = player.getZ() - citadel.z();
					double distSq = dx * dx + dz * dz;
					if (distSq <= 170.0 * 170.0 && !citadels.isGenerated(citadel.key())) {
						generateCitadel(level, citadel);
						citadels.markGenerated(citadel.key());
					}
					// The flag check comes after the build step, so a player who is already within
					// 20 blocks can both build and awaken the citadel in one pass.
					if (distSq <= 20.0 * 20.0 && citadels.isGenerated(citadel.key()) && !citadels.isDefeated(citadel.key()) && !citadels.isAwakened(citadel.key())) {
						awakenNoctarch(level, citadel, citadels);
					}
				}
			}
		}
	}

	/**
	 * Derives a citadel center like villageFor does, but with its own seed constant and a range of
	 * -120..120 from the cell center. Region (0,0) therefore gives X in 200..440.
	 */
	private static Citadel citadelFor(ServerLevel level, int regionX, int regionZ) {
		long key = ChunkPos.asLong(regionX, regionZ);
		long hash = mix(level.getSeed() ^ 0x4E4F435441524348L, regionX, regionZ);
		int offsetX = (int) Math.floorMod(hash, 241L) - 120;
		int offsetZ = (int) Math.floorMod(hash >>> 20, 241L) - 120;
		return new Citadel(key, regionX * CITADEL_REGION_SIZE + CITADEL_REGION_SIZE / 2 + offsetX, regionZ * CITADEL_REGION_SIZE + CITADEL_REGION_SIZE / 2 + offsetZ);
	}

	/**
	 * Builds a whole citadel at the fixed height CITADEL_Y: a cleared volume, a four-layer
	 * platform, a southward... approach road on the -z side, outer walls with corner towers, a
	 * paved courtyard with pillars, balconies, a dais with a back wall, spires, and support
	 * columns down to the terrain.
	 */
	private static void generateCitadel(ServerLevel level, Citadel citadel) {
		int cx = citadel.x();
		int cz = citadel.z();
		int minChunkX = Math.floorDiv(cx - 58, 16);
		int maxChunkX = Math.floorDiv(cx + 58, 16);
		// The chunk range reaches 66 blocks on the -z side instead of 58, so it covers the
		// approach road that extends to z-60.
		int minChunkZ = Math.floorDiv(cz - 66, 16);
		int maxChunkZ = Math.floorDiv(cz + 58, 16);
		for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
			for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
				generateChunk(level, new ChunkPos(chunkX, chunkZ));
			}
		}
		for (int x = -48; x <= 48; x++) {
			for (int z = -56; z <= 48; z++) {
				int ax = Math.abs(x);
				int az = Math.abs(z);
				// The volume from CITADEL_Y+1 to CITADEL_Y+34 is cleared over a cut-corner square
				// bounded by 45 on each axis and 74 on |x|+|z|.
				if (ax <= 45 && az <= 45 && ax + az <= 74) {
					for (int y = 53; y <= 86; y++) {
						BlockPos p = new BlockPos(cx + x, y, cz + z);
						if (!level.getBlockState(p).isAir()) {
							level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
					}
				}
			}
		}
		// The platform is a cut-corner square bounded by 37 on each axis and 60 on |x|+|z|, with
		// four layers from CITADEL_Y-3 up to CITADEL_Y.
		for (int x = -40; x <= 40; x++) {
			for (int z = -48; z <= 40; z++) {
				int ax = Math.abs(x);
				int az = Math.abs(z);
				if (ax > 37 || az > 37 || ax + az > 60) {
					continue;
				}
				int ring = Math.max(ax, az);
				BlockPos base = new BlockPos(cx + x, CITADEL_Y - 3, cz + z);
				BlockPos under = base.above();
				BlockPos floor = under.above();
				BlockPos surface = floor.above();
				// The bottom layer is bedrock on its outermost rings (Chebyshev distance 35 and
				// beyond) and foundation pattern inside.
				level.setBlock(base, ring >= 35 ? Blocks.BEDROCK.defaultBlockState() : citadelFoundationBlock(x, -3, z), Block.UPDATE_CLIENTS);
				level.setBlock(under, citadelFoundationBlock(x, -2, z), Block.UPDATE_CLIENTS);
				level.setBlock(floor, citadelCoreBlock(x, -1, z), Block.UPDATE_CLIENTS);
				// The top layer uses trim on the outer rim (ring 31 and beyond, or |x|+|z| of 52
				// and beyond), floor pattern on the channel band at rings 18 to 21, and core
				// pattern elsewhere.
				boolean trim = ring >= 31 || ax + az >= 52;
				boolean channel = ring >= 18 && ring <= 21;
				level.setBlock(surface, trim ? citadelTrimBlock(x, 0, z) : channel ? citadelFloorBlock(x, 0, z) : citadelCoreBlock(x, 0, z), Block.UPDATE_CLIENTS);
			}
		}
		// The approach road is 13 wide, from z-60 to z-38 at CITADEL_Y+1. Its center line gets
		// crying obsidian at z-60, -56, ..., -40, and its outer edges get side walls three blocks
		// high.
		for (int z = -60; z <= -38; z++) {
			for (int x = -6; x <= 6; x++) {
				BlockPos road = new BlockPos(cx + x, CITADEL_Y + 1, cz + z);
				level.setBlock(road, Math.abs(x) >= 5 ? citadelTrimBlock(x, 1, z) : (x == 0 && (z + 60) % 4 == 0) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : citadelFloorBlock(x, 1, z), Block.UPDATE_CLIENTS);
				if (Math.abs(x) == 6) {
					for (int y = 2; y <= 4; y++) {
						level.setBlock(new BlockPos(cx + x, CITADEL_Y + y, cz + z), citadelTrimBlock(x, y, z), Block.UPDATE_CLIENTS);
					}
				}
			}
		}
		// Gateposts stand at x±4, two blocks deep at z-38 and z-37. Hanging lanterns go on their
		// outer face.
		for (int x : new int[]{-4, 4}) {
			for (int y = 2; y <= 9; y++) {
				level.setBlock(new BlockPos(cx + x, CITADEL_Y + y, cz - 38), citadelTrimBlock(x, y, -38), Block.UPDATE_CLIENTS);
				level.setBlock(new BlockPos(cx + x, CITADEL_Y + y, cz - 37), citadelCoreBlock(x, y, -37), Block.UPDATE_CLIENTS);
			}
			placeSoulLantern(level, new BlockPos(cx + x, CITADEL_Y + 8, cz - 39));
		}
		// All four walls stand 31 blocks out and run from CITADEL_Y+1 to +12, with a trim block at
		// every seventh position. The wall block is computed with z fixed at -31, so all four
		// walls share one pattern.
		for (int x = -31; x <= 31; x++) {
			for (int y = CITADEL_Y + 1; y <= CITADEL_Y + 12; y++) {
				BlockState wall = (Math.abs(x) % 7 == 0) ? citadelTrimBlock(x, y, -31) : citadelCoreBlock(x, y, -31);
				level.setBlock(new BlockPos(cx - 31, y, cz + x), wall, Block.UPDATE_CLIENTS);
				level.setBlock(new BlockPos(cx + 31, y, cz + x), wall, Block.UPDATE_CLIENTS);
				level.setBlock(new BlockPos(cx + x, y, cz + 31), wall, Block.UPDATE_CLIENTS);
				// On the -z wall, the positions with |x| up to 5 are left open below CITADEL_Y+9,
				// which makes an 11-wide, 8-high gateway.
				if (Math.abs(x) <= 5 && y < CITADEL_Y + 9) {
					continue;
				}
				level.setBlock(new BlockPos(cx + x, y, cz - 31), wall, Block.UPDATE_CLIENTS);
			}
			// x % 8 == 0 picks -24, -16, ..., 24 within -31..31. The -z side leaves out x=0, so no
			// buttress blocks the gateway.
			if (x % 8 == 0) {
				buildCitadelButtress(level, cx, cz, cx - 31, cz + x, true);
				buildCitadelButtress(level, cx, cz, cx + 31, cz + x, true);
				buildCitadelButtress(level, cx, cz, cx + x, cz + 31, false);
				if (Math.abs(x) > 6) {
					buildCitadelButtress(level, cx, cz, cx + x, cz - 31, false);
				}
			}
		}
		// Every third block along each wall line gets a trim block at CITADEL_Y+14, a row of
		// crenels above the walls.
		for (int x = -31; x <= 31; x += 3) {
			level.setBlock(new BlockPos(cx - 31, CITADEL_Y + 14, cz + x), citadelTrimBlock(-31, 14, x), Block.UPDATE_CLIENTS);
			level.setBlock(new BlockPos(cx + 31, CITADEL_Y + 14, cz + x), citadelTrimBlock(31, 14, x), Block.UPDATE_CLIENTS);
			level.setBlock(new BlockPos(cx + x, CITADEL_Y + 14, cz - 31), citadelTrimBlock(x, 14, -31), Block.UPDATE_CLIENTS);
			level.setBlock(new BlockPos(cx + x, CITADEL_Y + 14, cz + 31), citadelTrimBlock(x, 14, 31), Block.UPDATE_CLIENTS);
		}
		// A tower stands on each of the four wall corners.
		buildTower(level, cx - 31, cz - 31);
		buildTower(level, cx + 31, cz - 31);
		buildTower(level, cx - 31, cz + 31);
		buildTower(level, cx + 31, cz + 31);
		// The courtyard disc has a radius of 21 at CITADEL_Y+1. Squared distance under 121 is
		// core, 121 to 323 is floor pattern, and 324 to 441 is trim.
		for (int x = -21; x <= 21; x++) {
			for (int z = -21; z <= 21; z++) {
				int distSq = x * x + z * z;
				if (distSq > 441) {
					continue;
				}
				BlockPos p = new BlockPos(cx + x, CITADEL_Y + 1, cz + z);
				BlockState paved = distSq >= 324 ? citadelTrimBlock(x, 1, z) : distSq >= 121 ? citadelFloorBlock(x, 1, z) : citadelCoreBlock(x, 1, z);
				level.setBlock(p, paved, Block.UPDATE_CLIENTS);
			}
		}
		// A 5 by 5 ring of trim surrounds a single crying obsidian block at the very center, one
		// layer above the courtyard.
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				if (Math.abs(x) != 2 && Math.abs(z) != 2 && !(x == 0 && z == 0)) {
					continue;
				}
				level.setBlock(new BlockPos(cx + x, CITADEL_Y + 2, cz + z), (x == 0 && z == 0) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : citadelTrimBlock(x, 2, z), Block.UPDATE_CLIENTS);
			}
		}
		// The two loops place 12 pillars: three on each of the lines x=±21 and three on each of
		// the lines z=±21, at offsets 0 and ±12.
		for (int x = -21; x <= 21; x += 42) {
			for (int z : new int[]{0, -12, 12}) {
				buildPillar(level, cx + x, cz + z);
			}
		}
		for (int z = -21; z <= 21; z += 42) {
			for (int x : new int[]{0, -12, 12}) {
				buildPillar(level, cx + x, cz + z);
			}
		}
		// Each balcony starts 24 blocks out and extends outward toward its wall, on the west and
		// east sides.
		buildCitadelBalcony(level, cx - 24, cz, Direction.WEST);
		buildCitadelBalcony(level, cx + 24, cz, Direction.EAST);
		// The dais has six layers from CITADEL_Y+2. Each layer narrows by one block on each side
		// in x, from radius 10 to 5, and all span z from cz+16 to cz+23. The top two layers are
		// trim.
		for (int height = 0; height < 6; height++) {
			int radius = 10 - height;
			for (int x = -radius; x <= radius; x++) {
				for (int z = -3; z <= 4; z++) {
					BlockPos p = new BlockPos(cx + x, CITADEL_Y + 2 + height, cz + 19 + z);
					level.setBlock(p, height >= 4 ? citadelTrimBlock(x, height, z) : citadelFloorBlock(x, height, z), Block.UPDATE_CLIENTS);
				}
			}
		}
		// The wall behind the dais stands at z+29. Its ends, its top rows and every fourth column
		// below +15 are trim.
		for (int x = -12; x <= 12; x++) {
			for (int y = CITADEL_Y + 3; y <= CITADEL_Y + 18; y++) {
				BlockState wall = (Math.abs(x) == 12 || y >= CITADEL_Y + 16 || (x % 4 == 0 && y < CITADEL_Y + 15)) ? citadelTrimBlock(x, y, 29) : citadelCoreBlock(x, y, 29);
				level.setBlock(new BlockPos(cx + x, y, cz + 29), wall, Block.UPDATE_CLIENTS);
			}
		}
		// Two tall trim columns flank the dais at x±9, capped with crying obsidian at +23, with a
		// hanging lantern on their inner side.
		for (int x : new int[]{-9, 9}) {
			for (int y = CITADEL_Y + 5; y <= CITADEL_Y + 22; y++) {
				level.setBlock(new BlockPos(cx + x, y, cz + 26), citadelTrimBlock(x, y, 26), Block.UPDATE_CLIENTS);
			}
			level.setBlock(new BlockPos(cx + x, CITADEL_Y + 23, cz + 26), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
			placeSoulLantern(level, new BlockPos(cx + x, CITADEL_Y + 20, cz + 25));
		}
		// A frame over the dais at z+24 has posts at x±4 from +12 to +17 and a lintel row at +17.
		for (int x = -4; x <= 4; x++) {
			for (int y = CITADEL_Y + 12; y <= CITADEL_Y + 17; y++) {
				if (Math.abs(x) != 4 && y != CITADEL_Y + 17) {
					continue;
				}
				level.setBlock(new BlockPos(cx + x, y, cz + 24), citadelTrimBlock(x, y, 24), Block.UPDATE_CLIENTS);
			}
		}
		// Two spires stand beside the dais at z+24 and two inside the gateway at z-24.
		for (int[] spire : new int[][]{{-16, 24}, {16, 24}, {-13, -24}, {13, -24}}) {
			buildCitadelSpire(level, cx + spire[0], cz + spire[1]);
		}
		for (int x = -34; x <= 34; x += 6) {
			buildSupportToGround(level, cx + x, cz - 34, CITADEL_Y - 2);
			buildSupportToGround(level, cx + x, cz + 34, CITADEL_Y - 2);
		}
		for (int z = -34; z <= 34; z += 6) {
			buildSupportToGround(level, cx - 34, cz + z, CITADEL_Y - 2);
			buildSupportToGround(level, cx + 34, cz + z, CITADEL_Y - 2);
		}
		// From a 5 by 5 grid at 12-block spacing, only the outer ring and the center point get
		// supports.
		for (int x : new int[]{-24, -12, 0, 12, 24}) {
			for (int z : new int[]{-24, -12, 0, 12, 24}) {
				if (Math.abs(x) == 24 || Math.abs(z) == 24 || (x == 0 && z == 0)) {
					buildSupportToGround(level, cx + x, cz + z, CITADEL_Y - 2);
				}
			}
		}
		// Supports under the road's gateposts line stand every 4 blocks at x±4.
		for (int z = -60; z <= -40; z += 4) {
			buildSupportToGround(level, cx - 4, cz + z, CITADEL_Y + 1);
			buildSupportToGround(level, cx + 4, cz + z, CITADEL_Y + 1);
		}
		// Supports go under the four tower corners and the two dais columns.
		for (int[] corner : new int[][]{{-31, -31}, {31, -31}, {-31, 31}, {31, 31}, {-9, 26}, {9, 26}}) {
			buildSupportToGround(level, cx + corner[0], cz + corner[1], CITADEL_Y + 1);
		}
	}

	/**
	 * Builds a corner tower centered at (cx, cz). It has a floor at CITADEL_Y, two-thick hollow
	 * walls up to +18, windows on the faces, a parapet ring at +19, corner spikes, and four
	 * hanging lanterns.
	 */
	private static void buildTower(ServerLevel level, int cx, int cz) {
		for (int x = -5; x <= 5; x++) {
			for (int z = -5; z <= 5; z++) {
				// The floor's outer two rings are trim and the inner 7 by 7 is floor pattern.
				BlockState floor = Math.max(Math.abs(x), Math.abs(z)) >= 4 ? citadelTrimBlock(x, 0, z) : citadelFloorBlock(x, 0, z);
				level.setBlock(new BlockPos(cx + x, CITADEL_Y, cz + z), floor, Block.UPDATE_CLIENTS);
			}
		}
		for (int x : new int[]{-4, 4}) {
			for (int z : new int[]{-4, 4}) {
				buildSupportToGround(level, cx + x, cz + z, CITADEL_Y);
			}
		}
		for (int x = -5; x <= 5; x++) {
			for (int z = -5; z <= 5; z++) {
				int ring = Math.max(Math.abs(x), Math.abs(z));
				// Only Chebyshev rings 4 and 5 get wall blocks. The outer ring is trim and the
				// inner ring is core.
				if (ring < 4 || ring > 5) {
					continue;
				}
				for (int y = CITADEL_Y + 1; y <= CITADEL_Y + 18; y++) {
					BlockState wall = (ring == 5) ? citadelTrimBlock(x, y, z) : citadelCoreBlock(x, y, z);
					// Windows sit on the outer ring at the center of each face, from +8 to +11.
					boolean window = ring == 5 && y >= CITADEL_Y + 8 && y <= CITADEL_Y + 11 && ((x == 0 && Math.abs(z) == 5) || (z == 0 && Math.abs(x) == 5));
					if (window) {
						wall = Blocks.TINTED_GLASS.defaultBlockState();
					}
					level.setBlock(new BlockPos(cx + x, y, cz + z), wall, Block.UPDATE_CLIENTS);
				}
			}
		}
		for (int x = -6; x <= 6; x++) {
			for (int z = -6; z <= 6; z++) {
				// The parapet is a 13 by 13 ring, two blocks wide (rings 5 and 6), at +19.
				if (Math.max(Math.abs(x), Math.abs(z)) >= 5) {
					level.setBlock(new BlockPos(cx + x, CITADEL_Y + 19, cz + z), citadelTrimBlock(x, 19, z), Block.UPDATE_CLIENTS);
				}
			}
		}
		// Each outer corner gets a 5-block trim spike from +20 to +24 with a crying obsidian tip.
		for (int x : new int[]{-5, 5}) {
			for (int z : new int[]{-5, 5}) {
				for (int y = CITADEL_Y + 20; y <= CITADEL_Y + 24; y++) {
					level.setBlock(new BlockPos(cx + x, y, cz + z), citadelTrimBlock(x, y, z), Block.UPDATE_CLIENTS);
				}
				level.setBlock(new BlockPos(cx + x, CITADEL_Y + 25, cz + z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		// The lanterns hang one block outside the outer wall, at the middle of each face.
		placeSoulLantern(level, new BlockPos(cx - 6, CITADEL_Y + 17, cz));
		placeSoulLantern(level, new BlockPos(cx + 6, CITADEL_Y + 17, cz));
		placeSoulLantern(level, new BlockPos(cx, CITADEL_Y + 17, cz - 6));
		placeSoulLantern(level, new BlockPos(cx, CITADEL_Y + 17, cz + 6));
	}

	/**
	 * Builds a 3 by 3 pillar from CITADEL_Y+2 to +11, with trim on the outside and core in the
	 * middle, then a 5 by 5 collar ring at +12 and a crying obsidian cap at +13.
	 */
	private static void buildPillar(ServerLevel level, int cx, int cz) {
		for (int x = -1; x <= 1; x++) {
			for (int z = -1; z <= 1; z++) {
				for (int y = CITADEL_Y + 2; y <= CITADEL_Y + 11; y++) {
					BlockState shaft = (Math.abs(x) == 1 || Math.abs(z) == 1) ? citadelTrimBlock(x, y, z) : citadelCoreBlock(x, y, z);
					level.setBlock(new BlockPos(cx + x, y, cz + z), shaft, Block.UPDATE_CLIENTS);
				}
			}
		}
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) {
				if (Math.max(Math.abs(x), Math.abs(z)) == 2) {
					level.setBlock(new BlockPos(cx + x, CITADEL_Y + 12, cz + z), citadelTrimBlock(x, 12, z), Block.UPDATE_CLIENTS);
				}
			}
		}
		level.setBlock(new BlockPos(cx, CITADEL_Y + 13, cz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		buildSupportToGround(level, cx, cz, CITADEL_Y + 2);
	}

	/**
	 * Picks a foundation block from a linear hash of the position mod 10. floorMod keeps negative
	 * sums in range: at (1,-3,0) the sum is 17-21=-4, which becomes 6, so the block is polished
	 * blackstone. Value 9 falls to the default case, which is bedrock.
	 */
	private static BlockState citadelFoundationBlock(int x, int y, int z) {
		return switch (Math.floorMod(x * 17 + z * 31 + y * 7, 10)) {
			case 2 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
			case 3, 4 -> Blocks.BLACKSTONE.defaultBlockState();
			case 5, 6 -> Blocks.POLISHED_BLACKSTONE.defaultBlockState();
			case 7 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
			case 8 -> Blocks.POLISHED_BASALT.defaultBlockState();
			case 0, 1 -> Blocks.OBSIDIAN.defaultBlockState();
			default -> Blocks.BEDROCK.defaultBlockState();
		};
	}

	/**
	 * Picks a core block from a hash mod 12. Every value 0..11 has an explicit case, and values 0
	 * and 1 give obsidian.
	 */
	private static BlockState citadelCoreBlock(int x, int y, int z) {
		return switch (Math.floorMod(x * 13 + z * 19 + y * 5, 12)) {
			case 2 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
			case 3, 4 -> Blocks.BLACKSTONE.defaultBlockState();
			case 5, 6 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 7 -> Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 8, 9 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
			case 10 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
			case 11 -> Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
			case 0, 1 -> Blocks.OBSIDIAN.defaultBlockState();
			default -> Blocks.OBSIDIAN.defaultBlockState();
		};
	}

	/**
	 * Picks a trim block from a hash mod 8. Value 0 falls to the default case, bedrock, so about
	 * one trim block in eight is bedrock.
	 */
	private static BlockState citadelTrimBlock(int x, int y, int z) {
		return switch (Math.floorMod(x * 11 + z * 7 + y * 3, 8)) {
			case 1, 2 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 3 -> Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
			case 4 -> Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 5 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
			case 6 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
			case 7 -> Blocks.POLISHED_BASALT.defaultBlockState();
			default -> Blocks.BEDROCK.defaultBlockState();
		};
	}

	/**
	 * Picks a floor block from a hash mod 7. Value 0 is crying obsidian and value 6 is blackstone.
	 */
	private static BlockState citadelFloorBlock(int x, int y, int z) {
		return switch (Math.floorMod(x * 5 + z * 9 + y * 2, 7)) {
			case 0 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
			case 1, 2 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 3 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
			case 4 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
			case 5 -> Blocks.OBSIDIAN.defaultBlockState();
			default -> Blocks.BLACKSTONE.defaultBlockState();
		};
	}

	/**
	 * Hangs a lantern: a chain at pos and the lantern one block below. Each block is placed only
	 * into air, so existing blocks are never replaced.
	 */
	private static void placeSoulLantern(ServerLevel level, BlockPos pos) {
		if (level.getBlockState(pos).isAir()) {
			level.setBlock(pos, Blocks.CHAIN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
		if (level.getBlockState(pos.below()).isAir()) {
			level.setBlock(pos.below(), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * Steps four blocks inward from a wall point, one block per two layers, starting at
	 * CITADEL_Y+2. With alongX true it moves in x toward the center. On the west wall at cx-31,
	 * step 3 lands at cx-28, CITADEL_Y+8.
	 */
	private static void buildCitadelButtress(ServerLevel level, int cx, int cz, int x, int z, boolean alongX) {
		for (int i = 0; i < 4; i++) {
			int y = CITADEL_Y + 2 + i * 2;
			BlockPos pos = alongX ? new BlockPos(x + (x < cx ? i : -i), y, z) : new BlockPos(x, y, z + (z < cz ? i : -i));
			level.setBlock(pos, citadelTrimBlock(pos.getX(), pos.getY(), pos.getZ()), Block.UPDATE_CLIENTS);
			// A core block goes on top of each step only where the space above is air.
			if (level.getBlockState(pos.above()).isAir()) {
				level.setBlock(pos.above(), citadelCoreBlock(pos.getX(), pos.getY() + 1, pos.getZ()), Block.UPDATE_CLIENTS);
			}
		}
	}

	/**
	 * Lays a 7-deep by 11-wide floor at CITADEL_Y+7 outward from the start point, with trim on the
	 * side edges and the outer row. Three posts and three lanterns stand along the outer edge.
	 */
	private static void buildCitadelBalcony(ServerLevel level, int cx, int cz, Direction facing) {
		Direction right = facing.getClockWise();
		for (int depth = 0; depth <= 6; depth++) {
			for (int side = -5; side <= 5; side++) {
				BlockPos base = new BlockPos(cx, CITADEL_Y + 7, cz).relative(facing, depth).relative(right, side);
				BlockState floor = Math.abs(side) == 5 || depth == 6 ? citadelTrimBlock(side, 7, depth) : citadelFloorBlock(side, 7, depth);
				level.setBlock(base, floor, Block.UPDATE_CLIENTS);
			}
		}
		// Stepping by 5 from -5 to 5 gives three posts, at the two sides and the middle.
		for (int side = -5; side <= 5; side += 5) {
			for (int y = CITADEL_Y + 8; y <= CITADEL_Y + 12; y++) {
				level.setBlock(new BlockPos(cx, y, cz).relative(right, side).relative(facing, 6), citadelTrimBlock(side, y, 6), Block.UPDATE_CLIENTS);
			}
			placeSoulLantern(level, new BlockPos(cx, CITADEL_Y + 11, cz).relative(right, side).relative(facing, 5));
		}
	}

	/**
	 * Builds a free-standing spire column from CITADEL_Y to +14, with side fins at +8 and a
	 * bedrock and crying obsidian tip.
	 */
	private static void buildCitadelSpire(ServerLevel level, int x, int z) {
		level.setBlock(new BlockPos(x, CITADEL_Y, z), citadelTrimBlock(x, 0, z), Block.UPDATE_CLIENTS);
		for (int y = CITADEL_Y + 1; y <= CITADEL_Y + 14; y++) {
			// Layers whose absolute y is a multiple of 4 are crying obsidian.
			BlockState state = (y % 4 == 0) ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : citadelTrimBlock(x, y, z);
			level.setBlock(new BlockPos(x, y, z), state, Block.UPDATE_CLIENTS);
		}
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			// All four fins use the same hash arguments, so they match.
			level.setBlock(new BlockPos(x, CITADEL_Y + 8, z).relative(direction), citadelCoreBlock(x, 8, z), Block.UPDATE_CLIENTS);
		}
		level.setBlock(new BlockPos(x, CITADEL_Y + 15, z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(new BlockPos(x, CITADEL_Y + 16, z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
		buildSupportToGround(level, x, z, CITADEL_Y + 1);
	}

	/**
	 * Spawns the citadel's boss once and records that the citadel is awakened. If a live Noctarch
	 * is already in the ±26 box, the citadel is marked awakened without spawning another.
	 */
	private static void awakenNoctarch(ServerLevel level, Citadel citadel, AbyssCitadelData citadels) {
		AABB area = new AABB(citadel.x() - 26, CITADEL_Y - 2, citadel.z() - 26, citadel.x() + 26, CITADEL_Y + 24, citadel.z() + 26);
		if (!level.getEntitiesOfClass(Noctarch.class, area, Entity::isAlive).isEmpty()) {
			citadels.markAwakened(citadel.key());
			return;
		}
		Noctarch noctarch = VanillaPlusPlusMod.NOCTARCH_ENTITY.get().create(level);
		if (noctarch == null) {
			// When create fails, nothing is marked, so the check every 10 ticks tries again.
			return;
		}
		noctarch.setCitadelKey(citadel.key());
		// The boss first appears 9 blocks toward +z from the center, in the courtyard before the
		// dais.
		noctarch.moveTo(citadel.x() + 0.5, CITADEL_Y + 1, citadel.z() + 9.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
		noctarch.finalizeSpawn(level, level.getCurrentDifficultyAt(noctarch.blockPosition()), MobSpawnType.EVENT, null);
		noctarch.setPersistenceRequired();
		// The boss is persistent and held within 30 blocks of the citadel center.
		noctarch.restrictTo(new BlockPos(citadel.x(), CITADEL_Y, citadel.z()), 30);
		// If the first spot collides, the boss is moved to the exact center facing yaw 180. It is
		// then added without a second check.
		if (!level.noCollision(noctarch)) {
			noctarch.moveTo(citadel.x() + 0.5, CITADEL_Y + 1, citadel.z() + 0.5, 180.0F, 0.0F);
		}
		level.addFreshEntity(noctarch);
		citadels.markAwakened(citadel.key());
		level.sendParticles(ParticleTypes.DRAGON_BREATH, citadel.x() + 0.5, CITADEL_Y + 2, citadel.z() + 5.0, 160, 7.0, 2.0, 7.0, 0.04);
		level.playSound(null, new BlockPos(citadel.x(), CITADEL_Y, citadel.z()), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.6F, 0.55F);
		for (ServerPlayer player : List.copyOf(level.players())) {
			// The awakening message goes only to players within 80 blocks of the center.
			if (player.distanceToSqr(citadel.x() + 0.5, CITADEL_Y + 1, citadel.z() + 0.5) < 80.0 * 80.0) {
				player.displayClientMessage(Component.translatable("message.obsidiansurvival.noctarch.awakened"), false);
			}
		}
	}

	/**
	 * Writes the abyss terrain for one chunk. It does nothing outside the abyss or when the chunk
	 * is already recorded as processed. Each of the 256 columns is filled with blocks from y=28 to
	 * a noise-based top, and a rare column gets a spire on top.
	 */
	public static void generateChunk(ServerLevel level, ChunkPos chunk) {
		if (!level.dimension().equals(ABYSS)) {
			return;
		}
		AbyssChunkData data = AbyssChunkData.get(level.getServer());
		if (data.isProcessed(chunk)) {
			return;
		}
		// Loading the chunk first ensures setBlock has a loaded chunk to write into.
		level.getChunk(chunk.x, chunk.z);
		// The terrain seed is the world seed xored with a constant, which keeps terrain hashes
		// apart from structure hashes.
		long seed = level.getSeed() ^ 0x5A17B11D5EEDL;
		int minX = chunk.getMinBlockX();
		int minZ = chunk.getMinBlockZ();

		for (int lx = 0; lx < 16; lx++) {
			for (int lz = 0; lz < 16; lz++) {
				int x = minX + lx;
				int z = minZ + lz;

				// Two noise layers are combined: a broad one on a 24-block grid and a fine one on
				// a 9-block grid, each with values in [-1,1).
				double largeHeight = valueNoise(seed, x, z, 24);
				double detail = valueNoise(seed ^ 0xC0FFEE11L, x, z, 9);
				// Example: broad 0.5 and fine -0.25 give 4.5-1.0=3.5, which rounds to 4, so topY
				// is 31+3+4=38.
				int topY = Mth.clamp(BASE_Y + 3 + (int) Math.round(largeHeight * 9.0 + detail * 4.0), BASE_Y, BASE_Y + 20);

				// Every block from 28 to topY is overwritten. Blocks above topY are left as they
				// are.
				for (int y = 28; y <= topY; y++) {
					// Adding y*31 to the seed makes each layer hash differently at the same
					// column.
					long pick = mix(seed + y * 31L, x, z);
					level.setBlock(new BlockPos(x, y, z), abyssTerrainBlock(pick, topY - y, y == topY), Block.UPDATE_CLIENTS);
				}

				long spireRoll = mix(seed ^ 0xA8B19E37L, x, z);
				// About one column in 173 gets a spire. Its height is 4 plus a value 0..12 taken
				// from other bits, so 4 to 16 blocks.
				if (Math.floorMod(spireRoll, 173L) == 0L) {
					int spireHeight = 4 + (int) Math.floorMod(spireRoll >>> 13, 13L);
					for (int y = topY + 1; y <= topY + spireHeight; y++) {
						// Each spire block is hashed from the spire roll with shifted coordinates,
						// so the blocks vary up the column.
						long spirePick = mix(spireRoll ^ 0x51A7E5L, x + y, z - y);
						level.setBlock(new BlockPos(x, y, z), abyssSpireBlock(spirePick, y - topY), Block.UPDATE_CLIENTS);
					}
				}
			}
		}
		// The chunk is marked only after all columns are written, so an incomplete pass is not
		// recorded as done.
		data.markProcessed(chunk);
	}

	/**
	 * Maps a 0..99 roll to a block. The top layer uses its own weights (10% crying obsidian, 14%
	 * obsidian, 18% blackstone and so on), and lower layers use another set. The bedrock test
	 * comes first and applies only at depth greater than 18.
	 */
	private static BlockState abyssTerrainBlock(long pick, int depth, boolean top) {
		int roll = (int) Math.floorMod(pick, 100L);
		if (depth > 18 && roll < 6) {
			return Blocks.BEDROCK.defaultBlockState();
		}
		if (top) {
			if (roll < 10) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
			if (roll < 24) return Blocks.OBSIDIAN.defaultBlockState();
			if (roll < 42) return Blocks.BLACKSTONE.defaultBlockState();
			if (roll < 56) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			if (roll < 66) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			if (roll < 78) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
			if (roll < 89) return Blocks.DEEPSLATE_TILES.defaultBlockState();
			if (roll < 96) return Blocks.POLISHED_BASALT.defaultBlockState();
			return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
		}
		if (roll < 5) return Blocks.BEDROCK.defaultBlockState();
		if (roll < 14) return Blocks.CRYING_OBSIDIAN.defaultBlockState();
		if (roll < 32) return Blocks.OBSIDIAN.defaultBlockState();
		if (roll < 51) return Blocks.BLACKSTONE.defaultBlockState();
		if (roll < 63) return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
		if (roll < 74) return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
		if (roll < 84) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
		if (roll < 93) return Blocks.DEEPSLATE_TILES.defaultBlockState();
		return Blocks.POLISHED_BASALT.defaultBlockState();
	}

	private static BlockState abyssSpireBlock(long pick, int relativeY) {
		// Adding relativeY*17 before the mod 9 shifts the roll with height. Values 7 and 8 fall to
		// the default case, blackstone.
		int roll = (int) Math.floorMod(pick + relativeY * 17L, 9L);
		return switch (roll) {
			case 0 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
			case 1 -> Blocks.OBSIDIAN.defaultBlockState();
			case 2, 3 -> Blocks.POLISHED_BASALT.defaultBlockState();
			case 4 -> Blocks.DEEPSLATE_TILES.defaultBlockState();
			case 5 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			case 6 -> Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
			default -> Blocks.BLACKSTONE.defaultBlockState();
		};
	}

	/**
	 * Lists the blocks that count as ground for the surface searches. Every block that
	 * abyssTerrainBlock and abyssSpireBlock can return is in the list. Anything else, such as
	 * glass, lanterns, chains, beds or chests, is passed over by the searches.
	 */
	private static boolean isAbyssGroundBlock(BlockState state) {
		return state.is(Blocks.OBSIDIAN)
				|| state.is(Blocks.CRYING_OBSIDIAN)
				|| state.is(Blocks.BEDROCK)
				|| state.is(Blocks.BLACKSTONE)
				|| state.is(Blocks.POLISHED_BLACKSTONE)
				|| state.is(Blocks.POLISHED_BLACKSTONE_BRICKS)
				|| state.is(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS)
				|| state.is(Blocks.CHISELED_POLISHED_BLACKSTONE)
				|| state.is(Blocks.DEEPSLATE_BRICKS)
				|| state.is(Blocks.CRACKED_DEEPSLATE_BRICKS)
				|| state.is(Blocks.DEEPSLATE_TILES)
				|| state.is(Blocks.POLISHED_BASALT);
	}

	/**
	 * Fills the column at (x,z) from just above the first ground block below topY-1 up to topY-1,
	 * choosing a hashed material for each height. If the block directly under topY is already
	 * ground, nothing is placed. Example: topY 45 with ground at 36 fills 37..44.
	 */
	private static void buildSupportToGround(ServerLevel level, int x, int z, int topY) {
		int bottomY = findSurfaceBelow(level, x, z, topY - 1) + 1;
		for (int y = bottomY; y < topY; y++) {
			BlockState support = switch (Math.floorMod(x * 13 + z * 7 + y * 5, 7)) {
				case 0 -> Blocks.CRYING_OBSIDIAN.defaultBlockState();
				case 1 -> Blocks.OBSIDIAN.defaultBlockState();
				case 2 -> Blocks.POLISHED_BASALT.defaultBlockState();
				case 3, 4 -> Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
				case 5 -> Blocks.DEEPSLATE_BRICKS.defaultBlockState();
				default -> Blocks.BLACKSTONE.defaultBlockState();
			};
			level.setBlock(new BlockPos(x, y, z), support, Block.UPDATE_CLIENTS);
			// On columns where x+z is even, at heights divisible by 5 that are more than 3 below
			// the top, small brick ledges are added on the +x and +z sides, but only into air.
			if (((x + z) & 1) == 0 && y % 5 == 0 && y + 3 < topY) {
				if (level.getBlockState(new BlockPos(x + 1, y, z)).isAir()) {
					level.setBlock(new BlockPos(x + 1, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
				if (level.getBlockState(new BlockPos(x, y, z + 1)).isAir()) {
					level.setBlock(new BlockPos(x, y, z + 1), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
			}
		}
	}

	/**
	 * Returns the highest ground block at or below fromY, stopping at 28. When none is found, it
	 * returns 28, so a support fill then starts at 29.
	 */
	private static int findSurfaceBelow(ServerLevel level, int x, int z, int fromY) {
		for (int y = fromY; y >= 28; y--) {
			if (isAbyssGroundBlock(level.getBlockState(new BlockPos(x, y, z)))) {
				return y;
			}
		}
		return 28;
	}

	/**
	 * Scans down from y=80 to 0 for the first ground block. Structure blocks in the list also
	 * count, so the search finds building tops where they stand.
	 */
	private static int findSurface(ServerLevel level, int x, int z) {
		for (int y = 80; y >= 0; y--) {
			if (isAbyssGroundBlock(level.getBlockState(new BlockPos(x, y, z)))) {
				return y;
			}
		}
		return BASE_Y;
	}

	/**
	 * Returns true within 34 blocks of any candidate village center in the surrounding 3 by 3
	 * regions, whether that village has been built or not.
	 */
	private static boolean isNearAbyssVillage(ServerLevel level, int x, int z) {
		int regionX = Math.floorDiv(x, VILLAGE_REGION_SIZE);
		int regionZ = Math.floorDiv(z, VILLAGE_REGION_SIZE);
		for (int rx = regionX - 1; rx <= regionX + 1; rx++) {
			for (int rz = regionZ - 1; rz <= regionZ + 1; rz++) {
				Village village = villageFor(level, rx, rz);
				int dx = x - village.x();
				int dz = z - village.z();
				// The math stays in int. Differences here are at most a few hundred blocks, so the
				// squares fit.
				if (dx * dx + dz * dz <= 34 * 34) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tries to spawn one roaming mob near a player. It gives up when four or more are already
	 * alive within 52 blocks, and otherwise continues with a 55% chance.
	 */
	private static void trySpawnNocteran(ServerLevel level, ServerPlayer player) {
		if (level.getEntitiesOfClass(Nocteran.class, player.getBoundingBox().inflate(52.0), Nocteran::isAlive).size() >= 4) {
			return;
		}
		if (level.getRandom().nextFloat() > 0.55F) {
			return;
		}
		for (int attempt = 0; attempt < 16; attempt++) {
			double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
			// Candidate spots lie 18 to 40 blocks from the player in a random direction.
			double distance = 18.0 + level.getRandom().nextDouble() * 22.0;
			int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
			int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
			// The chunk is generated first, so the surface search sees abyss terrain and not an
			// empty column.
			generateChunk(level, new ChunkPos(x >> 4, z >> 4));
			int y = findSurface(level, x, z) + 1;
			BlockPos pos = new BlockPos(x, y, z);
			// A spot is rejected near a village, or unless the three blocks above the ground are
			// air, so the mob has standing room.
			if (isNearAbyssVillage(level, x, z) || !level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir() || !level.getBlockState(pos.above(2)).isAir()) {
				continue;
			}
			Nocteran nocteran = VanillaPlusPlusMod.NOCTERAN_ENTITY.get().create(level);
			if (nocteran == null) {
				return;
			}
			nocteran.moveTo(x + 0.5, y, z + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
			nocteran.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
			if (level.noCollision(nocteran)) {
				level.addFreshEntity(nocteran);
			}
			// The method returns after the first spot that passes the checks, whether or not the
			// collision test lets the mob in, so at most one spawn is tried per call.
			return;
		}
	}

	/**
	 * Smooth value noise. Hashed values sit at grid corners `scale` apart, and the four corners
	 * around (x,z) are blended with smoothstep weights, so the result stays within the range of
	 * those corners.
	 */
	private static double valueNoise(long seed, int x, int z, int scale) {
		int cx = Math.floorDiv(x, scale);
		int cz = Math.floorDiv(z, scale);
		// floorMod keeps the fraction in [0,1) for negatives too: x=-1 with scale 24 gives cell -1
		// and fraction 23/24.
		double fx = (double) Math.floorMod(x, scale) / scale;
		double fz = (double) Math.floorMod(z, scale) / scale;
		// This is the smoothstep curve 3t²-2t³. For x=30 and scale 24 the fraction is 0.25, which
		// gives a weight of 0.0625*2.5=0.15625.
		double ux = fx * fx * (3.0 - 2.0 * fx);
		double uz = fz * fz * (3.0 - 2.0 * fz);
		double n00 = unit(mix(seed, cx, cz));
		double n10 = unit(mix(seed, cx + 1, cz));
		double n01 = unit(mix(seed, cx, cz + 1));
		double n11 = unit(mix(seed, cx + 1, cz + 1));
		// The blend runs along x on both rows, then between the rows along z.
		double nx0 = n00 + (n10 - n00) * ux;
		double nx1 = n01 + (n11 - n01) * ux;
		return nx0 + (nx1 - nx0) * uz;
	}

	private static double unit(long value) {
		// The top 53 bits are scaled to [0,1) and then mapped to [-1,1), so 0 gives -1 and a value
		// with all bits set gives just under 1.
		return ((value >>> 11) * 0x1.0p-53 * 2.0) - 1.0;
	}

	/**
	 * Hashes a seed and two coordinates into 64 well-mixed bits. The coordinates are multiplied by
	 * large constants as longs and xored into the seed, then three xor-shift-multiply rounds
	 * spread every input bit across the result. The same inputs always give the same output.
	 */
	private static long mix(long seed, int x, int z) {
		long h = seed ^ (x * 341873128712L) ^ (z * 132897987541L);
		h ^= h >>> 33;
		h *= -49064778989728563L;
		h ^= h >>> 33;
		h *= -4265267296055464877L;
		h ^= h >>> 33;
		return h;
	}
}
