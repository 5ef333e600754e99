/*
 * Builds the two Fractal End structure layouts one vertical column at a time. generateColumn turns
 * a world column into offsets from the site and anchors dy = 0 at 27 blocks above the site's y.
 * For each dy from -12 to 24 it asks chestAt first, then observatory (type 1) or archive (any
 * other type). The layout functions depend only on their arguments and return one state per
 * offset, or null, so columns can be built independently and in any order. Chests are the only
 * cells that also get a block entity.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Block layouts for the Fractal End structures. The observatory and archive
 * layouts map an offset from the structure site to the state placed there.
 */
public final class FractalEndStructures {
    private FractalEndStructures() {
    }

    /**
     * Returns whether any put call in this column reported a change. Chest offsets skip the layout
     * functions through the continue, so a chest cell never receives the layout's block for that
     * offset. The loot seed mixes the site hash with dy, x and z, so each chest of a site rolls
     * its own loot.
     */
    public static boolean generateColumn(ChunkAccess chunk, FractalEndFeature.Site site, int x, int z) {
        int dx = x - site.x();
        int dz = z - site.z();
        int base = site.y() + 27;
        boolean changed = false;
        for (int dy = -12; dy <= 24; ++dy) {
            if (chestAt(site.structure(), dx, dy, dz)) {
                BlockState chestState = Blocks.CHEST.defaultBlockState();
                // The block entity is attached only when put reports that the chest was placed.
                if (FractalEndFeature.put(chunk, x, base + dy, z, chestState)) {
                    BlockPos pos = new BlockPos(x, base + dy, z);
                    ChestBlockEntity chest = new ChestBlockEntity(pos, chestState);
                    chest.setLootTable(site.structure() == 1 ? OBSERVATORY_LOOT : ARCHIVE_LOOT);
                    chest.setLootTableSeed(FractalEndFeature.hash(site.hash() ^ dy, x, z));
                    chunk.setBlockEntity(chest);
                    changed = true;
                }
                continue;
            }
            BlockState state = site.structure() == 1
                    ? observatory(dx, dy, dz)
                    : archive(site.hash(), dx, dy, dz);
            changed |= FractalEndFeature.put(chunk, x, base + dy, z, state);
        }
        return changed;
    }

