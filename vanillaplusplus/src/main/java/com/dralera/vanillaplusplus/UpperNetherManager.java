/*
 * Once every 20 game ticks in the Nether, finds each player's nearest citadel center from the
 * world seed and checks whether the player stands inside its trigger zone. If the citadel is not
 * defeated, any living boss inside the arena box with no challenger is given this player as one,
 * or, when no boss is alive and the citadel was never awakened, a new boss is spawned. Progress is
 * shared through UpperNetherCitadelData, keyed by the center position packed into a long.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class UpperNetherManager {
    private UpperNetherManager() {
    }

    public static void tick(ServerLevel level) {
        if (level.dimension() != Level.NETHER || level.getGameTime() % 20L != 0L) {
            return;
        }

        UpperNetherCitadelData data = UpperNetherCitadelData.get(level.getServer());
        // Iterates over a copy, so changes to the level's player list during the loop do not
        // disturb the iteration.
        for (ServerPlayer player : List.copyOf(level.players())) {
            BlockPos center = BigGlobeUpperNetherFeature.nearestCitadelCenter(level.getSeed(),
                    player.getBlockX(), player.getBlockZ());
            // The 0.5 offsets measure from the middle of the center block: with center x 100 and
            // player x 110.5, dx is 10.
            double dx = player.getX() - center.getX() - 0.5D;
            double dz = player.getZ() - center.getZ() - 0.5D;
            // The trigger zone is a vertical cylinder of radius 24 (576 squared) reaching 18
            // blocks above and below the center.
            if (dx * dx + dz * dz > 24.0D * 24.0D || Math.abs(player.getY() - center.getY()) > 18.0D) {
                continue;
            }

            long key = center.asLong();
            if (data.isDefeated(key)) {
                continue;
            }

            // The center block's unit box grows by 58 horizontally and 28 vertically, giving a 117
            // x 57 x 117 search box.
            AABB arena = new AABB(center).inflate(58.0D, 28.0D, 58.0D);
            List<Satan> activeBosses = level.getEntitiesOfClass(Satan.class, arena, boss -> boss.isAlive());
            if (!activeBosses.isEmpty()) {
                for (Satan boss : activeBosses) {
                    if (!boss.hasChallenger()) {
                        boss.setChallenger(player);
                    }
                }
                // A boss found alive also marks the citadel awakened, so if it later disappears
                // without the citadel being defeated, no new boss is spawned here.
                data.markAwakened(key);
                continue;
            }
            if (data.isAwakened(key)) {
                continue;
            }

            awaken(level, center, key, data, player);
        }
    }

    /**
     * Returns null when the entity cannot be created or the level rejects it; the citadel then
     * stays unawakened and the next one-second check tries again.
     */
    static Satan awaken(ServerLevel level, BlockPos center, long key,
            UpperNetherCitadelData data, ServerPlayer challenger) {
        Satan boss = VanillaPlusPlusMod.SATAN_ENTITY.get().create(level);
        if (boss == null) {
            return null;
        }
        boss.setCitadelKey(key);
        boss.setChallenger(challenger);
        boss.moveTo(center.getX() + 0.5D, center.getY() + 1.0D, center.getZ() + 0.5D, 180.0F, 0.0F);
        // If the spot one block above the center collides, retries at y+2 through y+9, stopping at
        // the first free spot or after eight tries.
        for (int raise = 0; raise < 8 && !level.noCollision(boss); raise++) {
            boss.moveTo(center.getX() + 0.5D, center.getY() + 2.0D + raise, center.getZ() + 0.5D, 180.0F, 0.0F);
        }
        boss.finalizeSpawn(level, level.getCurrentDifficultyAt(boss.blockPosition()), MobSpawnType.EVENT, null);
        boss.setPersistenceRequired();
        // The boss is kept to a home radius of 52 around the center.
        boss.restrictTo(center, 52);
        if (!level.addFreshEntity(boss)) {
            return null;
        }
        // Marked only after the entity was actually added, so a failed spawn is not recorded.
        data.markAwakened(key);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, center.getX() + 0.5D, center.getY() + 2.0D,
                center.getZ() + 0.5D, 240, 4.0D, 2.5D, 4.0D, 0.1D);
        level.playSound(null, center, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 2.0F, 0.55F);
        challenger.displayClientMessage(Component.translatable("message.obsidiansurvival.satan.awakened"), false);
        return boss;
    }
}
