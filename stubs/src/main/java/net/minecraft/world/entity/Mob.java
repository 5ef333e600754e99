// Stand-in for Minecraft's Mob: goals and targets that tick, a straight-line navigator, look control, spawning and equipment drops.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    private static final ResourceLocation RANDOM_SPAWN_BONUS_ID = ResourceLocation.withDefaultNamespace("random_spawn_bonus");

    protected final GoalSelector goalSelector;
    protected final GoalSelector targetSelector;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    protected int xpReward;
    public int ambientSoundTime;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;
    @Nullable
    private MobSpawnType spawnType;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.goalSelector = new GoalSelector();
        this.targetSelector = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.navigation = this.createNavigation(level);
        if (level != null && !level.isClientSide) {
            this.registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
        // A plain mob has no goals; subclasses add theirs here.
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    @Nullable
    public LivingEntity getTarget() {
        return this.target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    private boolean aggressive;

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean canAttackType(EntityType<?> type) {
        return true;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    @Nullable
    public MobSpawnType getSpawnType() {
        return this.spawnType;
    }

    /** First setup of a spawned mob: remembers how it spawned and gives it the game's random follow-range bonus. */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData spawnGroupData) {
        this.spawnType = spawnType;
        AttributeInstance followRange = this.getAttribute(Attributes.FOLLOW_RANGE);
        if (followRange != null && !followRange.hasModifier(RANDOM_SPAWN_BONUS_ID)) {
            followRange.addPermanentModifier(new AttributeModifier(RANDOM_SPAWN_BONUS_ID,
                    this.random.nextGaussian() * 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        return spawnGroupData;
    }

    // ---- home restriction ----

    public void restrictTo(BlockPos pos, int distance) {
        this.restrictCenter = pos;
        this.restrictRadius = distance;
    }

    public boolean isWithinRestriction(BlockPos pos) {
        return this.restrictRadius == -1.0F
                || this.restrictCenter.distSqr(pos) < (double) (this.restrictRadius * this.restrictRadius);
    }

    public boolean isWithinRestriction() {
        return this.isWithinRestriction(this.blockPosition());
    }

    // ---- AI ----

    @Override
    protected final void serverAiStep() {
        if (this.noAi) {
            return;
        }
        this.setJumping(false);
        // Both selectors run fully every tick here; the game alternates with a cheaper tick of
        // running goals and also ticks sensing, move control and jump control.
        this.targetSelector.tick();
        this.goalSelector.tick();
        this.navigation.tick();
        this.customServerAiStep();
        this.lookControl.tick();
    }

    protected void customServerAiStep() {
        this.yBodyRot = this.getYRot();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (this.isAlive() && this.random.nextInt(1000) < this.ambientSoundTime++) {
            this.ambientSoundTime = -this.getAmbientSoundInterval();
            this.playAmbientSound();
        }
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    public void playAmbientSound() {
        SoundEvent sound = this.getAmbientSound();
        if (sound != null) {
            this.playSound(sound, this.getSoundVolume(), this.getVoicePitch());
        }
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    // ---- attacking ----

    protected AABB getAttackBoundingBox() {
        // The game inflates the vehicle's box instead when the mob is riding.
        return this.getBoundingBox().inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        return this.getAttackBoundingBox().intersects(entity.getBoundingBox());
    }

    public boolean doHurtTarget(Entity target) {
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = this.damageSources().mobAttack(this);
        // No enchantment damage, fire aspect or post-attack effects, and the attacker's own motion
        // is not slowed after the knockback as in the game.
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            double knockback = this.getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK)
                    ? this.getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0;
            if (knockback > 0.0 && target instanceof LivingEntity living) {
                float rad = this.getYRot() * ((float) Math.PI / 180.0F);
                living.knockback(knockback * 0.5, Math.sin(rad), -Math.cos(rad));
            }
            this.setLastHurtMob(target);
        }
        return hurt;
    }

    // ---- interaction ----

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // The game's Mob.interact handles leads and spawn eggs before calling mobInteract.
        if (!this.isAlive()) {
            return InteractionResult.PASS;
        }
        return this.mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- drops ----

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return 0.085F;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.getItemBySlot(slot);
            // The game also skips items with a drop-preventing enchantment, drops items whose
            // chance is above 1 without a recent player hit, and damages the ordinary ones.
            if (!stack.isEmpty() && recentlyHit && this.random.nextFloat() < this.getEquipmentDropChance(slot)) {
                this.spawnAtLocation(stack);
                this.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Equipment, drop chances and handedness are not saved, unlike the game's Mob.
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
        if (this.noAi) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.noAi = tag.getBoolean("NoAI");
    }
}
