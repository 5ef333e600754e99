// Stand-in for Minecraft's LivingEntity: health through attributes, damage and death with NeoForge's events, effects, equipment.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public int invulnerableTime;
    public float yBodyRot;
    public float yHeadRot;
    public float xxa;
    public float yya;
    public float zza;
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    protected boolean dead;
    protected boolean jumping;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    @Nullable
    protected Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = this.getMaxHealth();
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Health and effects are plain fields here; subclasses define their synced values.
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS);
    }

    // ---- attributes and health ----

    public AttributeMap getAttributes() {
        return this.attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return this.attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return Mth.floor(this.getAttributeValue(Attributes.ARMOR));
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, this.getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) this.getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        float health = this.getHealth();
        if (health > 0.0F) {
            this.setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return this.getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !this.isRemoved() && this.getHealth() > 0.0F;
    }

    @Override
    protected void onBelowWorld() {
        this.hurt(this.damageSources().fellOutOfWorld(), 4.0F);
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    public boolean isBaby() {
        return false;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        return this.addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!this.canBeAffected(effect)) {
            return false;
        }
        MobEffectInstance current = this.activeEffects.get(effect.getEffect());
        if (current == null) {
            this.activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().addAttributeModifiers(this.getAttributes(), effect.getAmplifier());
            return true;
        }
        if (current.update(effect)) {
            current.getEffect().value().addAttributeModifiers(this.getAttributes(), current.getAmplifier());
            return true;
        }
        return false;
    }

    /**
     * Always true in this stub; the game's version refuses some effects for immune entity types
     * and lets NeoForge's MobEffectEvent.Applicable decide.
     */
    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return this.activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return this.activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = this.activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        removed.getEffect().value().removeAttributeModifiers(this.getAttributes());
        return true;
    }

    public boolean removeAllEffects() {
        // This also runs on the client here, while the game's version returns false at once on the
        // client side.
        boolean any = !this.activeEffects.isEmpty();
        for (Holder<MobEffect> effect : List.copyOf(this.activeEffects.keySet())) {
            this.removeEffect(effect);
        }
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance effect : List.copyOf(this.activeEffects.values())) {
            if (!effect.tick(this, () -> { })) {
                if (!this.level().isClientSide) {
                    this.removeEffect(effect.getEffect());
                }
            }
        }
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getMainHandItem() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return this.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return this.getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        this.setItemSlot(getSlotForHand(hand), stack);
    }

    /** The game's equipment check each server tick: modifiers of what was taken off go, those of what was put on come. */
    private void detectEquipmentUpdates() {
        // No LivingEquipmentChangeEvent is posted and no equipment packet is sent, both of which
        // the game's check does for a changed slot.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = this.getItemBySlot(slot);
            if (ItemStack.matches(old, now)) {
                continue;
            }
            old.getAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = this.getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                }
            });
            now.getAttributeModifiers().forEach(slot, (attribute, modifier) -> {
                AttributeInstance instance = this.getAttribute(attribute);
                if (instance != null) {
                    instance.addOrUpdateTransientModifier(modifier);
                }
            });
            this.lastEquipment.put(slot, now.copy());
        }
    }

    // ---- using items (bows, food ...) ----

    public void startUsingItem(InteractionHand hand) {
        // No LivingEntityUseItemEvent.Start is posted, so nothing can cancel the use or change its
        // duration as NeoForge allows.
        ItemStack stack = this.getItemInHand(hand);
        if (!stack.isEmpty() && !this.isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getUseDuration(this);
            this.swingingArm = hand;
        }
    }

    public boolean isUsingItem() {
        return !this.useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return this.useItem;
    }

    public int getUseItemRemainingTicks() {
        return this.useItemRemaining;
    }

    public InteractionHand getUsedItemHand() {
        return this.swingingArm;
    }

    public void releaseUsingItem() {
        if (!this.useItem.isEmpty()) {
            this.useItem.releaseUsing(this.level(), this, this.useItemRemaining);
        }
        this.stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    protected void updatingUsingItem() {
        if (!this.isUsingItem()) {
            return;
        }
        // This compares by reference, so any other stack object in that hand stops the use; the
        // game keeps using a stack of the same item.
        if (this.getItemInHand(this.getUsedItemHand()) != this.useItem) {
            this.stopUsingItem();
            return;
        }
        this.useItem.onUseTick(this.level(), this, this.useItemRemaining);
        if (--this.useItemRemaining <= 0 && !this.level().isClientSide) {
            InteractionHand hand = this.getUsedItemHand();
            ItemStack result = this.useItem.finishUsingItem(this.level(), this);
            this.stopUsingItem();
            this.setItemInHand(hand, result);
        }
    }

    /** An equipped item broke: stop using it if it was in use. */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {
        if (slot.getType() == EquipmentSlot.Type.HAND && this.useItem.is(item)) {
            this.stopUsingItem();
        }
    }

    public void swing(InteractionHand hand) {
        // This always restarts the swing; the game's version restarts it only when no swing runs
        // or the current one is half done, and it tells clients.
        this.swinging = true;
        this.swingTime = 0;
        this.swingingArm = hand;
    }

    // ---- combat ----

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return this.lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return this.lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = this.tickCount;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    @Nullable
    public LivingEntity getKillCredit() {
        if (this.lastHurtByPlayer != null) {
            return this.lastHurtByPlayer;
        }
        return this.lastHurtByMob;
    }

    public boolean canAttack(LivingEntity target) {
        // Difficulty is ignored here; the game's version refuses a player target on Peaceful.
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !this.isInvulnerable() && this.canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !this.isSpectator() && this.isAlive();
    }

    public boolean isAlliedTo(Entity other) {
        // Always false in this stub, while the game's Entity compares scoreboard teams.
        return false;
    }

    /** Plain line of sight: no block with a collision box between the two eye positions. */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != this.level()) {
            return false;
        }
        Vec3 from = this.getEyePosition();
        Vec3 to = entity.getEyePosition();
        double distance = from.distanceTo(to);
        if (distance > 128.0) {
            return false;
        }
        Vec3 step = to.subtract(from).normalize().scale(0.25);
        Vec3 at = from;
        // This samples a point every 0.25 blocks and counts any block with a collision shape as
        // blocking; the game casts one ray with level.clip against the exact shapes, so a slab the
        // ray misses does not block it there.
        for (double d = 0.0; d < distance; d += 0.25) {
            BlockPos pos = BlockPos.containing(at);
            if (!this.level().getBlockState(pos).getCollisionShape(this.level(), pos).isEmpty()) {
                return false;
            }
            at = at.add(step);
        }
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source) || this.level().isClientSide || this.isDeadOrDying()) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FIRE) && this.hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) {
            return false;
        }
        amount = container.getNewDamage();
        if (amount < 0.0F) {
            amount = 0.0F;
        }
        boolean blocked = amount > 0.0F && this.isDamageSourceBlocked(source);
        if (blocked) {
            this.hurtCurrentlyUsedShield(amount);
            amount = 0.0F;
        }
        boolean hurtNow = true;
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) {
                return false;
            }
            this.actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
            hurtNow = false;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            this.actuallyHurt(source, amount);
            this.hurtDuration = 10;
            this.hurtTime = this.hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && attacker != this) {
            this.setLastHurtByMob(living);
            if (attacker instanceof Player player) {
                this.setLastHurtByPlayer(player);
            }
        }
        if (hurtNow && attacker != null) {
            this.hurtMarked = true;
            Entity direct = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
            double dx = direct.getX() - this.getX();
            double dz = direct.getZ() - this.getZ();
            if (dx * dx + dz * dz > 1.0E-4) {
                this.knockback(0.4, dx, dz);
            }
        }
        // This goes straight to die, with no totem-of-undying check as in the game's hurt.
        if (this.isDeadOrDying()) {
            this.die(source);
        } else if (hurtNow && !blocked) {
            SoundEvent sound = this.getHurtSound(source);
            if (sound != null) {
                this.playSound(sound, this.getSoundVolume(), this.getVoicePitch());
            }
        }
        return !blocked;
    }

    /** Raising a shield (an item used with the BLOCK animation) blocks from the fifth tick on. */
    public boolean isBlocking() {
        return this.isUsingItem() && this.useItem.getUseAnimation() == net.minecraft.world.item.UseAnim.BLOCK
                && this.useItem.getUseDuration(this) - this.useItemRemaining >= 5;
    }

    /** A raised shield blocks what comes at it from the front (the direct entity's side). */
    public boolean isDamageSourceBlocked(DamageSource source) {
        Entity direct = source.getDirectEntity();
        if (direct == null || !this.isBlocking()) {
            return false;
        }
        Vec3 view = this.calculateViewVector(0.0F, this.getYHeadRot());
        Vec3 toSelf = this.position().subtract(direct.position());
        return new Vec3(toSelf.x, 0.0, toSelf.z).normalize().dot(view) < 0.0;
    }

    protected void hurtCurrentlyUsedShield(float damage) {
        // Hook: players wear their shield down here.
    }

    /**
     * NeoForge's LivingDamageEvent.Pre and Post are not posted here, and absorption is skipped,
     * unlike the game's actuallyHurt.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (this.isInvulnerableTo(source)) {
            return;
        }
        amount = this.getDamageAfterArmorAbsorb(source, amount);
        amount = this.getDamageAfterMagicAbsorb(source, amount);
        if (amount != 0.0F) {
            this.setHealth(this.getHealth() - amount);
        }
    }

    /**
     * The formula matches the game's armor rule, but the worn armor takes no durability damage
     * here.
     */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            return damage;
        }
        float armor = this.getArmorValue();
        float toughness = (float) this.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float f = 2.0F + toughness / 4.0F;
        float reduction = Mth.clamp(armor - damage / f, armor * 0.2F, 20.0F);
        return damage * (1.0F - reduction / 25.0F);
    }

    /**
     * Only Resistance counts here; the game's version also honours the bypass damage-type tags and
     * subtracts enchantment protection.
     */
    protected float getDamageAfterMagicAbsorb(DamageSource source, float damage) {
        MobEffectInstance resistance = this.getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) {
            int level = (resistance.getAmplifier() + 1) * 5;
            damage = Math.max(damage * (25 - level) / 25.0F, 0.0F);
        }
        return damage;
    }

    public void knockback(double strength, double x, double z) {
        // NeoForge's LivingKnockBackEvent is not posted, so nothing can change or cancel the push.
        strength *= 1.0 - this.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        this.setDeltaMovement(motion.x / 2.0 - push.x, this.onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // This uses a fixed 3-block threshold; the game reads the safe-fall-distance and
        // fall-damage-multiplier attributes and posts NeoForge's LivingFallEvent.
        int damage = Mth.ceil((fallDistance - 3.0F) * multiplier);
        if (damage > 0) {
            this.hurt(source, damage);
            return true;
        }
        return false;
    }

    @Override
    public void kill() {
        this.hurt(this.damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        if (this.isRemoved() || this.dead) {
            return;
        }
        Entity killer = source.getEntity();
        LivingEntity credit = this.getKillCredit();
        if (credit != null) {
            credit.awardKillScore(this, source);
        }
        this.dead = true;
        if (this.level() instanceof ServerLevel serverLevel) {
            if (killer == null || killer.killedEntity(serverLevel, this)) {
                this.dropAllDeathLoot(serverLevel, source);
            }
        }
        SoundEvent sound = this.getDeathSound();
        if (sound != null) {
            this.playSound(sound, this.getSoundVolume(), this.getVoicePitch());
        }
    }

    public void awardKillScore(Entity killed, DamageSource source) {
        this.setLastHurtMob(killed);
    }

    /** Collects every drop (custom loot, equipment) and lets LivingDropsEvent change or cancel them. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        this.captureDrops(new ArrayList<>());
        boolean recentlyHit = this.lastHurtByPlayerTime > 0 && this.tickCount - this.lastHurtByPlayerTime < 100;
        // No loot table roll, experience drop or doMobLoot gamerule check happens here, all of
        // which the game's version has.
        this.dropCustomDeathLoot(level, source, recentlyHit);
        this.dropEquipment();
        Collection<ItemEntity> drops = this.captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (ItemEntity drop : drops) {
                level.addFreshEntity(drop);
            }
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Hook: mobs drop their own loot here.
    }

    protected void dropEquipment() {
        // Hook: players drop their inventory here.
    }

    protected void tickDeath() {
        this.deathTime++;
        if (this.deathTime >= 20 && !this.level().isClientSide() && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
        }
    }

    // ---- sounds ----

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        // The game centres the pitch near 1.5 for babies; this stub always centres it on 1.0.
        return (this.random.nextFloat() - this.random.nextFloat()) * 0.2F + 1.0F;
    }

    // ---- ticking and movement ----

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            this.detectEquipmentUpdates();
        }
        this.updatingUsingItem();
        this.aiStep();
        // The swing length is fixed at 6 ticks here; in the game it changes with Haste and Mining
        // Fatigue.
        if (this.swinging && ++this.swingTime >= 6) {
            this.swinging = false;
            this.swingTime = 0;
        }
        double dx = this.getX() - this.xo;
        double dz = this.getZ() - this.zo;
        this.walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
    }

    @Override
    public void baseTick() {
        // No suffocation, drowning or air supply handling happens here, unlike the game's
        // baseTick.
        super.baseTick();
        if (this.hurtTime > 0) {
            this.hurtTime--;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.lastHurtByPlayerTime > 0 && this.tickCount - this.lastHurtByPlayerTime > 100) {
            this.lastHurtByPlayer = null;
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.isAlive() || this.tickCount - this.lastHurtByMobTimestamp > 100)) {
            this.lastHurtByMob = null;
        }
        if (this.isDeadOrDying()) {
            this.tickDeath();
        }
        this.tickEffects();
    }

    public void aiStep() {
        if (this.isImmobile()) {
            this.jumping = false;
            this.xxa = 0.0F;
            this.zza = 0.0F;
        } else if (!this.level().isClientSide) {
            this.serverAiStep();
        }
        if (this.jumping && this.onGround()) {
            this.jumpFromGround();
        }
        this.travel(new Vec3(this.xxa, this.yya, this.zza));
    }

    protected boolean isImmobile() {
        return this.isDeadOrDying();
    }

    protected void serverAiStep() {
        this.yHeadRot = this.getYRot();
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected void jumpFromGround() {
        Vec3 motion = this.getDeltaMovement();
        // The jump speed is fixed at 0.42; the game uses the jump-strength attribute, the block's
        // jump factor, Jump Boost and a sprint push.
        this.setDeltaMovement(motion.x, 0.42, motion.z);
    }

    @Override
    protected double getDefaultGravity() {
        // A fixed value here; the game's version reads the gravity attribute.
        return 0.08;
    }

    /** Plain physics: move by the motion, then gravity, then drag (ground friction when standing). */
    public void travel(Vec3 input) {
        // The input vector is ignored, so strafe and forward values move nothing; the game turns
        // them into motion and uses the block's own friction.
        this.move(MoverType.SELF, this.getDeltaMovement());
        Vec3 motion = this.getDeltaMovement();
        double friction = this.onGround() ? 0.546 : 0.91;
        this.setDeltaMovement(motion.x * friction, (motion.y - this.getGravity()) * 0.98, motion.z * friction);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            this.setHealth(tag.getFloat("Health"));
        }
        this.hurtTime = tag.getShort("HurtTime");
        this.deathTime = tag.getShort("DeathTime");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only health and two timers are saved; the game also stores active effects, attributes
        // and absorption.
        tag.putFloat("Health", this.getHealth());
        tag.putShort("HurtTime", (short) this.hurtTime);
        tag.putShort("DeathTime", (short) this.deathTime);
    }
}
