/*
 * A boss monster that melee-attacks players, periodically summons Nocteran minions around itself
 * and teleports behind its target, and gets shorter cooldowns, an extra minion and extra hit
 * effects once at or below half health. Its boss bar is updated every server AI step and is shown
 * only to players currently tracking the entity. On death it drops plates and an eye item, and
 * marks its linked citadel defeated if a key was set through setCitadelKey. That key is saved and
 * loaded with the entity.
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
     * Progress is refreshed in customServerAiStep, and players are added or removed in
     * startSeenByPlayer and stopSeenByPlayer.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.obsidiansurvival.noctarch"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Both cooldowns are in AI steps and are counted down once per customServerAiStep; these are
     * the delays before the first summon and the first blink.
     */
    private int summonCooldown = 180;
    private int blinkCooldown = 120;
    /**
     * Long.MIN_VALUE means no linked citadel; dropCustomDeathLoot records a defeat only when the
     * key differs from it.
     */
    private long citadelKey = Long.MIN_VALUE;

    public Noctarch(EntityType<? extends Noctarch> type, Level level) {
        super(type, level);
        this.xpReward = 80;
        // Keeps the boss from despawning when players move away.
        this.setPersistenceRequired();
        bossEvent.setDarkenScreen(true);
        bossEvent.setCreateWorldFog(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 380.0)
                .add(Attributes.ATTACK_DAMAGE, 15.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.88)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0);
    }

    public void setCitadelKey(long key) {
        this.citadelKey = key;
    }

    public long getCitadelKey() {
        return citadelKey;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, false));
        goalSelector.addGoal(7, new RandomStrollGoal(this, 0.55));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 24.0f));
        // setAlertOthers makes this goal call alertOthers when the boss is hurt, which the
        // override extends to minions.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            // The game's alert reaches only mobs of the boss's own class: its Nocteran minions are alerted here
            @Override
            protected void alertOthers() {
                super.alertOthers();
                // FOLLOW_RANGE is 64, so the search box reaches 64 blocks horizontally but only 10
                // vertically.
                double range = getFollowDistance();
                for (Nocteran minion : Noctarch.this.level().getEntitiesOfClass(Nocteran.class, Noctarch.this.getBoundingBox().inflate(range, 10.0, range))) {
                    // Only minions without a target are redirected, so a minion already fighting
                    // keeps its current target.
                    if (minion.getTarget() == null && Noctarch.this.getLastHurtByMob() != null) alertOther(minion, Noctarch.this.getLastHurtByMob());
                }
            }
        }.setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // For example, 190 of 380 health sets the bar to 0.5.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        // Summoning, particles and the attacker lookup below all need the server level.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The same half-health test gates Weakness in doHurtTarget; for example, 190 or less of
        // 380 health counts.
        boolean enraged = getHealth() <= getMaxHealth() * 0.50f;
        LivingEntity target = getTarget();

        // Summons fire even with no target, and the minions then pick targets themselves. The
        // reset is 115–159 steps when enraged and 185–244 steps otherwise.
        if (--summonCooldown <= 0) {
            summonCooldown = enraged ? 115 + random.nextInt(45) : 185 + random.nextInt(60);
            summonMinions(serverLevel, target, enraged ? 3 : 2);
        }

        // The countdown continues while there is no target, so it can sit at or below zero and
        // then fire on the first step a living target appears.
        if (--blinkCooldown <= 0 && target != null && target.isAlive()) {
            blinkCooldown = enraged ? 55 + random.nextInt(35) : 95 + random.nextInt(50);
            blinkNearTarget(serverLevel, target);
        }

        // A 70-step Speed effect is renewed every 50 steps, so the overlap keeps it active for as
        // long as the boss is enraged.
        if (enraged && tickCount % 50 == 0) {
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 70, 0, false, false));
        }
    }

    private void summonMinions(ServerLevel level, LivingEntity target, int count) {
        // Minions are capped at 6 alive within 28 blocks. For example, with 5 nearby and count 3,
        // only 1 is allowed; with 6 or more nearby, none is.
        int nearby = level.getEntitiesOfClass(Nocteran.class, getBoundingBox().inflate(28), e -> e.isAlive()).size();
        int allowed = Math.min(count, Math.max(0, 6 - nearby));
        for (int i = 0; i < allowed; i++) {
            Nocteran minion = VanillaPlusPlusMod.NOCTERAN_ENTITY.get().create(level);
            // A failed create uses up that slot without a retry.
            if (minion == null) {
                continue;
            }
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Minions are placed on a ring 5 to 9 blocks out at the boss's own height.
            double radius = 5.0 + random.nextDouble() * 4.0;
            minion.moveTo(getX() + Math.cos(angle) * radius, getY(), getZ() + Math.sin(angle) * radius,
                    random.nextFloat() * 360.0f, 0.0f);
            minion.finalizeSpawn(level, level.getCurrentDifficultyAt(minion.blockPosition()), MobSpawnType.EVENT, null);
            if (target != null) {
                minion.setTarget(target);
            }
            minion.setPersistenceRequired();
            // A minion whose spot is blocked is dropped rather than moved, so fewer than the
            // allowed number may appear.
            if (level.noCollision(minion)) {
                level.addFreshEntity(minion);
            }
        }
        // The effect and the shriek play even when no minion was spawned.
        level.levelEvent(2004, blockPosition(), 0);
        level.playSound(null, blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 1.0f, 0.55f);
    }

    private void blinkNearTarget(ServerLevel level, LivingEntity target) {
        Vec3 forward = target.getViewVector(1.0f).normalize();
        // Up to 8 random spots are tried. If all of them collide, the boss stays where it is, and
        // the cooldown has already been reset.
        for (int attempt = 0; attempt < 8; attempt++) {
            double side = (random.nextDouble() - 0.5) * 8.0;
            double back = 4.0 + random.nextDouble() * 4.0;
            // The spot is 4–8 blocks behind the target's look direction, shifted up to 4 blocks
            // sideways along the perpendicular. For example, with the target facing +x, back 6 and
            // side 2, the spot is x−6, z−2 from the target.
            double x = target.getX() - forward.x * back + forward.z * side;
            double z = target.getZ() - forward.z * back - forward.x * side;
            double oldX = getX();
            double oldY = getY();
            double oldZ = getZ();
            // The boss is moved first because noCollision tests its current bounding box.
            moveTo(x, target.getY(), z, getYRot(), getXRot());
            if (level.noCollision(this)) {
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, oldX, oldY + 1.5, oldZ, 45, 0.5, 1.0, 0.5, 0.08);
                level.sendParticles(ParticleTypes.DRAGON_BREATH, getX(), getY() + 1.5, getZ(), 35, 0.6, 1.0, 0.6, 0.04);
                playSound(SoundEvents.ENDERMAN_TELEPORT, 1.2f, 0.6f);
                return;
            }
            // Restores the old position before the next attempt, so a failed spot leaves no trace.
            moveTo(oldX, oldY, oldZ, getYRot(), getXRot());
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        // The effects apply only when the base attack landed. Amplifier 1 gives Slowness II.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 140, 0));
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 70, 1));
            if (getHealth() <= getMaxHealth() * 0.50f) {
                living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 90, 0));
            }
        }
        return hit;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level,
                                       DamageSource source,
                                       boolean recentlyHitByPlayer) {
        // Looting is read from the killer's main-hand item; a non-living or absent attacker gives
        // 0.
        int looting = 0;
        if (source.getEntity() instanceof LivingEntity attacker) {
            looting = EnchantmentHelper.getItemEnchantmentLevel(
                    level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                            .getHolderOrThrow(Enchantments.LOOTING),
                    attacker.getMainHandItem());
        }
        // The base is 4–6 plates, plus 1–2 per Looting level. For example, Looting III gives 7 to
        // 12.
        int amount = 4 + random.nextInt(3);
        for (int i = 0; i < looting; i++) {
            amount += 1 + random.nextInt(2);
        }
        spawnAtLocation(new ItemStack(VanillaPlusPlusMod.NOCTARCH_PLATE.get(), amount));
        spawnAtLocation(new ItemStack(VanillaPlusPlusMod.ABYSS_RETURN_EYE.get()));
        // Shared server-wide data records the defeat by the citadel key.
        if (citadelKey != Long.MIN_VALUE) {
            AbyssCitadelData.get(level.getServer()).markDefeated(citadelKey);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar is visible only while the player tracks this entity.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The sentinel is written as well when no citadel is linked.
        tag.putLong("CitadelKey", citadelKey);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Entities saved without the tag keep the sentinel, so their death marks nothing.
        if (tag.contains("CitadelKey")) {
            citadelKey = tag.getLong("CitadelKey");
        }
        // Renames the bar to the display name, which can be a custom name restored with the
        // entity.
        bossEvent.setName(getDisplayName());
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
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WARDEN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 1.35f;
    }
}
