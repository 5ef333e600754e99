/*
 * Builds floating End terrain of ring-shaped end stone bands around hashed sites, with amethyst
 * spires and chorus flowers on top. The world is split into 384-block cells; site turns a cell
 * into at most one site, rings expands a site into one main ring, four arm rings and eight fork
 * rings, and sample gives the vertical span a ring fills in one column. generateChunk gathers the
 * sites and rings near a chunk, fills each column through put, which writes only into air inside
 * that chunk, then decorates and passes structure sites to FractalEndStructures. Everything is
 * derived from the seed and coordinates, so each chunk can be generated on its own.
 */
package com.dralera.vanillaplusplus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class FractalEndFeature extends Feature<NoneFeatureConfiguration> {
    public static final int CELL_SIZE = 384;
    /**
     * Columns closer than this to the origin are skipped entirely: no ring blocks, decoration or
     * structure columns.
     */
    public static final int PROTECTED_RADIUS = 1_100;
    private static final int SITE_MARGIN = 240;

    public FractalEndFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (context.level().getLevel().dimension() != Level.END) {
            return false;
        }
        // Fills the whole chunk holding the origin, not just the area around the origin point.
        return generateChunk(context.level().getChunk(context.origin()), context.level().getSeed());
    }

    /**
     * Returns null for cells whose hash is a multiple of 7, about one in seven, and for sites
     * centred within 1,340 blocks of the origin.
     */
    public static Site site(long seed, int cellX, int cellZ) {
        long h = hash(seed ^ 0x4652414354414c45L, cellX, cellZ);
        if (Math.floorMod(h, 7) == 0) {
            return null;
        }

        // Site center jitters by up to 24 blocks around the cell center
        int x = cellX * CELL_SIZE + CELL_SIZE / 2 + Math.floorMod(h >>> 8, 49) - 24;
        int z = cellZ * CELL_SIZE + CELL_SIZE / 2 + Math.floorMod(h >>> 20, 49) - 24;
        if ((long) x * x + (long) z * z < 1_340L * 1_340L) {
            return null;
        }

        // About one site in three gets a structure, type 1 or 2 taken from another bit range; 0
        // means none.
        int structure = Math.floorMod(h >>> 34, 3) == 0 ? 1 + Math.floorMod(h >>> 39, 2) : 0;
        // Site height ranges from 138 to 157 and main ring radius from 91 to 116.
        return new Site(x, z, 138 + Math.floorMod(h >>> 29, 20), 91 + Math.floorMod(h >>> 44, 26), h, structure);
    }

    public static List<Ring> rings(Site site) {
        List<Ring> rings = new ArrayList<>(13);
        // Sixteen hash bits map to a phase angle from 0 up to just under 2π.
        double phase = (site.hash >>> 8 & 0xffffL) * (Math.PI * 2.0D / 65_536.0D);
        rings.add(new Ring(site.x, site.z, site.y, site.radius, 13.5, 23.0, 12.0, phase));
        for (int arm = 0; arm < 4; arm++) {
            double angle = phase + arm * Math.PI / 2.0D;
            // Arm rings sit 21 blocks beyond the main radius, a quarter turn apart.
            double cx = site.x + Math.cos(angle) * (site.radius + 21.0);
            double cz = site.z + Math.sin(angle) * (site.radius + 21.0);
            // Even arms sit about 14 blocks above the site and odd arms 13 below, plus a sine
            // wobble of up to 15.
            double cy = site.y + Math.sin(angle * 3.0D) * 15.0 + (arm % 2 == 0 ? 14 : -13);
            rings.add(new Ring(cx, cz, cy, 27 + arm * 2, 6.5, 12.0, 8.0, angle));
            for (int branch = -1; branch <= 1; branch += 2) {
                // Each arm forks into two small rings 0.64 radians to either side, 39 blocks out
                // and 12 blocks higher or lower.
                double fork = angle + branch * 0.64D;
                rings.add(new Ring(
                        cx + Math.cos(fork) * 39.0,
                        cz + Math.sin(fork) * 39.0,
                        cy + branch * 12,
                        9.5,
                        3.8,
                        7.0,
                        3.0,
                        fork
                ));
            }
        }
        return rings;
    }

    /**
     * Returns the bottom and top y the ring fills in column (x, z), or null when the column lies
     * outside the band.
     */
    public static Span sample(long seed, Ring ring, int x, int z) {
        double dx = x - ring.x;
        double dz = z - ring.z;
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The wobble and roughness below move the band edge by at most 0.19 times width plus 5.55,
        // which stays under this 9-block slack for every ring width used here, so this early exit
        // drops no filled column.
        if (Math.abs(distance - ring.radius) > ring.width + 9.0) {
            return null;
        }
        double angle = Math.atan2(dz, dx);
        // Three noise layers at scales 29, 11 and 4 blocks, adding at most 5.55 blocks either way.
        double rough = noise(seed, x, z, 29) * 3.3 + noise(seed ^ 0x27L, x, z, 11) * 1.6 + noise(seed ^ 0x61L, x, z, 4) * 0.65;
        double radius = ring.radius + Math.sin(angle * 5.0D + ring.phase) * ring.width * 0.19 + rough;
        // cross runs from -1 at the inner edge to 1 at the outer edge; the noisy divisor makes the
        // band between 74% and 100% of width to each side.
        double cross = (distance - radius) / (ring.width * (0.87 + 0.13 * noise(seed ^ 0x2cfL, x, z, 17)));
        if (Math.abs(cross) >= 1.0) {
            return null;
        }

        // Profile is 1 at the band's middle line and falls to 0 at its edges, giving a rounded
        // cross-section.
        double profile = Math.sqrt(1.0 - cross * cross);
        double height = ring.y + Math.sin(angle + ring.phase) * ring.tilt + Math.sin(angle * 3.0D - ring.phase) * 3.0;
        // Only positive noise makes teeth, squared so most stay short, hanging up to 15 extra
        // blocks down.
        double tooth = Math.pow(Math.max(0.0, noise(seed ^ 0xc1L, x, z, 13)), 2.0) * 15.0;
        // E.g. y 140, depth 23, cross 0 and all sine, tooth and rough terms zero give a span from
        // 117 to 144.
        return new Span(
                (int) Math.floor(height - profile * ring.depth - profile * tooth),
                (int) Math.floor(height + profile * 4.0 + rough * 0.5)
        );
    }

    /**
     * Returns true if any block was written in this chunk.
     */
    public static boolean generateChunk(ChunkAccess chunk, long seed) {
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        // Adding 8 uses the chunk center, and the 3 by 3 cells around its cell are searched for
        // sites.
        int cellX = Math.floorDiv(minX + 8, CELL_SIZE);
        int cellZ = Math.floorDiv(minZ + 8, CELL_SIZE);
        List<Site> sites = new ArrayList<>(4);
        List<Ring> rings = new ArrayList<>(20);

        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                Site site = site(seed, cx, cz);
                if (site == null || Math.abs(site.x - (minX + 8)) > 248 || Math.abs(site.z - (minZ + 8)) > 248) {
                    continue;
                }
                sites.add(site);
                for (Ring ring : rings(site)) {
                    double extent = ring.radius + ring.width + 10.0;
                    // A ring is kept only if its bounding square, radius plus width plus 10,
                    // reaches within 8 blocks of the chunk center on both axes.
                    if (Math.abs(ring.x - (minX + 8)) <= extent + 8.0 && Math.abs(ring.z - (minZ + 8)) <= extent + 8.0) {
                        rings.add(ring);
                    }
                }
            }
        }

        boolean changed = false;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                if ((long) x * x + (long) z * z < (long) PROTECTED_RADIUS * PROTECTED_RADIUS) {
                    continue;
                }
                // Stays -1 when no ring fills this column, and then no decoration is added.
                int highest = -1;
                for (Ring ring : rings) {
                    Span span = sample(seed, ring, x, z);
                    if (span == null || span.top < span.bottom) {
                        continue;
                    }
                    for (int y = span.bottom; y <= span.top; y++) {
                        long grain = hash(seed ^ y, x, z);
                        // && binds tighter than ||, so calcite is chosen when the top layer meets
                        // the noise test or a bottom-two-layer block hits its one-in-seven hash.
                        BlockState material = y == span.top && noise(seed ^ 0x10fL, x, z, 15) > 0.42
                                || y < span.bottom + 2 && Math.floorMod(grain, 7) == 0
                                ? Blocks.CALCITE.defaultBlockState()
                                : Blocks.END_STONE.defaultBlockState();
                        // put never overwrites a block, so where rings overlap the first ring
                        // written keeps its blocks.
                        changed |= put(chunk, x, y, z, material);
                    }
                    highest = Math.max(highest, span.top);
                }

                if (highest > 0) {
                    decorate(chunk, seed, x, highest, z);
                }

                for (Site site : sites) {
                    // Structure columns cover a 47 by 47 square centred on the site.
                    if (site.structure == 0 || Math.abs(x - site.x) > 23 || Math.abs(z - site.z) > 23) {
                        continue;
                    }
                    changed |= FractalEndStructures.generateColumn(chunk, site, x, z);
                }
            }
        }
        return changed;
    }

    /**
     * Places amethyst spires in clusters on a 13-block grid, or else an occasional chorus flower
     * on end stone.
     */
    private static void decorate(ChunkAccess chunk, long seed, int x, int top, int z) {
        long h = hash(seed ^ 0x2c9L, x, z);
        int gridX = Math.floorDiv(x, 13);
        int gridZ = Math.floorDiv(z, 13);
        long cluster = hash(seed ^ 0x6fdL, gridX, gridZ);
        // Each grid cell has one candidate cluster center, 4 to 8 blocks into the cell on each
        // axis.
        int cx = gridX * 13 + 4 + Math.floorMod(cluster >>> 12, 5);
        int cz = gridZ * 13 + 4 + Math.floorMod(cluster >>> 20, 5);
        int d = Math.abs(cx - x) + Math.abs(cz - z);

        // Only cells whose hash is a multiple of 4 hold a cluster, covering columns within
        // Manhattan distance 2 of its center.
        if (Math.floorMod(cluster, 4) == 0 && d <= 2) {
            // The center column is 4 to 6 blocks tall, neighbours 2 at distance 1 and 1 at
            // distance 2; each gets an amethyst cluster on top and the center also an end rod.
            int height = d == 0 ? 4 + Math.floorMod(cluster >>> 30, 3) : 3 - d;
            for (int y = top + 1; y <= top + height; y++) {
                put(chunk, x, y, z, Blocks.AMETHYST_BLOCK.defaultBlockState());
            }
            put(chunk, x, top + height + 1, z, Blocks.AMETHYST_CLUSTER.defaultBlockState());
            if (d == 0) {
                put(chunk, x, top + height + 2, z, Blocks.END_ROD.defaultBlockState());
            }
        } else if (Math.floorMod(h, 109) == 0 && chunk.getBlockState(new BlockPos(x, top, z)).is(Blocks.END_STONE)) {
            put(chunk, x, top + 1, z, Blocks.CHORUS_FLOWER.defaultBlockState());
        }
    }

    // Places only into air inside this chunk and at y 84 or above
    static boolean put(ChunkAccess chunk, int x, int y, int z, BlockState state) {
        // The top build layer is refused too; the boolean result lets callers OR it into their
        // change flag.
        if (state == null || y < 84 || y >= chunk.getMaxBuildHeight() - 1 || y < chunk.getMinBuildHeight()
                || Math.floorDiv(x, 16) != chunk.getPos().x || Math.floorDiv(z, 16) != chunk.getPos().z) {
            return false;
        }
        BlockPos pos = new BlockPos(x, y, z);
        if (!chunk.getBlockState(pos).isAir()) {
            return false;
        }
        chunk.setBlockState(pos, state, false);
        return true;
    }

    /**
     * Deterministic 64-bit mix of seed and coordinates; callers xor the seed with constants to get
     * independent streams from it.
     */
    public static long hash(long seed, int x, int z) {
        long h = seed ^ x * 341873128712L ^ z * 132897987541L;
        h = (h ^ h >>> 30) * -4658895280553007687L;
        h = (h ^ h >>> 27) * -7723592293110705685L;
        return h ^ h >>> 31;
    }

    /**
     * Value noise: hashed values at grid corners spaced scale blocks apart, blended bilinearly, so
     * the result stays between -1 and 1.
     */
    private static double noise(long seed, int x, int z, int scale) {
        int gx = Math.floorDiv(x, scale);
        int gz = Math.floorDiv(z, scale);
        double tx = (double) Math.floorMod(x, scale) / scale;
        double tz = (double) Math.floorMod(z, scale) / scale;
        // Smoothstep easing makes the blend flat at grid lines, hiding the grid.
        tx = tx * tx * (3.0 - 2.0 * tx);
        tz = tz * tz * (3.0 - 2.0 * tz);
        double a = unit(hash(seed, gx, gz));
        double b = unit(hash(seed, gx + 1, gz));
        double c = unit(hash(seed, gx, gz + 1));
        double d = unit(hash(seed, gx + 1, gz + 1));
        return (a + (b - a) * tx) * (1.0 - tz) + (c + (d - c) * tx) * tz;
    }

    private static double unit(long h) {
        // The top 53 bits times 2^-53 give a value in [0, 1), which is then mapped to [-1, 1).
        return (h >>> 11) * 1.1102230246251565E-16 * 2.0 - 1.0;
    }

    /**
     * structure is 0 for none or 1 or 2; hash is kept so rings can derive the phase from it.
     */
    public record Site(int x, int z, int y, double radius, long hash, int structure) {
    }

    /**
     * Positions and radius are in blocks; width is the band's half-width, depth how far it hangs
     * down, tilt the height of its vertical wobble and phase an angle in radians.
     */
    public record Ring(double x, double z, double y, double radius, double width, double depth, double tilt, double phase) {
    }

    /**
     * Inclusive y bounds; generateChunk skips spans whose top is below their bottom.
     */
    public record Span(int bottom, int top) {
    }
}
