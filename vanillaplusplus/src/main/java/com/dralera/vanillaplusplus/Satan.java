/*
 * Runs a wither skeleton boss that fights only its assigned challenger and, for a short spell, any
 * non-player mob that wounds it. Outside code goes through the overridden setTarget and canAttack
 * filters. The boss's own tick calls super.setTarget to choose between the retaliation target and
 * the challenger. The same tick drives timed fireball volleys and an area fire burst, summons
 * guard waves at two health thresholds, and updates a boss bar that only the challenger joins. On
 * death it records its citadel key as defeated; the wave flags, citadel key and challenger are
 * kept in save data.
 */
package com.dralera.vanillaplusplus;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class Satan extends WitherSkeleton {
    /**
     * Boss bar shown only to players added through setChallenger or startSeenByPlayer; it darkens
     * the screen and adds fog.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.obsidiansurvival.satan"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * Ticks left before the first fireball volley; it later resets to 58, or 34 when enraged.
     */
    private int projectileCooldown = 55;
    /**
     * Ticks left before the first inferno burst; it later resets to 165, or 105 when enraged.
     */
    private int infernoCooldown = 150;
    private boolean summonedFirstWave;
    private boolean summonedSecondWave;
    /**
     * Long.MIN_VALUE marks a boss not tied to any citadel, so its death reports nothing.
     */
    private long citadelKey = Long.MIN_VALUE;
    private UUID challengerUuid;
    /**
     * Non-player attacker the boss turns on while retaliationTicks is above zero. Neither
     * retaliation field is saved, so a reload ends any retaliation.
     */
    private UUID retaliationTargetUuid;
    private int retaliationTicks;

    public Satan(EntityType<? extends Satan> type, Level level) {
        super(type, level);
        this.xpReward = 500;
        this.setPersistenceRequired();
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setCreateWorldFog(true);
    }

    /**
     * Follow range 112 matches the retaliation range checked in customServerAiStep, since 112
     * squared is 12544.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1200.0)
                .add(Attributes.ATTACK_DAMAGE, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.FOLLOW_RANGE, 112.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 20.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0);
    }

    public void setCitadelKey(long citadelKey) {
        this.citadelKey = citadelKey;
    }

    /**
     * Stores the UUID before calling setTarget, because the override only accepts a player whose
     * UUID already matches the challenger.
     */
    public void setChallenger(ServerPlayer player) {
        this.challengerUuid = player.getUUID();
        this.setTarget(player);
        this.bossEvent.addPlayer(player);
    }

    public boolean hasChallenger() {
        return challengerUuid != null;
    }

    @Nullable
    private ServerPlayer getChallenger(ServerLevel serverLevel) {
        if (challengerUuid == null) {
            return null;
        }

        Player player = serverLevel.getPlayerByUUID(challengerUuid);
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    @Nullable
    private LivingEntity getRetaliationTarget(ServerLevel serverLevel) {
        // Returns null once the window has run out, or when the entity is dead or not found in
        // this level.
        if (retaliationTargetUuid == null || retaliationTicks <= 0) {
            return null;
        }

        Entity entity = serverLevel.getEntity(retaliationTargetUuid);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    /**
     * A live retaliation target may be attacked without the vanilla checks. Otherwise only the
     * challenger may be attacked, and only if the vanilla checks also pass; every other entity is
     * refused.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        boolean challengerTarget = target instanceof Player && this.challengerUuid != null && this.challengerUuid.equals(target.getUUID());
        boolean retaliationTarget = this.retaliationTicks > 0 && this.retaliationTargetUuid != null && this.retaliationTargetUuid.equals(target.getUUID());

        if (retaliationTarget) {
            return target.isAlive() && target != this;
        }

        return challengerTarget && super.canAttack(target);
    }

    /**
     * Filters targets set from outside. During retaliation only that entity is accepted and null
     * is ignored; otherwise only null or the challenger is accepted.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        if (this.retaliationTicks > 0 && this.retaliationTargetUuid != null) {
            if (target == null || !this.retaliationTargetUuid.equals(target.getUUID())) {
                return;
            }

            super.setTarget(target);
            return;
        }

        if (target == null || this.challengerUuid != null && this.challengerUuid.equals(target.getUUID())) {
            super.setTarget(target);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Sets up retaliation only when damage actually landed, and only on the server.
        boolean didHurt = super.hurt(source, amount);
        if (!didHurt || this.level().isClientSide()) {
            return didHurt;
        }

        // Non-player attackers become a temporary retaliation target
        if (source.getEntity() instanceof LivingEntity attacker && !(attacker instanceof Player) && attacker != this && attacker.isAlive()) {
            this.retaliationTargetUuid = attacker.getUUID();
            // Lasts 240 ticks, twelve seconds at the normal 20 ticks per second. Players never
            // become retaliation targets.
            this.retaliationTicks = 240;
            super.setTarget(attacker);
        }

        return true;
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        // Copies any Wither the target already has, since the wither skeleton attack adds its own
        // Wither effect.
        MobEffectInstance witherBefore = entity instanceof LivingEntity living && living.hasEffect(MobEffects.WITHER)
                ? new MobEffectInstance(living.getEffect(MobEffects.WITHER))
                : null;

        boolean didHit = super.doHurtTarget(entity);

        // Discard the wither effect applied by the hit, keeping any the target already had
        if (didHit && entity instanceof LivingEntity living) {
            // For example, a target with 3 seconds of Wither before the hit ends with that
            // 3-second copy, and one with none ends with none.
            living.removeEffect(MobEffects.WITHER);
            if (witherBefore != null) {
                living.addEffect(witherBefore);
            }
        }

        return didHit;
    }

    @Override
    protected void customServerAiStep() {
        if (this.level() instanceof ServerLevel serverLevel) {
            // Looks the target up before the countdown, so on the tick retaliationTicks goes from
            // 1 to 0 the target is still used once.
            LivingEntity retaliationTarget = getRetaliationTarget(serverLevel);
            if (this.retaliationTicks > 0) {
                this.retaliationTicks -= 1;
            }

            // 12544 is 112 squared. A retaliation target that is further away, dead or expired is
            // dropped, and the boss falls back to its challenger, or to no target if the
            // challenger is absent, dead or spectating.
            if (retaliationTarget != null && this.distanceToSqr(retaliationTarget) <= 12544.0) {
                super.setTarget(retaliationTarget);
            } else {
                this.retaliationTargetUuid = null;
                this.retaliationTicks = 0;

                ServerPlayer challenger = getChallenger(serverLevel);
                if (challenger != null && challenger.isAlive() && !challenger.isSpectator()) {
                    super.setTarget(challenger);
                } else {
                    super.setTarget(null);
                }
            }
        }

        super.customServerAiStep();

        // Reasserts the retaliation target after the vanilla AI step has run.
        if (this.level() instanceof ServerLevel serverLevel) {
            LivingEntity retaliationTarget = getRetaliationTarget(serverLevel);
            if (retaliationTarget != null) {
                super.setTarget(retaliationTarget);
            }
        }

        // Sets progress to the health fraction, so 600 of 1200 gives 0.5, which is also the
        // enraged threshold below.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        this.bossEvent.setName(this.getDisplayName());

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntity target = this.getTarget();
        boolean enraged = this.getHealth() <= this.getMaxHealth() * 0.5F;

        if (target != null && target.isAlive()) {
            // Counts both cooldowns down only while a live target exists, so they pause while the
            // boss has none.
            if (--this.projectileCooldown <= 0) {
                this.projectileCooldown = enraged ? 34 : 58;
                fireVolley(serverLevel, target, enraged);
            }

            if (--this.infernoCooldown <= 0) {
                this.infernoCooldown = enraged ? 105 : 165;
                unleashInferno(serverLevel);
            }
        }

        // Each wave fires once: the first at 840 health or less, the second at 420 or less. A hit
        // that crosses both thresholds summons both waves, ten guards, in one tick.
        if (!this.summonedFirstWave && this.getHealth() <= this.getMaxHealth() * 0.7F) {
            this.summonedFirstWave = true;
            summonGuards(serverLevel, 4);
        }

        if (!this.summonedSecondWave && this.getHealth() <= this.getMaxHealth() * 0.35F) {
            this.summonedSecondWave = true;
            summonGuards(serverLevel, 6);
            this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 1, false, true));
            this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0, false, true));
        }

        if (this.tickCount % 8 == 0) {
            serverLevel.sendParticles(enraged ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME, this.getX(), this.getY() + 2.1, this.getZ(), enraged ? 12 : 6, 0.75, 1.35, 0.75, 0.025);
        }
    }

    /**
     * Aims from eye to eye. Enraged, it fires three power-1 fireballs turned by -0.13, 0 and 0.13
     * radians around the vertical axis; otherwise it fires one power-2 fireball straight at the
     * target. Every fireball spawns just below the boss's eyes.
     */
    private void fireVolley(ServerLevel serverLevel, LivingEntity target, boolean enraged) {
        Vec3 aim = target.getEyePosition().subtract(this.getEyePosition());
        Vec3 direction = aim.normalize();

        if (enraged) {
            for (int i = -1; i <= 1; i++) {
                Vec3 shot = direction.yRot(i * 0.13F);
                LargeFireball fireball = new LargeFireball(serverLevel, this, shot, 1);
                fireball.setPos(this.getX(), this.getEyeY() - 0.15, this.getZ());
                serverLevel.addFreshEntity(fireball);
            }
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.8F, 0.68F);
        } else {
            LargeFireball fireball = new LargeFireball(serverLevel, this, direction, 2);
            fireball.setPos(this.getX(), this.getEyeY() - 0.15, this.getZ());
            serverLevel.addFreshEntity(fireball);
            serverLevel.playSound(null, this.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.6F, 0.55F);
        }
    }

    private void unleashInferno(ServerLevel serverLevel) {
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), this.getY() + 1.0, this.getZ(), 90, 5.5, 1.0, 5.5, 0.04);
        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 0.7, this.getZ(), 120, 6.5, 0.45, 6.5, 0.07);
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.0F, 0.55F);

        LivingEntity target = this.getTarget();
        // Hits only if the target's box touches the boss's box grown by 10 blocks each way. The
        // hit deals 10 damage, sets 7 seconds of fire, and pushes the target 1.15 away
        // horizontally and 0.55 upward.
        if (target != null && target.isAlive() && this.getBoundingBox().inflate(10.0).intersects(target.getBoundingBox())) {
            target.hurt(this.damageSources().mobAttack(this), 10.0F);
            target.igniteForSeconds(7.0F);
            Vec3 knockback = target.position().subtract(this.position()).normalize().scale(1.15);
            target.setDeltaMovement(knockback.x, 0.55, knockback.z);
            // Marks the velocity change so it is sent to the client.
            target.hurtMarked = true;
        }

        BlockPos origin = this.blockPosition();
        // Places thirty points, one every 12 degrees, at distances cycling 6, 7, 8. At 24 degrees
        // the distance is 8 and the offset rounds to (7, 3).
        for (int angle = 0; angle < 360; angle += 12) {
            double radians = Math.toRadians(angle);
            int distance = 6 + ((angle / 12) % 3);
            BlockPos firePos = origin.offset((int) Math.round(Math.cos(radians) * distance), 0, (int) Math.round(Math.sin(radians) * distance));
            // Drop down to the ground, at most four blocks below the boss
            while (firePos.getY() > origin.getY() - 4 && serverLevel.getBlockState(firePos).isAir()) {
                firePos = firePos.below();
            }
            // Places fire on the block above where the descent stopped, only if that spot is air
            // and fire can stand there. A start inside a solid block is checked as it is.
            if (serverLevel.getBlockState(firePos.above()).isAir() && Blocks.FIRE.defaultBlockState().canSurvive(serverLevel, firePos.above())) {
                serverLevel.setBlockAndUpdate(firePos.above(), Blocks.FIRE.defaultBlockState());
            }
        }
    }

    private void summonGuards(ServerLevel serverLevel, int amount) {
        for (int i = 0; i < amount; i++) {
            // Spaces guards evenly on a 5-block circle, so four land at 0, 90, 180 and 270
            // degrees. Each copies the boss's current target, which may be null.
            double angle = Math.PI * 2.0 * i / amount;
            WitherSkeleton guard = EntityType.WITHER_SKELETON.create(serverLevel);
            if (guard == null) {
                continue;
            }

            guard.moveTo(this.getX() + Math.cos(angle) * 5.0, this.getY(), this.getZ() + Math.sin(angle) * 5.0, this.random.nextFloat() * 360.0F, 0.0F);
            guard.setTarget(this.getTarget());
            guard.setPersistenceRequired();
            serverLevel.addFreshEntity(guard);
        }
        serverLevel.playSound(null, this.blockPosition(), SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 1.4F, 1.35F);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource damageSource, boolean recentlyHit) {
        // Adds three nether stars and a heavy core on top of the normal drops.
        super.dropCustomDeathLoot(serverLevel, damageSource, recentlyHit);
        this.spawnAtLocation(new ItemStack(Items.NETHER_STAR, 3));
        this.spawnAtLocation(new ItemStack(Items.HEAVY_CORE));
        serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 2.0, this.getZ(), 260, 3.0, 2.0, 3.0, 0.12);
    }

    @Override
    public void die(DamageSource damageSource) {
        super.die(damageSource);
        // Checks dead so the citadel is marked only once death has gone through; bosses with no
        // citadel key report nothing.
        if (this.dead && this.citadelKey != Long.MIN_VALUE && this.level() instanceof ServerLevel serverLevel) {
            UpperNetherCitadelData.get(serverLevel.getServer()).markDefeated(this.citadelKey);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Adds only the challenger to the boss bar when tracking starts, while stopSeenByPlayer
        // removes any player.
        if (this.challengerUuid != null && this.challengerUuid.equals(player.getUUID())) {
            this.bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("SummonedFirstWave", this.summonedFirstWave);
        tag.putBoolean("SummonedSecondWave", this.summonedSecondWave);
        // Writes the key even when it is the Long.MIN_VALUE marker. Cooldowns and retaliation
        // state are not saved.
        tag.putLong("CitadelKey", this.citadelKey);
        if (this.challengerUuid != null) {
            tag.putUUID("Challenger", this.challengerUuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.summonedFirstWave = tag.getBoolean("SummonedFirstWave");
        this.summonedSecondWave = tag.getBoolean("SummonedSecondWave");
        // A missing key leaves the Long.MIN_VALUE marker in place, and a missing challenger clears
        // the field to null.
        if (tag.contains("CitadelKey")) {
            this.citadelKey = tag.getLong("CitadelKey");
        }
        this.challengerUuid = tag.hasUUID("Challenger") ? tag.getUUID("Challenger") : null;
        // Refreshes the bar name from the display name once the saved fields are read.
        this.bossEvent.setName(this.getDisplayName());
    }
}
