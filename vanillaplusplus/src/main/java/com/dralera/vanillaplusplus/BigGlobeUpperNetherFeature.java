/*
 * Generates Nether terrain for one chunk at a time in the band from y 128 up to at most y 250,
 * then builds a blackstone citadel over it when the chunk lies near a citadel site. place samples
 * a per-column profile (surface height, pillar top, floating-island span, climate) from seeded
 * hash noise, fills each column from the bottom up only where blocks are air, and decorates the
 * top exposed block. Each 704-block cell holds one hashed citadel site, so every chunk can work
 * out the same site on its own, and the structure is assembled slice by slice across chunks. All
 * randomness comes from the world seed and block coordinates rather than a shared random source,
 * so the result does not depend on the order chunks are generated in.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Fills the empty band above y 128 with noise-based Nether terrain, pillars,
 * floating islands and, near rare cell centers, a blackstone citadel.
 */
public final class BigGlobeUpperNetherFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * Lowest y the feature touches; place also checks the block at this height in the chunk corner
     * to decide whether to run.
     */
    private static final int BOTTOM_Y = 128;
    /**
     * Every column is solid up to this height whatever the noise says, and isDeepCavern rejects
     * everything up to two above it, so the floor is unbroken.
     */
    private static final int SAFE_CRUST_TOP = 146;
    /**
     * Clamp bounds for the sampled surface height; before clamping, the raw formula in
     * sampleColumn can range from about 143 to 235.
     */
    private static final int MIN_SURFACE_Y = 160;
    private static final int MAX_SURFACE_Y = 226;
    /**
     * Highest y at which cavern air is turned into lava; with the cavern cutoff this gives lava
     * pools from y 149 to 155.
     */
    private static final int LAVA_LEVEL = 155;
    /**
     * Upper cap for terrain, pillars and islands; place lowers it to two below the chunk's build
     * height when that is smaller.
     */
    private static final int MAX_Y = 250;

    /**
     * Side of the square grid cell that holds exactly one citadel site; each site sits 176 to 527
     * blocks into its cell, so any two sites are at least 353 blocks apart along at least one
     * axis.
     */
    private static final int CITADEL_CELL_SIZE = 704;
    /**
     * Chebyshev reach of the citadel including its entrance corridors; findCitadel adds 12 to this
     * when deciding whether a chunk needs a slice.
     */
    private static final int CITADEL_RADIUS = 72;
    /**
     * Y of the citadel floor; the foundation fills up to it and every interior height is an offset
     * from it.
     */
    private static final int CITADEL_FLOOR_Y = 184;

    /**
     * Salts XORed into the seed so that each noise field and hash grid draws from its own stream;
     * TERRAIN_SALT goes onto the world seed once in place, and the others are applied on top of
     * that.
     */
    private static final long TERRAIN_SALT = 0x424947474c4f4245L;
    private static final long DETAIL_SALT = 0x4c4152474553434cL;
    private static final long CAVE_SALT = 0x43415645524e5351L;
    private static final long PILLAR_SALT = 0x50494c4c41525331L;
    private static final long ISLAND_SALT = 0x49534c414e445331L;
    private static final long CLIMATE_SALT = 0x434c494d41544531L;
    private static final long CITADEL_SALT = 0x534154414e434954L;

    public BigGlobeUpperNetherFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    /**
     * Handles one chunk per call and returns true if any block changed; the origin is snapped to
     * the chunk's minimum corner, so all 16 by 16 columns are covered whatever offset the
     * placement supplied.
     */
    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        // Clearing the low four bits rounds down to the chunk corner; for negative x, −5 becomes
        // −16, which matches chunk index −1 from the shift on the next line.
        int startX = context.origin().getX() & ~0xf;
        int startZ = context.origin().getZ() & ~0xf;
        ChunkAccess chunk = level.getChunk(startX >> 4, startZ >> 4);
        // Leaves two rows of headroom under the build limit; with a build height of 256 the cap
        // stays at 250, and a build height of 130 or less makes the feature do nothing.
        int maxY = Math.min(MAX_Y, chunk.getMaxBuildHeight() - 2);
        if (maxY <= BOTTOM_Y) return false;
        // Row 128 is always filled on a run, because everything at or below y 146 counts as solid.
        // After one pass this corner block is no longer air, so a repeat call on the same chunk
        // stops here, and so does a chunk whose corner is already occupied.
        if (!chunk.getBlockState(new BlockPos(startX, BOTTOM_Y, startZ)).isAir()) return false;
        // nearestCitadelCenter applies the same salt, so its lookups match the sites used here.
        long seed = level.getSeed() ^ TERRAIN_SALT;
        boolean changed = false;
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                changed |= generateTerrainColumn(chunk, seed, startX + x, startZ + z, maxY);
            }
        }
        // Terrain goes in first and the citadel after it, because citadel writes replace whatever
        // is present while terrain only fills air; in the opposite order, terrain would refill the
        // interior the citadel clears. The site is tested from the chunk's centre column.
        CitadelSite citadel = findCitadel(seed, startX + 8, startZ + 8);
        if (citadel != null) {
            changed |= generateCitadelSlice(level, chunk, seed, startX, startZ, maxY, citadel);
        }
        return changed;
    }

    /**
     * Fills one column from y 128 upward, adds lava to low caverns, then decorates the top,
     * returning whether anything was written.
     */
    private static boolean generateTerrainColumn(ChunkAccess chunk, long seed, int x, int z, int maxY) {
        TerrainColumn column = sampleColumn(seed, x, z);
        // The loop ceiling is the highest of surface plus 18, the pillar top and the island top,
        // capped at maxY; 18 clears the most that the two cap noises in isSolid can lift terrain
        // above the surface, which is 11 plus 4.5.
        int upperLimit = Math.min(maxY, Math.max(column.surfaceY() + 18,
                Math.max(column.pillarTop(), column.islandTop())));
        int highestTerrain = -1;
        boolean changed = false;
        // Only positions that are currently air receive terrain or lava, so blocks already in the
        // band are kept.
        for (int y = BOTTOM_Y; y <= upperLimit; y++) {
            boolean solid = isSolid(seed, column, x, y, z);
            if (!solid) {
                // isDeepCavern rejects y 148 and below, so although this test allows from 147,
                // lava actually lands only from 149 to 155.
                if (y <= LAVA_LEVEL && y > SAFE_CRUST_TOP && isDeepCavern(seed, x, y, z)) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (chunk.getBlockState(pos).isAir()) {
                        chunk.setBlockState(pos, Blocks.LAVA.defaultBlockState(), false);
                        changed = true;
                    }
                }
                continue;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (chunk.getBlockState(pos).isAir()) {
                // A block is exposed when the cell above fails the same solidity rule or when it
                // is the last row processed; exposed blocks get surface materials in terrainBlock.
                boolean exposed = y == upperLimit || !isSolid(seed, column, x, y + 1, z);
                chunk.setBlockState(pos, terrainBlock(column, seed, x, y, z, exposed), false);
                // highestTerrain tracks the top exposed block placed in this pass, where a plant
                // or fire may go; it stays −1 if no exposed block was newly placed.
                if (exposed) highestTerrain = Math.max(highestTerrain, y);
                changed = true;
            }
        }
        // The decoration goes one row above highestTerrain, so that row must still be within maxY.
        if (highestTerrain >= 0 && highestTerrain + 1 <= maxY) {
            changed |= decorateSurface(chunk, column, seed, x, highestTerrain, z);
        }
        return changed;
    }

    /**
     * Computes everything that depends only on x and z, so isSolid can be evaluated for each y
     * without sampling again. Surface = round(180 + 27·continent + 28·ridge − 10·max(0, erosion)),
     * clamped to 160..226. Example: continent 0, ridge noise ±0.5 giving 0.5^3.2 ≈ 0.109, and
     * erosion 0.5 give 180 + 3.05 − 5 = 178.05, so the surface is 178.
     */
    private static TerrainColumn sampleColumn(long seed, int x, int z) {
        // The three octaves weigh 0.5, 0.3 and 0.2, which sum to one, so continent stays within
        // about −1 to 1 like a single valueNoise.
        double continent = valueNoise(seed, x, z, 512) * 0.50
                + valueNoise(seed ^ DETAIL_SALT, x, z, 224) * 0.30
                + valueNoise(seed ^ 0x9882a48e8aa68698L, x, z, 88) * 0.20;
        double ridgeNoise = valueNoise(seed ^ PILLAR_SALT, x, z, 310);
        // Ridge peaks at 1 where the noise crosses zero and drops sharply under the 3.2 power, so
        // it gives narrow crests rather than broad hills.
        double ridge = Math.pow(1.0 - Math.abs(ridgeNoise), 3.2);
        double erosion = valueNoise(seed ^ 0x3105491d154d0d30L, x, z, 138);
        // Only positive erosion lowers the surface, by up to 10 blocks; negative erosion has no
        // effect.
        int surface = (int) Math.round(180 + continent * 27.0 + ridge * 28.0
                - Math.max(0.0, erosion) * 10.0);
        surface = Mth.clamp(surface, MIN_SURFACE_Y, MAX_SURFACE_Y);
        PillarSample pillar = samplePillar(seed ^ PILLAR_SALT, x, z, surface);
        IslandSample island = sampleIsland(seed ^ ISLAND_SALT, x, z);
        // Climate adds a weaker, finer field to a broad one, for a range of about −1.22 to 1.22;
        // above 0.38 counts as the crimson side and below −0.36 as the basalt side.
        double climate = valueNoise(seed ^ CLIMATE_SALT, x, z, 260)
                + valueNoise(seed ^ 0x8698929a82a88a62L, x, z, 71) * 0.22;
        return new TerrainColumn(surface, pillar.topY(), island.bottomY(),
                island.topY(), island.horizontalStrength(), climate);
    }

    /**
     * A block is solid if it belongs to any of three shapes: noisy surface terrain with caverns
     * carved out, a pillar, or a floating-island lens.
     */
    private static boolean isSolid(long seed, TerrainColumn column, int x, int y, int z) {
        if (y <= SAFE_CRUST_TOP) return true;
        // cap is the depth below the surface, shifted by two 3D noises worth up to ±15.5 blocks,
        // which lets overhangs and ledges form near the surface.
        double cap = (column.surfaceY() - y)
                + (valueNoise3D(seed ^ DETAIL_SALT, x, y, z, 74, 42) * 11.0
                + valueNoise3D(seed ^ 0x9882a48e8aa68698L, x, y, z, 31, 25) * 4.5);
        boolean terrain = cap > 0.0;
        // Caverns are carved only more than five blocks below the surface, so the top layers stay
        // intact.
        if (terrain && y < column.surfaceY() - 5 && isDeepCavern(seed, x, y, z)) terrain = false;
        // pillarTop is never below surfaceY, since it is the surface plus a non-negative height,
        // so this also holds from surfaceY − 4 to surfaceY in every column and fills those rows
        // even where the cap noise dips.
        boolean pillar = y <= column.pillarTop() && y > column.surfaceY() - 5;
        // When no island covers the column, the bottom is Integer.MAX_VALUE and the top
        // Integer.MIN_VALUE, so this test fails for every y.
        boolean floatingIsland = y >= column.islandBottom() && y <= column.islandTop();
        if (floatingIsland) {
            double center = (column.islandBottom() + column.islandTop()) * 0.5;
            double half = Math.max(1.0, (column.islandTop() - column.islandBottom()) * 0.5);
            double radial = Math.abs(y - center) / half;
            // Shapes a lens: the allowed normalized distance from the vertical centre shrinks by
            // 0.72·(1 − strength) toward the rim. At strength 0.5, only rows with radial below
            // 0.64 stay solid; at strength 1, the whole span except its two end rows is solid.
            floatingIsland = radial + (1.0 - column.islandStrength()) * 0.72 < 1.0;
        }
        return terrain || pillar || floatingIsland;
    }

    /**
     * A block is cave air inside a thin shell where the tunnel noise is near zero (|value| <
     * 0.105), which gives winding tunnels, or where a coarser chamber noise exceeds 0.66, which
     * gives large pockets. Nothing at or below y 148 is ever a cavern, which protects the crust.
     */
    private static boolean isDeepCavern(long seed, int x, int y, int z) {
        if (y <= SAFE_CRUST_TOP + 2) return false;
        double tunnel = valueNoise3D(seed ^ CAVE_SALT, x, y, z, 58, 36) * 0.72
                + valueNoise3D(seed ^ 0x8682ac8aa49ca6a2L, x, y, z, 27, 22) * 0.28;
        double chamber = valueNoise3D(seed ^ 0x0d05591549394d44L, x, y, z, 104, 55);
        return Math.abs(tunnel) < 0.105 || chamber > 0.66;
    }

    /**
     * Finds the strongest pillar covering this column among the 3 by 3 block of 132-wide cells
     * around it. A cell has a pillar unless its hash is a multiple of four; the centre sits 24 to
     * 107 blocks into the cell and the radius is 11 to 21. Height is strength^1.45 times a
     * per-pillar value from 30 to 49; halfway out, strength 0.5 gives 0.366, so a 40-block pillar
     * adds 15 there.
     */
    private static PillarSample samplePillar(long seed, int x, int z, int surface) {
        int cell = 132;
        int cx = Math.floorDiv(x, cell), cz = Math.floorDiv(z, cell);
        double best = 0.0; int bestHeight = 0;
        for (int ax = -1; ax <= 1; ax++) for (int az = -1; az <= 1; az++) {
            int kx = cx + ax, kz = cz + az;
            long h = mix(seed, kx, kz);
            if (Math.floorMod(h, 4L) == 0L) continue;
            int px = kx * cell + 24 + (int) Math.floorMod(h >>> 9, 84L);
            int pz = kz * cell + 24 + (int) Math.floorMod(h >>> 27, 84L);
            double radius = 11.0 + Math.floorMod(h >>> 45, 11L);
            double dist = Math.hypot(x - px, z - pz);
            if (dist >= radius) continue;
            double strength = 1.0 - dist / radius;
            if (strength > best) {
                best = strength;
                bestHeight = (int) Math.round(Math.pow(strength, 1.45)
                        * (30 + Math.floorMod(h >>> 52, 20L)));
            }
        }
        // Returns an absolute top y; with no pillar in range this equals the surface.
        return new PillarSample(Math.min(MAX_Y, surface + bestHeight));
    }

    /**
     * Works like samplePillar but with 176-wide cells, one cell in three holding an island, radii
     * of 23 to 39, and a dome strength sqrt(1 − d²) that is 1 at the centre and 0 at the rim. The
     * vertical centre is 214 to 228 and the half-thickness is round(10·strength), at least 2, so
     * at the middle of an island centred at 221 it spans 211 to 231. With no island in range, the
     * MAX_VALUE and MIN_VALUE sentinels come back with strength 0.
     */
    private static IslandSample sampleIsland(long seed, int x, int z) {
        int cell = 176;
        int cx = Math.floorDiv(x, cell), cz = Math.floorDiv(z, cell);
        double best = 0.0; int bottom = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
        for (int ax = -1; ax <= 1; ax++) for (int az = -1; az <= 1; az++) {
            int kx = cx + ax, kz = cz + az;
            long h = mix(seed, kx, kz);
            if (Math.floorMod(h, 3L) != 0L) continue;
            int px = kx * cell + 34 + (int) Math.floorMod(h >>> 8, 108L);
            int pz = kz * cell + 34 + (int) Math.floorMod(h >>> 27, 108L);
            double radius = 23.0 + Math.floorMod(h >>> 45, 17L);
            double dist = Math.hypot(x - px, z - pz) / radius;
            if (dist >= 1.0) continue;
            double strength = Math.sqrt(1.0 - dist * dist);
            if (strength > best) {
                best = strength;
                int center = 221 + (int) Math.floorMod(h >>> 54, 15L) - 7;
                int half = Math.max(2, (int) Math.round(strength * 10.0));
                bottom = center - half; top = Math.min(MAX_Y, center + half);
            }
        }
        return new IslandSample(bottom, top, best);
    }

    /**
     * Picks a material from a per-block hash mark in 0 to 99, so each threshold is a percentage.
     * Exposed blocks on mountains (more than two above the surface) or in cold climate get the
     * basalt palette, warm climate gets crimson nylium and wart, and the rest get a blackstone and
     * soul soil mix. Hidden blocks are mostly netherrack, and ores appear only above the crust.
     */
    private static BlockState terrainBlock(TerrainColumn column, long seed, int x, int y, int z, boolean exposed) {
        // Adding y·31 to the seed makes blocks at the same x and z but different heights roll
        // independently.
        int mark = (int) Math.floorMod(mix(seed + y * 31L, x, z), 100L);
        boolean mountain = y > column.surfaceY() + 2;
        if (exposed) {
            if (mountain || column.climate() < -0.36) {
                return mark < 44 ? Blocks.BASALT.defaultBlockState()
                        : mark < 77 ? Blocks.BLACKSTONE.defaultBlockState()
                        : mark < 91 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                        : Blocks.POLISHED_BASALT.defaultBlockState();
            }
            if (column.climate() > 0.38) {
                return mark < 66 ? Blocks.CRIMSON_NYLIUM.defaultBlockState()
                        : mark < 84 ? Blocks.NETHER_WART_BLOCK.defaultBlockState()
                        : Blocks.NETHERRACK.defaultBlockState();
            }
            return mark < 38 ? Blocks.BLACKSTONE.defaultBlockState()
                    : mark < 61 ? Blocks.SOUL_SOIL.defaultBlockState()
                    : mark < 78 ? Blocks.BASALT.defaultBlockState()
                    : mark < 88 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                    : Blocks.NETHERRACK.defaultBlockState();
        }
        if (y <= SAFE_CRUST_TOP) {
            if (mark < 4) return Blocks.MAGMA_BLOCK.defaultBlockState();
            if (mark < 15) return Blocks.BASALT.defaultBlockState();
            if (mark < 28) return Blocks.BLACKSTONE.defaultBlockState();
            return Blocks.NETHERRACK.defaultBlockState();
        }
        // Above the crust: 3% quartz ore, 2% gold ore, 14% blackstone, 12% basalt, 4% magma and
        // 65% netherrack.
        if (mark < 3) return Blocks.NETHER_QUARTZ_ORE.defaultBlockState();
        if (mark < 5) return Blocks.NETHER_GOLD_ORE.defaultBlockState();
        if (mark < 19) return Blocks.BLACKSTONE.defaultBlockState();
        if (mark < 31) return Blocks.BASALT.defaultBlockState();
        if (mark < 35) return Blocks.MAGMA_BLOCK.defaultBlockState();
        return Blocks.NETHERRACK.defaultBlockState();
    }

    /**
     * Places at most one decoration, only when the cell above the top block is air. One hash in 0
     * to 210 serves every case: warm columns get crimson roots for 0 to 8 (about 4%), cold columns
     * get soul fire over soul soil for 0 only, and any other column gets plain fire for 0 to 2.
     * The soul fire case also replaces the surface block with soul soil as its base.
     */
    private static boolean decorateSurface(ChunkAccess chunk, TerrainColumn column, long seed, int x, int y, int z) {
        BlockPos above = new BlockPos(x, y + 1, z);
        if (!chunk.getBlockState(above).isAir()) return false;
        int plant = (int) Math.floorMod(mix(seed ^ 0xdec02a7eL, x, z), 211L);
        if (column.climate() > 0.38 && plant < 9) {
            chunk.setBlockState(above, Blocks.CRIMSON_ROOTS.defaultBlockState(), false);
            return true;
        }
        if (column.climate() < -0.36 && plant == 0) {
            chunk.setBlockState(new BlockPos(x, y, z), Blocks.SOUL_SOIL.defaultBlockState(), false);
            chunk.setBlockState(above, Blocks.SOUL_FIRE.defaultBlockState(), false);
            return true;
        }
        if (plant < 3) {
            chunk.setBlockState(above, Blocks.FIRE.defaultBlockState(), false);
            return true;
        }
        return false;
    }

    /**
     * Returns the nearest site only when the chunk centre is within 84 blocks of it by Chebyshev
     * distance. A chunk reaches at most 8 blocks past its centre, so any chunk containing a column
     * within radius 72 has its centre within 80 and is caught.
     */
    private static CitadelSite findCitadel(long baseSeed, int centerX, int centerZ) {
        CitadelSite site = nearestCitadelSite(baseSeed, centerX, centerZ);
        return Math.max(Math.abs(centerX - site.x()), Math.abs(centerZ - site.z())) <= CITADEL_RADIUS + 12
                ? site : null;
    }

    /**
     * Takes the raw world seed and applies TERRAIN_SALT itself to match place, then reports the
     * block just above the floor at the site centre.
     */
    public static BlockPos nearestCitadelCenter(long worldSeed, int x, int z) {
        CitadelSite site = nearestCitadelSite(worldSeed ^ TERRAIN_SALT, x, z);
        return new BlockPos(site.x(), CITADEL_FLOOR_Y + 1, site.z());
    }

    /**
     * Each 704-wide cell holds one site placed 176 to 527 blocks into it, and the site nearest by
     * straight-line distance among the 3 by 3 cells around the query is returned. All nine
     * candidates are examined and the first always beats Double.MAX_VALUE, so the result is never
     * null.
     */
    private static CitadelSite nearestCitadelSite(long seed, int x, int z) {
        int cx = Math.floorDiv(x, CITADEL_CELL_SIZE), cz = Math.floorDiv(z, CITADEL_CELL_SIZE);
        CitadelSite nearest = null;
        double bestDistance = Double.MAX_VALUE;
        for (int ax = -1; ax <= 1; ax++) for (int az = -1; az <= 1; az++) {
            int kx = cx + ax, kz = cz + az;
            long h = mix(seed ^ CITADEL_SALT, kx, kz);
            int centerX = kx * CITADEL_CELL_SIZE + 176 + (int) Math.floorMod(h >>> 8, 352L);
            int centerZ = kz * CITADEL_CELL_SIZE + 176 + (int) Math.floorMod(h >>> 31, 352L);
            double distance = Math.hypot(x - centerX, z - centerZ);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = new CitadelSite(centerX, centerZ);
            }
        }
        return nearest;
    }

    /**
     * Writes this chunk's part of the citadel column by column, using offsets dx and dz from the
     * site and their Chebyshev radius. Layers are applied in a fixed order where later writes win:
     * foundation and floor, moat, corridor, outer wall, towers, interior walls and ceilings, then
     * furnishings. Every write goes through set and replaces terrain.
     */
    private static boolean generateCitadelSlice(WorldGenLevel level, ChunkAccess chunk, long seed,
                                               int startX, int startZ, int maxY, CitadelSite site) {
        boolean changed = false;
        for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
            int worldX = startX + x, worldZ = startZ + z;
            int dx = worldX - site.x(), dz = worldZ - site.z();
            int distanceX = Math.abs(dx), distanceZ = Math.abs(dz);
            int radius = Math.max(distanceX, distanceZ);
            // Four 11-wide corridors run along the axes from 48 blocks out; the next lines cut
            // them off at CITADEL_RADIUS, so they cross the moat and end at radius 72.
            boolean entranceCorridor = (distanceX <= 5 && distanceZ >= 48)
                    || (distanceZ <= 5 && distanceX >= 48);
            boolean foundation = radius <= 56;
            boolean corridor = entranceCorridor && radius <= CITADEL_RADIUS;
            boolean moat = radius >= 60 && radius <= 64;
            if (!foundation && !corridor && !moat) continue;
            if (foundation) {
                // The foundation is a solid 113 by 113 slab from y 154 to the floor. Forty rows
                // above it are then cleared of terrain (capped at maxY), and the top slab row is
                // replaced by the patterned floor.
                for (int y = 154; y <= CITADEL_FLOOR_Y; y++) {
                    set(chunk, worldX, y, worldZ, foundationBlock(seed, worldX, y, worldZ));
                    changed = true;
                }
                for (int y = CITADEL_FLOOR_Y + 1; y <= Math.min(maxY, CITADEL_FLOOR_Y + 40); y++) {
                    set(chunk, worldX, y, worldZ, Blocks.AIR.defaultBlockState());
                }
                set(chunk, worldX, CITADEL_FLOOR_Y, worldZ, floorBlock(seed, dx, dz));
            }
            if (moat) {
                // The moat ring at radius 60 to 64 is three blocks deep in lava, with five rows of
                // air above.
                for (int y = CITADEL_FLOOR_Y - 2; y <= CITADEL_FLOOR_Y; y++) {
                    set(chunk, worldX, y, worldZ, Blocks.LAVA.defaultBlockState());
                }
                for (int y = CITADEL_FLOOR_Y + 1; y <= CITADEL_FLOOR_Y + 5; y++) {
                    set(chunk, worldX, y, worldZ, Blocks.AIR.defaultBlockState());
                }
                changed = true;
            }
            // The corridor is written after the moat, so its floor replaces the moat's top lava
            // where they cross and forms a bridge; beyond radius 56 the corridor is a single floor
            // row with no foundation under it.
            if (corridor) {
                set(chunk, worldX, CITADEL_FLOOR_Y, worldZ, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                for (int y = CITADEL_FLOOR_Y + 1; y <= CITADEL_FLOOR_Y + 8; y++) {
                    set(chunk, worldX, y, worldZ, Blocks.AIR.defaultBlockState());
                }
                changed = true;
            }
            // The outer wall fills radius 51 to 56 and is 24 blocks high, leaving gaps where a
            // corridor passes through.
            boolean exteriorWall = foundation && radius >= 51;
            boolean gate = corridor && radius >= 51;
            if (exteriorWall && !gate) {
                int top = CITADEL_FLOOR_Y + 24;
                for (int y = CITADEL_FLOOR_Y + 1; y <= top; y++) {
                    set(chunk, worldX, y, worldZ, wallBlock(seed, worldX, y, worldZ));
                }
                // Every fourth diagonal along the wall top carries soul fire on soul sand.
                if (((dx + dz) & 3) == 0) {
                    set(chunk, worldX, top + 1, worldZ, Blocks.SOUL_SAND.defaultBlockState());
                    set(chunk, worldX, top + 2, worldZ, Blocks.SOUL_FIRE.defaultBlockState());
                }
                changed = true;
            }
            // Four round corner towers sit at (±47, ±47): columns 7.2 to 10 blocks from a tower
            // centre form a ring 38 blocks high, and columns inside 7.2 get a single brick row at
            // floor plus 32 as a roof. This also runs for moat and corridor columns, not only
            // foundation ones.
            for (int towerX : new int[] { -47, 47 }) for (int towerZ : new int[] { -47, 47 }) {
                double towerDistance = Math.hypot(dx - towerX, dz - towerZ);
                if (towerDistance < 7.2) {
                    set(chunk, worldX, CITADEL_FLOOR_Y + 32, worldZ, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                } else if (towerDistance <= 10.0) {
                    for (int y = CITADEL_FLOOR_Y + 1; y <= CITADEL_FLOOR_Y + 38; y++) {
                        set(chunk, worldX, y, worldZ, wallBlock(seed ^ CITADEL_SALT, worldX, y, worldZ));
                    }
                    changed = true;
                }
            }
            if (foundation) {
                // mainCross marks the two 11-wide halls along the axes; several features below
                // keep out of them.
                boolean mainCross = distanceX <= 5 || distanceZ <= 5;
                // Quadrant walls, 12 high, stand 23 to 25 blocks out and run from the halls to
                // radius 47, dividing each quarter into rooms.
                boolean quadrantWall = (distanceX >= 23 && distanceX <= 25 && distanceZ > 6 && distanceZ < 48)
                        || (distanceZ >= 23 && distanceZ <= 25 && distanceX > 6 && distanceX < 48);
                // Doorways open near the halls, and 4 blocks out of every 17 along each wall are
                // also left open where (dx + dz) mod 17 is 0 to 3.
                boolean quadrantDoor = (distanceX <= 27 && distanceZ <= 3)
                        || (distanceZ <= 27 && distanceX <= 3)
                        || Math.floorMod(dx + dz, 17) <= 3;
                if (quadrantWall && !quadrantDoor) {
                    for (int y = CITADEL_FLOOR_Y + 1; y <= CITADEL_FLOOR_Y + 12; y++) {
                        set(chunk, worldX, y, worldZ, wallBlock(seed, worldX, y, worldZ));
                    }
                    changed = true;
                }
                // The sanctum is the central 35 by 35 square; its wall is the outer three rings
                // (15 to 17), 19 blocks high, with a 9-wide doorway on each side.
                boolean sanctum = distanceX <= 17 && distanceZ <= 17;
                boolean sanctumWall = sanctum && (distanceX >= 15 || distanceZ >= 15);
                boolean sanctumDoor = (distanceX <= 4 && distanceZ >= 15)
                        || (distanceZ <= 4 && distanceX >= 15);
                if (sanctumWall && !sanctumDoor) {
                    for (int y = CITADEL_FLOOR_Y + 1; y <= CITADEL_FLOOR_Y + 19; y++) {
                        set(chunk, worldX, y, worldZ, wallBlock(seed ^ DETAIL_SALT, worldX, y, worldZ));
                    }
                }
                // The sanctum gets a roof at floor plus 20 with a crying obsidian rim on its
                // outermost ring; the rooms off the halls inside radius 50 get a ceiling at floor
                // plus 13, just above the 12-high quadrant walls.
                if (sanctum) {
                    set(chunk, worldX, CITADEL_FLOOR_Y + 20, worldZ, distanceX == 17 || distanceZ == 17
                            ? Blocks.CRYING_OBSIDIAN.defaultBlockState() : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                } else if (!mainCross && radius < 50) {
                    set(chunk, worldX, CITADEL_FLOOR_Y + 13, worldZ, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                }
                // Pillars stand every 12 blocks along both axes out to 45 blocks, except in the
                // halls; each is 12 high, with chiseled blocks at the y values divisible by 4
                // (188, 192, 196).
                boolean palaceColumn = ((Math.floorMod(dx, 12) == 0 && distanceZ <= 45)
                        || (Math.floorMod(dz, 12) == 0 && distanceX <= 45))
                        && !mainCross;
                if (palaceColumn) for (int y = CITADEL_FLOOR_Y + 1; y <= CITADEL_FLOOR_Y + 12; y++) {
                    set(chunk, worldX, y, worldZ, y % 4 == 0
                            ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                            : Blocks.POLISHED_BASALT.defaultBlockState());
                }
                // Lava strips run in the floor 8 blocks off each axis; being outside the sanctum
                // forces the other distance above 17, so they run from 18 out to 47.
                boolean reflectingMoat = !sanctum && ((distanceX == 8 && distanceZ < 48)
                        || (distanceZ == 8 && distanceX < 48));
                if (reflectingMoat) set(chunk, worldX, CITADEL_FLOOR_Y, worldZ,
                        Blocks.LAVA.defaultBlockState());
                // An X of crying obsidian marks the floor along both diagonals out to 10 blocks.
                if (Math.abs(dx) == Math.abs(dz) && distanceX <= 10) set(chunk, worldX,
                        CITADEL_FLOOR_Y, worldZ, Blocks.CRYING_OBSIDIAN.defaultBlockState());
                // A stepped pedestal at dz −13 to −9 rises 1, 2 and then 3 blocks, capped with
                // gilded blackstone; decorateCitadelColumn builds the throne back on its top row
                // at dz −9.
                if (dz >= -13 && dz <= -9 && distanceX <= 4) {
                    int pedestalTop = dz == -13 ? 1 : dz == -12 ? 2 : 3;
                    for (int y = 1; y <= pedestalTop; y++) set(chunk, worldX,
                            CITADEL_FLOOR_Y + y, worldZ, y == pedestalTop
                            ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                            : Blocks.OBSIDIAN.defaultBlockState());
                }
                changed |= decorateCitadelColumn(chunk, seed, site, worldX, worldZ, dx, dz,
                        distanceX, distanceZ, radius, sanctum, mainCross);
            }
        }
        return changed;
    }

    /**
     * Adds furnishings to one foundation column and returns true if anything was placed. Each
     * block below is a separate test on the offsets, so several can hit the same column, and later
     * ones overwrite earlier writes.
     */
    private static boolean decorateCitadelColumn(ChunkAccess chunk, long seed, CitadelSite site,
                                                 int x, int z, int dx, int dz,
                                                 int distanceX, int distanceZ, int radius,
                                                 boolean sanctum, boolean mainCross) {
        int floorY = CITADEL_FLOOR_Y;
        boolean changed = false;
        // Buttresses and windows use the 3-wide band at radius 50 to 52, again skipping the
        // corridor openings.
        boolean exteriorWall = radius >= 50 && radius <= 52
                && (distanceX > 5 || distanceZ < 48) && (distanceZ > 5 || distanceX < 48);
        if (exteriorWall) {
            // Measures position along the face the column is on: the faces where distanceX ≥
            // distanceZ run along z, so dz is used there, and dx elsewhere.
            int wallCoordinate = distanceX >= distanceZ ? dz : dx;
            int module = Math.floorMod(wallCoordinate, 11);
            // Two-wide buttresses repeat every 11 blocks and rise 28 rows, 4 above the wall,
            // capped with a wall block; at radius 50 they stand one block out from the inner face.
            // Example: on such a face, dz = 22 gives 22 mod 11 = 0, so a buttress stands there.
            if (module == 0 || module == 1) {
                for (int y = floorY + 1; y <= floorY + 28; y++) {
                    set(chunk, x, y, z, y % 6 == 0
                            ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                            : Blocks.POLISHED_BASALT.defaultBlockState());
                }
                set(chunk, x, floorY + 29, z, Blocks.POLISHED_BLACKSTONE_WALL.defaultBlockState());
                changed = true;
            } else if (module == 5 && radius >= 51) {
                for (int y = floorY + 9; y <= floorY + 14; y++) {
                    set(chunk, x, y, z, Blocks.IRON_BARS.defaultBlockState());
                }
                changed = true;
            }
        }
        // Soul fire braziers on chiseled bases line both sides of each hall, 7 blocks off its
        // axis; the 14-block step within 17 to 44 puts them at ±28 and ±42.
        if (((distanceX == 7 && distanceZ >= 17 && distanceZ <= 44 && Math.floorMod(dz, 14) == 0)
                || (distanceZ == 7 && distanceX >= 17 && distanceX <= 44 && Math.floorMod(dx, 14) == 0))) {
            set(chunk, x, floorY + 1, z, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
            set(chunk, x, floorY + 2, z, Blocks.SOUL_SAND.defaultBlockState());
            set(chunk, x, floorY + 3, z, Blocks.SOUL_FIRE.defaultBlockState());
            changed = true;
        }
        // Columns 5 blocks off the axis frame each sanctum doorway; they are 11 high, with
        // chiseled bands at floor plus 4 and floor plus 8.
        if (((distanceX == 5 && distanceZ >= 14 && distanceZ <= 18) || (distanceZ == 5 && distanceX >= 14 && distanceX <= 18))) {
            for (int y = floorY + 1; y <= floorY + 11; y++) {
                set(chunk, x, y, z, y == floorY + 4 || y == floorY + 8
                        ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                        : Blocks.POLISHED_BASALT.defaultBlockState());
            }
            changed = true;
        }
        // A lintel of bricks under gilded blackstone, at floor plus 10 and 11, spans each doorway
        // through the 3-thick sanctum wall.
        if (((distanceZ >= 15 && distanceZ <= 17 && distanceX <= 5)
                || (distanceX >= 15 && distanceX <= 17 && distanceZ <= 5))) {
            set(chunk, x, floorY + 10, z, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            set(chunk, x, floorY + 11, z, Blocks.GILDED_BLACKSTONE.defaultBlockState());
            changed = true;
        }
        // Soul lanterns hang on three-block chains below the floor-plus-13 ceiling, on a 16-block
        // grid offset by 6 (−42, −26, −10, 6, 22, 38).
        if (!sanctum && !mainCross && radius < 48
                && Math.floorMod(dx - 6, 16) == 0 && Math.floorMod(dz - 6, 16) == 0) {
            for (int y = floorY + 10; y <= floorY + 12; y++) set(chunk, x, y, z,
                    Blocks.CHAIN.defaultBlockState());
            set(chunk, x, floorY + 9, z, Blocks.SOUL_LANTERN.defaultBlockState());
            changed = true;
        }
        if (!sanctum && !mainCross && radius < 48
                && ((distanceX == 27 && distanceZ > 27) || (distanceZ == 27 && distanceX > 27))) {
            set(chunk, x, floorY + 7, z, Blocks.POLISHED_BLACKSTONE_BRICK_SLAB.defaultBlockState());
            if (Math.floorMod(dx + dz, 3) != 0) set(chunk, x, floorY + 8, z,
                    Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            changed = true;
        }
        // Banners stand inside the outer wall, 48 blocks out and every 13 blocks, red or black by
        // the parity of dx + dz.
        if (((distanceX == 48 && distanceZ < 45 && Math.floorMod(dz, 13) == 0)
                || (distanceZ == 48 && distanceX < 45 && Math.floorMod(dx, 13) == 0))) {
            set(chunk, x, floorY + 1, z, ((dx + dz) & 1) == 0
                    ? Blocks.RED_BANNER.defaultBlockState() : Blocks.BLACK_BANNER.defaultBlockState());
            changed = true;
        }
        if ((distanceX == 46 && Math.floorMod(dz, 18) == 0)
                || (distanceZ == 46 && Math.floorMod(dx, 18) == 0)) {
            set(chunk, x, floorY + 1, z, Blocks.POLISHED_BLACKSTONE_BRICK_WALL.defaultBlockState());
            set(chunk, x, floorY + 2, z, Blocks.WITHER_SKELETON_SKULL.defaultBlockState());
            changed = true;
        }
        // Four 2 by 2 crying obsidian pillars stand at (±12..13, ±12..13), banded with gilded
        // blackstone at floor plus 4; the innermost corner of each swaps its top for soul sand
        // with soul fire above.
        if ((distanceX == 12 || distanceX == 13) && (distanceZ == 12 || distanceZ == 13)) {
            for (int y = floorY + 1; y <= floorY + 7; y++) {
                set(chunk, x, y, z, y == floorY + 4 ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                        : Blocks.CRYING_OBSIDIAN.defaultBlockState());
            }
            if (distanceX == 12 && distanceZ == 12) {
                set(chunk, x, floorY + 7, z, Blocks.SOUL_SAND.defaultBlockState());
                set(chunk, x, floorY + 8, z, Blocks.SOUL_FIRE.defaultBlockState());
            }
            changed = true;
        }
        // A 7-wide aisle of red nether bricks runs from dz −8 to 14, with a nether wart block row
        // every 4 blocks.
        if (distanceX <= 3 && dz >= -8 && dz <= 14) {
            set(chunk, x, floorY, z, (dz & 3) == 0 ? Blocks.NETHER_WART_BLOCK.defaultBlockState()
                    : Blocks.RED_NETHER_BRICKS.defaultBlockState());
            changed = true;
        }
        // Checkered magma and gilded inlays, 5 wide, cross the positive-z hall at 18, 26, 34 and
        // 42.
        if (distanceX <= 2 && (dz == 18 || dz == 26 || dz == 34 || dz == 42)) {
            set(chunk, x, floorY, z, ((dx + dz) & 1) == 0
                    ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.GILDED_BLACKSTONE.defaultBlockState());
            changed = true;
        }
        // The throne back stands on the pedestal's top step at dz −9, filling floor plus 4 to 11:
        // gilded on its edges and top, crying obsidian inside.
        if (dz == -9 && distanceX <= 4) {
            for (int y = floorY + 4; y <= floorY + 11; y++) {
                set(chunk, x, y, z, (distanceX == 4 || y == floorY + 11)
                        ? Blocks.GILDED_BLACKSTONE.defaultBlockState()
                        : Blocks.CRYING_OBSIDIAN.defaultBlockState());
            }
            changed = true;
        }
        // Two 10-high columns stand 7 blocks to either side of the pedestal; at dz −10 each top is
        // replaced by soul sand with soul fire above.
        if ((distanceX == 7 && dz >= -12 && dz <= -9)) {
            for (int y = floorY + 1; y <= floorY + 10; y++) {
                set(chunk, x, y, z, y % 4 == 0
                        ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                        : Blocks.POLISHED_BASALT.defaultBlockState());
            }
            if (dz == -10) {
                set(chunk, x, floorY + 10, z, Blocks.SOUL_SAND.defaultBlockState());
                set(chunk, x, floorY + 11, z, Blocks.SOUL_FIRE.defaultBlockState());
            }
            changed = true;
        }
        // The room with negative dx and dz holds a library: stacks of bookshelves along dx −43,
        // skipping each dz divisible by 3.
        if (dx == -43 && dz >= -43 && dz <= -29 && Math.floorMod(dz, 3) != 0) {
            for (int y = floorY + 1; y <= floorY + 4; y++) {
                set(chunk, x, y, z, Blocks.CHISELED_BOOKSHELF.defaultBlockState());
            }
            changed = true;
        }
        // Inside the −41 to −31 square, dx + dz runs from −82 to −62, so this picks the three
        // diagonals −77, −70 and −63 for red candles on crying obsidian.
        if (dx >= -41 && dx <= -31 && dz >= -41 && dz <= -31
                && Math.abs(dx + dz) % 7 == 0) {
            set(chunk, x, floorY, z, Blocks.CRYING_OBSIDIAN.defaultBlockState());
            set(chunk, x, floorY + 1, z, Blocks.RED_CANDLE.defaultBlockState());
            changed = true;
        }
        // The room with positive dx and negative dz is a forge: smithing tables at dx 31 and 43
        // and an anvil at 37, each with a chain above.
        if (dz == -36 && (dx == 31 || dx == 37 || dx == 43)) {
            set(chunk, x, floorY + 1, z, dx == 37 ? Blocks.ANVIL.defaultBlockState()
                    : Blocks.SMITHING_TABLE.defaultBlockState());
            set(chunk, x, floorY + 2, z, Blocks.CHAIN.defaultBlockState());
            changed = true;
        }
        // Blast furnaces on magma stand where dx is 30, 37 or 44 and dz is −44, −39, −34 or −29,
        // twelve in all.
        if (dx >= 30 && dx <= 44 && dz >= -44 && dz <= -29
                && Math.floorMod(dx, 7) == 2 && Math.floorMod(dz, 5) == 1) {
            set(chunk, x, floorY, z, Blocks.MAGMA_BLOCK.defaultBlockState());
            set(chunk, x, floorY + 1, z, Blocks.BLAST_FURNACE.defaultBlockState());
            changed = true;
        }
        // The room with negative dx and positive dz gets a brewing stand at dx −37 between
        // cauldrons at −43 and −31.
        if (dz == 36 && (dx == -43 || dx == -37 || dx == -31)) {
            set(chunk, x, floorY + 1, z, dx == -37 ? Blocks.BREWING_STAND.defaultBlockState()
                    : Blocks.CAULDRON.defaultBlockState());
            changed = true;
        }
        // Polished blackstone plinths topped with a skull or a slab fill a grid where dx mod 6 is
        // 1 and dz mod 7 is 0 to 2.
        if (dx >= -44 && dx <= -29 && dz >= 29 && dz <= 44
                && Math.floorMod(dx, 6) == 1 && Math.floorMod(dz, 7) <= 2) {
            set(chunk, x, floorY + 1, z, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            set(chunk, x, floorY + 2, z, Math.floorMod(dx + dz, 5) == 0
                    ? Blocks.WITHER_SKELETON_SKULL.defaultBlockState()
                    : Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState());
            changed = true;
        }
        // An iron-bar cage outlines the rectangle from −41 to −33 by 31 to 43, with bars on every
        // other block by the parity of dx + dz.
        if (dx >= -41 && dx <= -33 && dz >= 31 && dz <= 43
                && (dx == -41 || dx == -33 || dz == 31 || dz == 43) && Math.floorMod(dx + dz, 2) == 0) {
            for (int y = floorY + 1; y <= floorY + 5; y++) {
                set(chunk, x, y, z, Blocks.IRON_BARS.defaultBlockState());
            }
            changed = true;
        }
        // The room with positive dx and dz holds nine plinths at dx and dz of 31, 37 and 43, gold
        // or crying obsidian chosen by bit 2 of dx + dz, each with a black candle.
        if (dx >= 31 && dx <= 43 && dz >= 31 && dz <= 43
                && Math.floorMod(dx, 6) == 1 && Math.floorMod(dz, 6) == 1) {
            set(chunk, x, floorY + 1, z, ((dx + dz) & 4) == 0
                    ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.CRYING_OBSIDIAN.defaultBlockState());
            set(chunk, x, floorY + 2, z, Blocks.BLACK_CANDLE.defaultBlockState());
            changed = true;
        }
        // Respawn anchors topped with soul fire on soul sand stand in both halls, 31 blocks out in
        // each direction.
        if ((dx == 0 && (dz == 31 || dz == -31)) || (dz == 0 && (dx == 31 || dx == -31))) {
            set(chunk, x, floorY + 1, z, Blocks.RESPAWN_ANCHOR.defaultBlockState());
            set(chunk, x, floorY + 2, z, Blocks.SOUL_SAND.defaultBlockState());
            set(chunk, x, floorY + 3, z, Blocks.SOUL_FIRE.defaultBlockState());
            changed = true;
        }
        // Barrels go last, so they replace whatever this method placed at floor plus 1 in the same
        // column.
        int tier = lootTierAt(dx, dz);
        if (tier > 0) {
            placeLootBarrel(chunk, seed, site, x, floorY + 1, z, tier);
            changed = true;
        }
        return changed;
    }

    /**
     * Maps an offset to a loot tier: two tier-3 barrels in the frame of the sanctum's negative-z
     * doorway, 16 tier-2 and 24 tier-1 barrels spread through the rooms, and 0 everywhere else.
     * The checks run from the highest tier down.
     */
    private static int lootTierAt(int dx, int dz) {
        if ((dx == -5 || dx == 5) && dz == -17) return 3;
        if ((Math.abs(dx) == 40 && Math.abs(dz) == 30) || (Math.abs(dx) == 30 && Math.abs(dz) == 40)
                || (Math.abs(dx) == 47 && Math.abs(dz) == 21) || (Math.abs(dx) == 21 && Math.abs(dz) == 47)) return 2;
        if ((Math.abs(dx) == 34 && (dz == -42 || dz == -30 || dz == 30 || dz == 42))
                || (Math.abs(dz) == 34 && (dx == -42 || dx == -30 || dx == 30 || dx == 42))
                || (Math.abs(dx) == 18 && Math.abs(dz) == 36)
                || (Math.abs(dz) == 18 && Math.abs(dx) == 36)) return 1;
        return 0;
    }

    /**
     * Creates the barrel's block entity directly, fills it, then registers it with the chunk. The
     * loot seed mixes in the site coordinates, so barrels at the same offset in different citadels
     * roll differently.
     */
    private static void placeLootBarrel(ChunkAccess chunk, long seed, CitadelSite site,
                                        int x, int y, int z, int tier) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = Blocks.BARREL.defaultBlockState();
        chunk.setBlockState(pos, state, false);
        BarrelBlockEntity barrel = new BarrelBlockEntity(pos, state);
        fillLoot(barrel, seed ^ ((long) site.x() * 31L) ^ ((long) site.z() * 57L), x, z, tier);
        chunk.setBlockEntity(barrel);
    }

    /**
     * Clears the container, then rolls 11, 8 or 6 stacks for tiers 3, 2 and 1. Each roll hashes
     * the seed, position and roll index; bits 24 and up pick a starting slot, and the loop steps
     * forward to the next empty one, wrapping around. A barrel has 27 slots, so with at most 11
     * rolls a free slot is always found.
     */
    private static void fillLoot(Container container, long seed, int x, int z, int tier) {
        container.clearContent();
        int rolls = tier == 3 ? 11 : tier == 2 ? 8 : 6;
        for (int i = 0; i < rolls; i++) {
            long h = avalanche(seed ^ ((long) x * 341873128712L)
                    ^ ((long) z * 132897987541L) ^ ((long) i * -7046029254386353131L));
            ItemStack stack = lootStack(h, tier);
            int slot = Math.floorMod(h >>> 24, container.getContainerSize());
            for (int attempt = 0; attempt < container.getContainerSize()
                    && !container.getItem(slot).isEmpty(); attempt++) {
                slot = (slot + 1) % container.getContainerSize();
            }
            container.setItem(slot, stack);
        }
        // Flags the container as changed so its new contents are kept.
        container.setChanged();
    }

    /**
     * amount is 1 to 4, taken from bits 17 and 18; the table index is the hash mod 16, 15 or 12,
     * so each tier's default case is its last entry. Example: tier 3, table 7, amount 4 gives 12 +
     * 4·3 = 24 experience bottles. amount / 3 uses integer division, giving 0 for amounts 1 and 2
     * and 1 for 3 and 4.
     */
    private static ItemStack lootStack(long h, int tier) {
        int amount = 1 + (int) Math.floorMod(h >>> 17, 4L);
        int table = (int) Math.floorMod(h, tier == 3 ? 16L : tier == 2 ? 15L : 12L);
        if (tier == 3) return switch (table) {
            case 0 -> new ItemStack(Items.NETHERITE_INGOT, 1 + amount / 3);
            case 1 -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE);
            case 2 -> new ItemStack(Items.TOTEM_OF_UNDYING);
            case 3 -> new ItemStack(Items.DIAMOND, 3 + amount);
            case 4 -> new ItemStack(Items.ANCIENT_DEBRIS, 3 + amount);
            case 5 -> new ItemStack(Items.NETHERITE_SCRAP, 2 + amount);
            case 6 -> new ItemStack(Items.GOLD_BLOCK, 3 + amount);
            case 7 -> new ItemStack(Items.EXPERIENCE_BOTTLE, 12 + amount * 3);
            case 8 -> new ItemStack(VanillaPlusPlusMod.OBSIDIAN_SWORD.get());
            case 9 -> new ItemStack(VanillaPlusPlusMod.OBSIDIAN_SHIELD.get());
            case 10 -> new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get(), 12 + amount * 4);
            case 11 -> new ItemStack(VanillaPlusPlusMod.ABYSSITE_INGOT.get(), 1 + amount / 2);
            case 12 -> new ItemStack(Items.BLAZE_ROD, 8 + amount);
            case 13 -> new ItemStack(Items.CRYING_OBSIDIAN, 8 + amount * 2);
            case 14 -> new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE);
            default -> new ItemStack(Items.GOLDEN_APPLE, 2 + amount / 2);
        };
        if (tier == 2) return switch (table) {
            case 0 -> new ItemStack(Items.ANCIENT_DEBRIS, 1 + amount / 2);
            case 1 -> new ItemStack(Items.NETHERITE_SCRAP, 1 + amount / 2);
            case 2 -> new ItemStack(Items.DIAMOND, 1 + amount);
            case 3 -> new ItemStack(Items.GOLD_BLOCK, 1 + amount);
            case 4 -> new ItemStack(Items.GOLDEN_APPLE, 1 + amount / 3);
            case 5 -> new ItemStack(Items.BLAZE_ROD, 4 + amount);
            case 6 -> new ItemStack(Items.MAGMA_CREAM, 5 + amount * 2);
            case 7 -> new ItemStack(Items.EXPERIENCE_BOTTLE, 6 + amount * 2);
            case 8 -> new ItemStack(Items.ENDER_PEARL, 2 + amount);
            case 9 -> new ItemStack(Items.CRYING_OBSIDIAN, 4 + amount * 2);
            case 10 -> new ItemStack(VanillaPlusPlusMod.OBSIDIAN_ARROW.get(), 8 + amount * 3);
            case 11 -> new ItemStack(VanillaPlusPlusMod.RAW_ABYSSITE.get(), 1 + amount / 2);
            case 12 -> new ItemStack(Items.FIRE_CHARGE, 5 + amount * 2);
            case 13 -> new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE);
            default -> new ItemStack(Items.QUARTZ, 12 + amount * 4);
        };
        return switch (table) {
            case 0 -> new ItemStack(Items.GOLD_INGOT, 3 + amount * 2);
            case 1 -> new ItemStack(Items.GOLD_NUGGET, 12 + amount * 5);
            case 2 -> new ItemStack(Items.QUARTZ, 8 + amount * 4);
            case 3 -> new ItemStack(Items.NETHER_WART, 4 + amount * 2);
            case 4 -> new ItemStack(Items.BLAZE_POWDER, 3 + amount * 2);
            case 5 -> new ItemStack(Items.MAGMA_CREAM, 2 + amount);
            case 6 -> new ItemStack(Items.FIRE_CHARGE, 3 + amount * 2);
            case 7 -> new ItemStack(Items.OBSIDIAN, 3 + amount);
            case 8 -> new ItemStack(Items.COOKED_PORKCHOP, 4 + amount * 2);
            case 9 -> new ItemStack(Items.ARROW, 12 + amount * 4);
            case 10 -> new ItemStack(Items.EXPERIENCE_BOTTLE, 3 + amount);
            default -> new ItemStack(Items.IRON_INGOT, 2 + amount);
        };
    }

    /**
     * Per-block hash in 0 to 99 with y mixed in: 8% magma, 20% basalt, 20% blackstone, 52%
     * polished blackstone bricks.
     */
    private static BlockState foundationBlock(long seed, int x, int y, int z) {
        int mark = (int) Math.floorMod(mix(seed ^ CITADEL_SALT ^ (y * 37L), x, z), 100L);
        if (mark < 8) return Blocks.MAGMA_BLOCK.defaultBlockState();
        if (mark < 28) return Blocks.BASALT.defaultBlockState();
        if (mark < 48) return Blocks.BLACKSTONE.defaultBlockState();
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Polished blackstone grid lines run every 8 blocks, with 6% gilded and 9% cracked bricks
     * scattered between. The pattern is keyed on offsets from the site rather than world
     * coordinates, so it is identical in every citadel of the same world.
     */
    private static BlockState floorBlock(long seed, int dx, int dz) {
        if (Math.floorMod(dx, 8) == 0 || Math.floorMod(dz, 8) == 0) {
            return Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        }
        int mark = (int) Math.floorMod(mix(seed ^ CITADEL_SALT, dx, dz), 100L);
        if (mark < 6) return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        if (mark < 15) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Walls use the same percentage scheme: 7% gilded, 10% cracked, 8% chiseled, 75% plain bricks.
     * Tower and sanctum walls pass a differently salted seed, so their pattern varies
     * independently of the outer and quadrant walls.
     */
    private static BlockState wallBlock(long seed, int x, int y, int z) {
        int mark = (int) Math.floorMod(mix(seed ^ (y * 53L), x, z), 100L);
        if (mark < 7) return Blocks.GILDED_BLACKSTONE.defaultBlockState();
        if (mark < 17) return Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        if (mark < 25) return Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        return Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    }

    /**
     * Drops writes outside the chunk's build height; tower and wall heights ignore maxY, so this
     * is the only height bound on citadel writes.
     */
    private static void set(ChunkAccess chunk, int x, int y, int z, BlockState state) {
        if (y >= chunk.getMinBuildHeight() && y < chunk.getMaxBuildHeight()) {
            chunk.setBlockState(new BlockPos(x, y, z), state, false);
        }
    }

    /**
     * 2D value noise in [−1, 1): hashes the four lattice corners at multiples of scale and blends
     * them with smoothstep weights. floorDiv and floorMod keep it continuous across zero: x = −1
     * at scale 512 falls in cell −1 at fraction 511/512, right next to x = 0 at fraction 0 of cell
     * 0.
     */
    private static double valueNoise(long seed, int x, int z, int scale) {
        int ax = Math.floorDiv(x, scale), az = Math.floorDiv(z, scale);
        double tx = smooth((double) Math.floorMod(x, scale) / scale);
        double tz = smooth((double) Math.floorMod(z, scale) / scale);
        double a = unit(mix(seed, ax, az)), b = unit(mix(seed, ax + 1, az));
        double c = unit(mix(seed, ax, az + 1)), d = unit(mix(seed, ax + 1, az + 1));
        return lerp(lerp(a, b, tx), lerp(c, d, tx), tz);
    }

    /**
     * Uses the same scheme in 3D with a separate vertical scale, blending eight corners
     * trilinearly.
     */
    private static double valueNoise3D(long seed, int x, int y, int z, int horizontal, int vertical) {
        int ax = Math.floorDiv(x, horizontal), ay = Math.floorDiv(y, vertical), az = Math.floorDiv(z, horizontal);
        double tx = smooth((double) Math.floorMod(x, horizontal) / horizontal);
        double ty = smooth((double) Math.floorMod(y, vertical) / vertical);
        double tz = smooth((double) Math.floorMod(z, horizontal) / horizontal);
        double n000 = unit(mix3(seed, ax, ay, az)), n100 = unit(mix3(seed, ax + 1, ay, az));
        double n010 = unit(mix3(seed, ax, ay + 1, az)), n110 = unit(mix3(seed, ax + 1, ay + 1, az));
        double n001 = unit(mix3(seed, ax, ay, az + 1)), n101 = unit(mix3(seed, ax + 1, ay, az + 1));
        double n011 = unit(mix3(seed, ax, ay + 1, az + 1)), n111 = unit(mix3(seed, ax + 1, ay + 1, az + 1));
        double z0 = lerp(lerp(n000, n100, tx), lerp(n001, n101, tx), tz);
        double z1 = lerp(lerp(n010, n110, tx), lerp(n011, n111, tx), tz);
        return lerp(z0, z1, ty);
    }

    /**
     * Smoothstep 3t² − 2t³ has zero slope at 0 and 1, which hides creases along lattice lines;
     * smooth(0.5) = 0.5 and smooth(0.25) = 0.15625.
     */
    private static double smooth(double value) { return value * value * (3.0 - 2.0 * value); }
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }
    /**
     * Takes the top 53 bits, the precision of a double, scales them to [0, 1) and maps that to
     * [−1, 1).
     */
    private static double unit(long hash) { return ((hash >>> 11) * 0x1.0p-53) * 2.0 - 1.0; }
    /**
     * Combines seed and coordinates by XOR with large multipliers, then avalanche spreads each
     * input bit across the result, so neighbouring coordinates give unrelated values.
     */
    private static long mix(long seed, int x, int z) {
        long value = seed ^ ((long) x * 341873128712L) ^ ((long) z * 132897987541L);
        return avalanche(value);
    }
    private static long mix3(long seed, int x, int y, int z) {
        long value = seed ^ ((long) x * 341873128712L) ^ ((long) y * 42317861L) ^ ((long) z * 132897987541L);
        return avalanche(value);
    }
    /**
     * Alternates a 33-bit xor-shift with 64-bit multiplication; the mixing relies on long overflow
     * wrapping, as Java arithmetic does.
     */
    private static long avalanche(long value) {
        value ^= value >>> 33; value *= -49064778989728563L; value ^= value >>> 33;
        value *= -4265267296055464877L; value ^= value >>> 33; return value;
    }

    /**
     * Per-column values from sampleColumn; islandBottom and islandTop hold MAX_VALUE and MIN_VALUE
     * when no island covers the column.
     */
    private record TerrainColumn(int surfaceY, int pillarTop, int islandBottom, int islandTop,
                                 double islandStrength, double climate) { }
    private record PillarSample(int topY) { }
    private record IslandSample(int bottomY, int topY, double horizontalStrength) { }
    /**
     * World x and z of a citadel's centre.
     */
    private record CitadelSite(int x, int z) { }

}
