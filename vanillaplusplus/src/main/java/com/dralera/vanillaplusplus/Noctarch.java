/*
 * A persistent, fire-immune boss monster with a purple boss bar that is shown to each player
 * tracking it and updated with its health on every server AI step. That step counts down two
 * cooldowns, one that summons Nocteran minions around the boss and one that teleports it behind
 * its target; both run faster once health falls to half or less. Melee hits add darkness and
 * slowness. On death the boss drops plates scaled by the killer's Looting and an abyss return eye,
 * and if a citadel key was set it marks that citadel defeated in AbyssCitadelData. The key is
 * saved with the entity, and the falling intro flag cancels the next fall damage after it is
 * started.
 */
package com.dralera.vanillaplusplus;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class Noctarch extends Monster {
    /**
     * The bar darkens the screen and adds fog for its viewers; players are added and removed as
     * the boss starts and stops being tracked.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.obsidiansurvival.noctarch"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS
    );
    /**
     * Ticks until the first summon and the first blink; each is counted down once per server AI
     * step and reset to a random delay that depends on the phase.
     */
    private int summonCooldown = 180;
    private int blinkCooldown = 120;
    /**
     * Long.MIN_VALUE marks "no citadel"; die reports a defeat only when the key differs from it.
     */
    private long citadelKey = Long.MIN_VALUE;
    /**
     * Set by startFallingIntro and cleared by the next causeFallDamage call, which then deals no
     * damage.
     */
    private boolean fallingIntro;

    public Noctarch(EntityType<? extends Noctarch> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 80;
        // Required persistence keeps the boss from despawning when players move away.
        this.setPersistenceRequired();
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setCreateWorldFog(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 380 health, 15 attack damage, 14 armor and 6 toughness; 0.88 knockback resistance
        // cancels most knockback, and the 64-block follow range is also the horizontal radius used
        // to alert minions.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 380.0)
                .add(Attributes.ATTACK_DAMAGE, 15.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.88)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0);
    }

    public void setCitadelKey(long citadelKey) {
        this.citadelKey = citadelKey;
    }
    public long getCitadelKey() {
        return this.citadelKey;
    }

    public void startFallingIntro() {
        this.fallingIntro = true;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        if (this.fallingIntro) {
            this.fallingIntro = false;
            // Only the first landing after the intro starts is spared; later falls take normal
            // damage.
            return false;
        }
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower priority numbers run first: staying afloat, then melee chase at 1.15 speed, then
        // wandering and watching players within 24 blocks.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 0.55));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            // The game's alert reaches only mobs of the boss's own class: its Nocteran minions are alerted here
            @Override
            protected void alertOthers() {
                super.alertOthers();
                // Nocterans within follow range horizontally and 10 blocks vertically that have no
                // target yet are set on the mob that last hurt the boss.
                double range = this.getFollowDistance();
                for (Nocteran minion : Noctarch.this.level().getEntitiesOfClass(Nocteran.class, Noctarch.this.getBoundingBox().inflate(range, 10.0, range))) {
                    if (minion.getTarget() == null && Noctarch.this.getLastHurtByMob() != null) this.alertOther(minion, Noctarch.this.getLastHurtByMob());
                }
            }
        }.setAlertOthers());
        // Retaliation at priority 1 wins over picking the nearest player at priority 2.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Bar progress is the health fraction, for example 190 / 380 = 0.5.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Below half health the boss acts faster and harder
        boolean phaseTwo = this.getHealth() <= this.getMaxHealth() * 0.5F;
        LivingEntity target = this.getTarget();

        // A summon fires on the step the counter reaches zero, then waits 185 to 244 steps in
        // phase one or 115 to 159 in phase two.
        if (--this.summonCooldown <= 0) {
            this.summonCooldown = phaseTwo ? 115 + this.random.nextInt(45) : 185 + this.random.nextInt(60);
            summonMinions(serverLevel, target, phaseTwo ? 3 : 2);
        }

        // The counter is decremented before the target check, so without a living target it keeps
        // going below zero and the blink fires on the first step a target exists.
        if (--this.blinkCooldown <= 0 && target != null && target.isAlive()) {
            // Next blink in 95 to 144 steps in phase one, or 55 to 89 in phase two.
            this.blinkCooldown = phaseTwo ? 55 + this.random.nextInt(35) : 95 + this.random.nextInt(50);
            blinkNearTarget(serverLevel, target);
        }

        if (phaseTwo && this.tickCount % 50 == 0) {
            this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 70, 0, false, false));
        }
    }

    private void summonMinions(ServerLevel level, LivingEntity target, int amount) {
        // Counts living Nocterans within 28 blocks of the boss's bounding box.
        int alive = level.getEntitiesOfClass(
                Nocteran.class,
                this.getBoundingBox().inflate(28.0),
                Nocteran::isAlive
        ).size();

        // At most six minions alive around the boss at once
        int toSpawn = Math.min(amount, Math.max(0, 6 - alive));
        // With five alive and a phase-two amount of 3, toSpawn is min(3, 1) = 1; with six or more
        // alive it is 0.
        for (int i = 0; i < toSpawn; i++) {
            Nocteran minion = VanillaPlusPlusMod.NOCTERAN_ENTITY.get().create(level);
            if (minion == null) {
                continue;
            }

            // A random point on a ring 5 to 9 blocks from the boss, at the boss's Y level.
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            double distance = 5.0 + this.random.nextDouble() * 4.0;
            minion.moveTo(
                    this.getX() + Math.cos(angle) * distance,
                    this.getY(),
                    this.getZ() + Math.sin(angle) * distance,
                    this.random.nextFloat() * 360.0F,
                    0.0F
            );

            // Spawn setup runs before the space check, so it also runs for a minion that is then
            // left out.
            minion.finalizeSpawn(
                    level,
                    level.getCurrentDifficultyAt(minion.blockPosition()),
                    MobSpawnType.EVENT,
                    null
            );

            if (target != null) {
                minion.setTarget(target);
            }

            minion.setPersistenceRequired();
            // A spot blocked by blocks or entities drops that minion, so fewer than toSpawn may
            // appear.
            if (level.noCollision(minion)) {
                level.addFreshEntity(minion);
            }
        }

        // The level event and shriek play after the loop even when no minion was added.
        level.levelEvent(2004, this.blockPosition(), 0);
        level.playSound(null, this.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                SoundSource.HOSTILE, 1.0F, 0.55F);
    }

    // Tries a few spots behind the target and teleports to the first free one
    private void blinkNearTarget(ServerLevel level, LivingEntity target) {
        // The target's view direction; candidate spots are placed opposite to it.
        Vec3 look = target.getViewVector(1.0F).normalize();

        for (int i = 0; i < 8; i++) {
            // Looking along +z (0, 0, 1) with back 6 and side 2 gives x = targetX + 2 and z =
            // targetZ - 6: six blocks behind the target and two to one side.
            double side = (this.random.nextDouble() - 0.5) * 8.0;
            double back = 4.0 + this.random.nextDouble() * 4.0;
            double x = target.getX() - look.x * back + look.z * side;
            double z = target.getZ() - look.z * back - look.x * side;

            double oldX = this.getX();
            double oldY = this.getY();
            double oldZ = this.getZ();

            // The boss is moved to the candidate spot at the target's height, tested for
            // collisions, and moved back if the spot is blocked.
            this.moveTo(x, target.getY(), z, this.getYRot(), this.getXRot());
            if (!level.noCollision(this)) {
                this.moveTo(oldX, oldY, oldZ, this.getYRot(), this.getXRot());
                continue;
            }

            // On the first free spot, particles mark the old and new positions, a sound plays and
            // the method returns; if all eight tries fail, the boss stays put and the cooldown
            // that was already reset still applies.
            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    oldX,
                    oldY + 1.5,
                    oldZ,
                    45,
                    0.5,
                    1.0,
                    0.5,
                    0.08
            );

            level.sendParticles(ParticleTypes.DRAGON_BREATH,
                    this.getX(),
                    this.getY() + 1.5,
                    this.getZ(),
                    35,
                    0.6,
                    1.0,
                    0.6,
                    0.04);

            this.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.2F, 0.6F);
            return;
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity living) {
            // Darkness for 140 ticks and Slowness II (amplifier 1) for 70 ticks, applied only when
            // the hit landed.
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 140, 0));
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 70, 1));

            // In phase two the hit also adds Weakness for 90 ticks.
            if (this.getHealth() <= this.getMaxHealth() * 0.5F) {
                living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, 0));
            }
        }

        return hurt;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource damageSource, boolean recentlyHit) {
        // Looting is read from the main hand of the living entity credited with the damage; any
        // other source counts as zero.
        int lootingLevel = 0;
        if (damageSource.getEntity() instanceof LivingEntity attacker) {
            var lootingEnchantment = level.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolderOrThrow(Enchantments.LOOTING);
            lootingLevel = EnchantmentHelper.getItemEnchantmentLevel(lootingEnchantment, attacker.getMainHandItem());
        }

        // 4 to 6 plates plus 1 to 2 per Looting level: Looting III adds 3 to 6, for 7 to 12 in
        // total.
        int plateAmount = 4 + this.random.nextInt(3);
        for (int i = 0; i < lootingLevel; i++) {
            plateAmount += 1 + this.random.nextInt(2);
        }

        this.spawnAtLocation(new ItemStack(VanillaPlusPlusMod.NOCTARCH_PLATE.get(), plateAmount));
        // One abyss return eye is dropped alongside the plates.
        this.spawnAtLocation(new ItemStack(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get()));
    }

    @Override
    public void die(DamageSource damageSource) {
        super.die(damageSource);
        // If super.die leaves the entity not flagged dead, or no citadel key was set, nothing is
        // recorded.
        if (this.dead && this.citadelKey != Long.MIN_VALUE && this.level() instanceof ServerLevel level) {
            AbyssCitadelData.get(level.getServer()).markDefeated(this.citadelKey);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The key is saved even when it is the sentinel, so a reloaded boss still has no citadel.
        tag.putLong("CitadelKey", this.citadelKey);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("CitadelKey")) {
            this.citadelKey = tag.getLong("CitadelKey");
        }

        // Refreshes the bar title from the display name, so a custom name loaded with the entity
        // appears on the bar.
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WARDEN_HEARTBEAT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.WARDEN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 1.35F;
    }
}