    public static final ResourceKey<LootTable> OBSERVATORY_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "chests/astral_observatory"));
    public static final ResourceKey<LootTable> ARCHIVE_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("obsidiansurvival", "chests/shattered_archive"));

    /**
     * Type 1 has two chests, at (±7, 1, 0). Type 2 has three. Any other type has none.
     */
    public static boolean chestAt(int type, int x, int y, int z) {
        return type == 1
                ? y == 1 && z == 0 && Math.abs(x) == 7
                : type == 2 && (x == -11 && y == 1 && z == 5
                || x == 11 && y == 9 && z == -5
                || x == 0 && y == 1 && z == 0);
    }

    /**
     * The checks run in order and the first match wins, so earlier shapes hide later ones. The
     * chains at (±13, y, 0) are requested from y = -6 down. The underside ring claims -6 and -7
     * first, since its tolerance is still 1.35 at y = -7, so chain appears only from -8 to -11,
     * with the cluster at -12. Null means nothing is placed at this offset.
     */
    public static BlockState observatory(int x, int y, int z) {
        double radius = Math.sqrt(x * x + z * z);
        boolean spokes = (Math.abs(x) <= 1 || Math.abs(z) <= 1) && radius <= 15.0;
        // The underside covers y from -1 to -7. It is a ring around radius 13 plus a central core,
        // both narrowing with depth; the core's radius limit drops from 3.32 at y = -1 to 1.04 at
        // y = -7.
        if (y < 0 && y >= -7 && (Math.abs(radius - 13.0) < (3.8 + y * 0.35) || radius < (3.7 + y * 0.38))) {
            return y < -3 ? Blocks.END_STONE.defaultBlockState() : Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        // The floor is an outer band from radius 10.4 to 16, a centre disc up to radius 4, and
        // four spokes along the axes. Java's % still gives 0 for negative multiples of 5, so the
        // purpur pattern continues on negative sides.
        if (y == 0 && (radius >= 10.4 && radius <= 16.0 || radius <= 4.0 || spokes)) {
            return Math.abs(radius - 13.0) < 0.7 || (x + z) % 5 == 0
                    ? Blocks.PURPUR_BLOCK.defaultBlockState()
                    : Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        // The rim is left open where |x| or |z| is at most 2, letting the spokes run out through
        // four gaps.
        if (y == 1 && radius > 15.0 && radius < 16.2 && Math.abs(x) > 2 && Math.abs(z) > 2) {
            return Blocks.END_STONE_BRICK_SLAB.defaultBlockState();
        }
        // Corner posts stand at (±10, ±10): pillars for y 1 to 7, a sea lantern at 8, and an end
        // rod at 9 from the next check.
        if (Math.abs(x) == 10 && Math.abs(z) == 10 && y >= 1 && y <= 8) {
            return y == 8 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.PURPUR_PILLAR.defaultBlockState();
        }
        if (Math.abs(x) == 10 && Math.abs(z) == 10 && y == 9) {
            return Blocks.END_ROD.defaultBlockState();
        }
        // Dome ribs are cells within 0.65 of a sphere of radius 10.8 centred at y = 11, kept only
        // on the planes x = 0, z = 0 and x = z.
        double shell = Math.sqrt(x * x + (y - 11) * (y - 11) + z * z);
        if (y >= 1 && Math.abs(shell - 10.8) < 0.65 && (x == 0 || z == 0 || x == z)) {
            return (y + x + z) % 7 == 0
                    ? Blocks.SEA_LANTERN.defaultBlockState()
                    : Blocks.PURPUR_BLOCK.defaultBlockState();
        }
        // This is the Manhattan distance to (0, 11, 0). Values up to 3 form an octahedron spanning
        // y 8 to 14 with a sea lantern at its centre. The shell check cannot take these cells,
        // because they lie far inside the sphere.
        int gem = Math.abs(x) + Math.abs(z) + Math.abs(y - 11);
        if (gem <= 3) {
            return gem == 0 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        // End rods sit just below and just above the octahedron's tips.
        if (x == 0 && z == 0 && (y == 7 || y == 15)) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (y >= -12 && y < -5 && (Math.abs(x) == 13 && z == 0 || x == 0 && Math.abs(z) == 13)) {
            return y == -12
                    ? Blocks.AMETHYST_CLUSTER.defaultBlockState().setValue(AmethystClusterBlock.FACING, Direction.DOWN)
                    : Blocks.CHAIN.defaultBlockState();
        }
        return null;
    }

    /**
     * Each wing is a rectangle centred at x = ±11. wing is the distance from that centre line, and
     * footprint covers ax from 6 to 16 and |z| up to 8. The span between the wings (ax < 7, |z| <=
     * 2) forms a bridge. erosion is a per-cell hash, and floorMod keeps its remainder non-negative
     * for negative hashes.
     */
    public static BlockState archive(long seed, int x, int y, int z) {
        int ax = Math.abs(x);
        int az = Math.abs(z);
        int wing = Math.abs(ax - 11);
        boolean footprint = wing <= 5 && az <= 8;
        long erosion = FractalEndFeature.hash(seed ^ y, x, z);
        // The underside covers y from -1 to -10 and tapers under each wing: the limit on wing +
        // |z|/2 is 6.52 at y = -1 and only 2.2 at y = -10.
        if (y < 0 && y >= -10 && wing + az * 0.5 < (7.0 + y * 0.48)) {
            return y <= -5 ? Blocks.END_STONE.defaultBlockState() : Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        if (y == 0 || y == 8) {
            if (ax < 7 && az <= 2 || footprint) {
                // This leaves a stairwell hole in the upper floor. The stairs climb along z = y -
                // 5, so y 1 to 7 gives z -4 to 2, which matches this opening.
                if (y == 8 && ax == 11 && z >= -4 && z < 3) {
                    return null;
                }
                return (x + z) % 4 == 0
                        ? Blocks.PURPUR_BLOCK.defaultBlockState()
                        : Blocks.END_STONE_BRICKS.defaultBlockState();
            }
        }
        if ((y == 1 || y == 9) && ax < 7 && az == 2) {
            return Blocks.END_STONE_BRICK_WALL.defaultBlockState();
        }
        if ((y == 2 || y == 10) && (ax == 3 || ax == 6) && az == 2) {
            return Blocks.END_ROD.defaultBlockState();
        }
        // The roof has purpur slab edges and a brick interior. Cells are dropped where the erosion
        // hash is a multiple of 7.
        if (footprint && y == 16 && (wing == 5 || az == 8 || Math.floorMod(erosion, 7) != 0)) {
            return wing == 5 || az == 8
                    ? Blocks.PURPUR_SLAB.defaultBlockState()
                    : Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        // Wing walls cover y 1 to 15, and y % 8 repeats the same pattern on both storeys. The
        // inner wall at ax = 6 is open over the bridge for y 1 to 4 and 9 to 12. Windows are air
        // for y % 8 from 2 to 4, with a slab at 5.
        if (footprint && y > 0 && y < 16 && (wing == 5 || az == 8)) {
            if (ax == 6 && az <= 2 && y % 8 <= 4) {
                return null;
            }
            if (y % 8 >= 2 && y % 8 <= 5 && (az == 8 && wing <= 2 || wing == 5 && az % 5 <= 2)) {
                return y % 8 == 5 ? Blocks.PURPUR_SLAB.defaultBlockState() : null;
            }
            return wing == 5 && az == 8 || y % 8 == 7
                    ? Blocks.PURPUR_PILLAR.defaultBlockState()
                    : Blocks.END_STONE_BRICKS.defaultBlockState();
        }
        if (ax == 11 && y >= 1 && y <= 7 && z == y - 5) {
            return Blocks.PURPUR_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH);
        }
        // Shelves line the inside of the long walls at |z| = 7 on both storeys, and about one in
        // nine is left out.
        if (wing <= 3 && az == 7 && (y == 1 || y == 2 || y == 3 || y == 9 || y == 10 || y == 11)) {
            return Math.floorMod(erosion, 9) == 0 ? null : Blocks.BOOKSHELF.defaultBlockState();
        }
        if (ax == 13 && z == 0 && (y == 1 || y == 9)) {
            return Blocks.LECTERN.defaultBlockState();
        }
        // This uses signed z, so the amethyst and its rod appear only on the +z side.
        if (ax == 9 && z == 2 && (y == 1 || y == 9)) {
            return Blocks.AMETHYST_BLOCK.defaultBlockState();
        }
        if (ax == 9 && z == 2 && (y == 2 || y == 10)) {
            return Blocks.END_ROD.defaultBlockState();
        }
        if (ax == 16 && az == 8 && y >= 17 && y <= 21) {
            return y == 21 ? Blocks.END_ROD.defaultBlockState() : Blocks.PURPUR_PILLAR.defaultBlockState();
        }
        // Arches stand at |z| = 5 over each wing. They are cells within 0.7 of a radius-5 circle
        // centred on the wing's centre line at y = 16.
        if (az == 5 && wing <= 5 && y >= 17
                && Math.abs(Math.sqrt(wing * wing + (y - 16) * (y - 16)) - 5.0) < 0.7) {
            return Blocks.PURPUR_BLOCK.defaultBlockState();
        }
        // Integer division steps the bridge roof: y is 19 for ax 0 and 1, 18 for 2 and 3, and 17
        // for 4 and 5.
        if (ax <= 6 && az == 2 && y == 19 - ax / 2) {
            return Blocks.PURPUR_BLOCK.defaultBlockState();
        }
        // The underside still covers y -5 and -6 here (0 + 4 < 7 + 0.48y), so chain shows only
        // from -7 to -11.
        if (ax == 11 && az == 8 && y < -4 && y >= -12) {
            return y == -12 ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.CHAIN.defaultBlockState();
        }
        return null;
    }
}
