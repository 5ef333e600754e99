/*
 * Spawns AbyssWing mobs near players in the ABYSS dimension, checking every 100 game ticks on the
 * server only. For each player, trySpawn caps the local population and rolls a chance. It then
 * samples up to 18 spots in a ring around the player, generating each target chunk through
 * AbyssManager before reading its ground height.
 */
package com.dralera.vanillaplusplus;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "obsidiansurvival", bus = EventBusSubscriber.Bus.GAME)
public final class AbyssWingSpawner {
    private AbyssWingSpawner() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!level.dimension().equals(AbyssManager.ABYSS) || AbyssWingRegistration.TYPE == null) {
            return;
        }
        if (level.getGameTime() % 100L != 0L) {
            return;
        }

        for (ServerPlayer player : List.copyOf(level.players())) {
            trySpawn(level, player);
        }
    }

    private static void trySpawn(ServerLevel level, ServerPlayer player) {
        int nearby = level.getEntitiesOfClass(AbyssWing.class, player.getBoundingBox().inflate(64.0), AbyssWing::isAlive).size();
        // No spawn happens while 3 or more live wings are within 64 blocks of the player's box.
        // Otherwise each check has a 38% chance, so a player averages about one spawn attempt
        // every 100 / 0.38 ≈ 263 ticks.
        if (nearby >= 3 || level.getRandom().nextFloat() > 0.38F) {
            return;
        }

        for (int attempt = 0; attempt < 18; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            // Samples a ring 22 to 46 blocks from the player. The shift by 4 turns a block
            // coordinate into its chunk coordinate and floors negatives, so block -1 maps to chunk
            // -1.
            double distance = 22.0 + level.getRandom().nextDouble() * 24.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            AbyssManager.generateChunk(level, new ChunkPos(x >> 4, z >> 4));

            int groundY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The spawn height is 8 to 18 blocks above the ground. The air check below requires
            // the spot and the blocks above and below it to be empty.
            int y = groundY + 8 + level.getRandom().nextInt(11);
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir() || !level.getBlockState(pos.below()).isAir()) {
                continue;
            }

            AbyssWing wing = AbyssWingRegistration.TYPE.create(level);
            if (wing == null) {
                // Once a spot passes the air check, the method returns whether or not the wing
                // fits without collision. So each player gets at most one wing per check.
                return;
            }
            wing.moveTo(x + 0.5, y + 0.5, z + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
            wing.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            wing.setDeltaMovement(0.0, 0.05, 0.0);
            if (level.noCollision(wing)) {
                level.addFreshEntity(wing);
            }
            return;
        }
    }
}
