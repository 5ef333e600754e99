/*
 * Wither boss variant that calls in skeleton reinforcements and drops bone core shards on death.
 * After each normal AI step it counts down a cooldown, and when it runs out it rerolls the
 * cooldown, counts skeletons within 18 blocks and spawns up to three more, so that no more than
 * about eight are kept nearby.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BoneSovereign extends WitherBoss {
    /**
     * The first summon happens after 160 AI steps; later waits are rerolled each time.
     */
    private int summonCooldown = 160;

    public BoneSovereign(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (--summonCooldown <= 0 && level() instanceof ServerLevel serverLevel) {
            // nextInt(81) yields 0..80, so the next wait is 180 to 260 steps.
            summonCooldown = 180 + random.nextInt(81);
            int nearby = serverLevel.getEntitiesOfClass(Skeleton.class, getBoundingBox().inflate(18.0D)).size();
            // Tops skeletons up toward 8: with 6 nearby it spawns 2, with 3 nearby 5 is capped to
            // 3, and with 9 nearby the negative result is raised to 0.
            int amount = Math.min(3, Math.max(0, 8 - nearby));
            for (int i = 0; i < amount; i++) {
                Skeleton skeleton = EntityType.SKELETON.create(serverLevel);
                if (skeleton != null) {
                    double angle = random.nextDouble() * Math.PI * 2.0D;
                    // Each skeleton is placed on a circle of radius 4 around the boss at the
                    // boss's height, with a random yaw.
                    skeleton.moveTo(getX() + Math.cos(angle) * 4.0D, getY(), getZ() + Math.sin(angle) * 4.0D, random.nextFloat() * 360.0F, 0.0F);
                    skeleton.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(skeleton.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
                    // Summoned skeletons take the boss's current target, which may be null.
                    skeleton.setTarget(getTarget());
                    serverLevel.addFreshEntity(skeleton);
                }
            }
            // The level event fires whenever the cooldown expires, even if no skeleton was
            // spawned.
            serverLevel.levelEvent(2004, blockPosition(), 0);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // super is not called, so this hook drops only 8 + nextInt(5), that is 8 to 12, shards.
        this.spawnAtLocation(new ItemStack(VanillaPlusPlusMod.BONE_CORE_SHARD.get(), 8 + this.random.nextInt(5)));
    }
}
