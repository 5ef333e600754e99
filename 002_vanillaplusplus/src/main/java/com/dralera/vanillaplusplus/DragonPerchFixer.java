/*
 * Once per second in the End, checks every ender dragon that has a dragon fight. For a dying
 * dragon it drops a dragon heart item once. For a living one it rebuilds the central bedrock
 * column above the podium and forces phase changes when the dragon stays too long in landing or
 * holding phases. The podium height comes from scanning for a ring of bedrock around the fight
 * origin, and both the column repair and the heart's drop height use it. Phase timers and the
 * heart flag live in each dragon's persistent data. isProtectedPodiumBedrock is the query
 * BedrockMiningManager uses to refuse mining near a live dragon's fight origin.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class DragonPerchFixer {
    /**
     * Keys in the dragon's persistent data. The counters hold game ticks; the last key is the
     * once-only heart flag.
     */
    private static final String AIR_TICKS = "ObsidianSurvivalDragonAirTicks";
    private static final String APPROACH_TICKS = "ObsidianSurvivalDragonApproachTicks";
    private static final String LANDING_TICKS = "ObsidianSurvivalDragonLandingTicks";
    private static final String HEART_DROPPED = "ObsidianSurvivalDragonHeartDropped";
    /**
     * Thresholds in ticks: 1000 in the air, 300 in landing approach, 240 in landing.
     */
    private static final int MAX_AIR_TICKS = 20 * 50;
    private static final int MAX_APPROACH_TICKS = 20 * 15;
    private static final int MAX_LANDING_TICKS = 20 * 12;

    private DragonPerchFixer() {
    }

    public static void tick(ServerLevel level) {
        // Running only on every 20th game tick is why keepLandingAiMoving adds 20 per call.
        if (level.dimension() != Level.END || level.getGameTime() % 20L != 0L) {
            return;
        }

        for (EnderDragon dragon : level.getEntities(EntityType.ENDER_DRAGON, dragon -> true)) {
            if (dragon.getDragonFight() == null) {
                continue;
            }

            // Checked every second throughout the dying phase; dropDragonHeart's own flag keeps
            // this to a single heart.
            if (dragon.getPhaseManager().getCurrentPhase().getPhase() == EnderDragonPhase.DYING
                    || dragon.isDeadOrDying()
                    || dragon.getHealth() <= 0.0F) {
                dropDragonHeart(level, dragon);
            }

            // Dead or dying dragons get no podium repair or phase nudging.
            if (!dragon.isAlive()) {
                continue;
            }

            repairCentralPerch(level, dragon);
            keepLandingAiMoving(dragon);
        }
    }

    static void dropDragonHeart(ServerLevel level, EnderDragon dragon) {
        CompoundTag data = dragon.getPersistentData();
        // The flag is written before the item spawns, so later calls for the same dragon return
        // here.
        if (data.getBoolean(HEART_DROPPED)) {
            return;
        }
        data.putBoolean(HEART_DROPPED, true);

        BlockPos origin = dragon.getFightOrigin();
        Integer perchY = findPodiumY(level, origin);
        double x = origin.getX() + 0.5D;
        // With a podium found, the heart appears 4.25 blocks above the ring height, e.g. ring at
        // y=64 gives y=68.25. Otherwise it uses the dragon's height, but never lower than 2 blocks
        // above the minimum build height.
        double y = perchY == null ? Math.max(level.getMinBuildHeight() + 2.0D, dragon.getY()) : perchY + 4.25D;
        double z = origin.getZ() + 0.5D;

        ItemEntity heart = new ItemEntity(level, x, y, z, new ItemStack(VanillaPlusPlusMod.DRAGON_HEART.get()));
        heart.setDeltaMovement(0.0D, 0.2D, 0.0D);
        // Extends the item's despawn timer so the heart stays on the ground longer than a normal
        // drop.
        heart.setExtendedLifetime();
        level.addFreshEntity(heart);
    }

    public static boolean isProtectedPodiumBedrock(ServerLevel level, BlockPos pos) {
        if (level.dimension() != Level.END) {
            return false;
        }

        for (EnderDragon dragon : level.getDragons()) {
            if (!dragon.isAlive()
                    || dragon.getDragonFight() == null) {
                continue;
            }

            BlockPos origin = dragon.getFightOrigin();
            // Protects an 11x11 column centred on the fight origin at every height. Example: with
            // the origin at x=0, z=0, a block at (5, y, -5) is protected and one at (6, y, 0) is
            // not.
            if (Math.abs(pos.getX() - origin.getX()) <= 5
                    && Math.abs(pos.getZ() - origin.getZ()) <= 5) {
                return true;
            }
        }

        return false;
    }

    private static void repairCentralPerch(ServerLevel level, EnderDragon dragon) {
        BlockPos origin = dragon.getFightOrigin();
        Integer podiumY = findPodiumY(level, origin);
        if (podiumY == null) {
            return;
        }

        // Forces four blocks, from the ring height up to 3 above it at the origin's x and z, back
        // to bedrock each second.
        for (int y = podiumY; y <= podiumY + 3; y++) {
            BlockPos pos = new BlockPos(origin.getX(), y, origin.getZ());
            if (!level.getBlockState(pos).is(Blocks.BEDROCK)) {
                level.setBlock(pos, Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private static Integer findPodiumY(ServerLevel level, BlockPos origin) {
        // Scans from the top down, within the build limits and never outside y 32 to 128, and
        // returns the first height that qualifies, or null if none does.
        int minY = Math.max(level.getMinBuildHeight(), 32);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, 128);

        for (int y = maxY; y >= minY; y--) {
            int bedrockRing = 0;
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    int distance = dx * dx + dz * dz;
                    // Keeps offsets whose squared distance is 7 to 12 in the 7x7 square:
                    // (±2,±2)=8, (±3,0)/(0,±3)=9 and (±3,±1)/(±1,±3)=10, which is 16 positions in
                    // all.
                    if (distance < 7 || distance > 12) {
                        continue;
                    }

                    BlockPos ring = new BlockPos(origin.getX() + dx, y, origin.getZ() + dz);
                    if (level.getBlockState(ring).is(Blocks.BEDROCK)) {
                        bedrockRing++;
                    }
                }
            }

            // A height counts as the podium when at least 6 of those 16 positions are bedrock.
            if (bedrockRing >= 6) {
                return y;
            }
        }

        return null;
    }

    private static void keepLandingAiMoving(EnderDragon dragon) {
        CompoundTag data = dragon.getPersistentData();
        var phase = dragon.getPhaseManager().getCurrentPhase().getPhase();
        boolean sitting = phase == EnderDragonPhase.SITTING_SCANNING
                || phase == EnderDragonPhase.SITTING_ATTACKING
                || phase == EnderDragonPhase.SITTING_FLAMING;

        // A sitting phase resets all three counters, so each timer measures one continuous stretch
        // without sitting.
        if (sitting) {
            data.putInt(AIR_TICKS, 0);
            data.putInt(APPROACH_TICKS, 0);
            data.putInt(LANDING_TICKS, 0);
            return;
        }

        if (phase == EnderDragonPhase.LANDING_APPROACH) {
            int approachTicks = data.getInt(APPROACH_TICKS) + 20;
            data.putInt(APPROACH_TICKS, approachTicks);
            data.putInt(LANDING_TICKS, 0);
            // Counts whole seconds in landing approach; after 15 calls (300 ticks) the dragon is
            // forced into LANDING.
            if (approachTicks >= MAX_APPROACH_TICKS) {
                data.putInt(APPROACH_TICKS, 0);
                dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING);
            }
            return;
        }

        if (phase == EnderDragonPhase.LANDING) {
            int landingTicks = data.getInt(LANDING_TICKS) + 20;
            data.putInt(LANDING_TICKS, landingTicks);
            data.putInt(APPROACH_TICKS, 0);
            // After 12 seconds of LANDING without sitting, the dragon is sent back to
            // LANDING_APPROACH, which restarts the 15-second approach timer.
            if (landingTicks >= MAX_LANDING_TICKS) {
                data.putInt(LANDING_TICKS, 0);
                dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING_APPROACH);
            }
            return;
        }

        data.putInt(APPROACH_TICKS, 0);
        data.putInt(LANDING_TICKS, 0);
        int airTicks = data.getInt(AIR_TICKS) + 20;
        data.putInt(AIR_TICKS, airTicks);
        // Air time builds up in any other phase but only forces a landing approach during
        // HOLDING_PATTERN; in other phases the counter keeps growing and fires on the first
        // holding-pattern check.
        if (airTicks >= MAX_AIR_TICKS) {
            if (phase == EnderDragonPhase.HOLDING_PATTERN) {
                data.putInt(AIR_TICKS, 0);
                dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING_APPROACH);
            }
        }
    }
}
