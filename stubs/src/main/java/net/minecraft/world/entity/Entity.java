// Stand-in for Minecraft's Entity: position, motion, box from its type's size, data and attachments, plain movement.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    private EntityDimensions dimensions;
    private AABB bb;
    private boolean onGround;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float fallDistance;
    public int tickCount;
    private int remainingFireTicks;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean shiftKeyDown;
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new java.util.ArrayList<>();
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private Collection<ItemEntity> capturedDrops;
    private boolean invisible;
    private byte sharedFlags;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = Mth.createInsecureUUID(this.random);
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        // Synced values are read straight from entityData; nothing is cached here.
    }

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
        for (SynchedEntityData.DataValue<?> value : values) {
            this.onSyncedDataUpdated(this.entityData.getAccessor(value.id()));
        }
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public Level level() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return this.level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public RegistryAccess registryAccess() {
        return this.level.registryAccess();
    }

    public DamageSources damageSources() {
        return this.level.damageSources();
    }

    public RandomSource getRandom() {
        return this.random;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    // ---- position and rotation ----

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public double getY(double scale) {
        return this.position.y + this.getBbHeight() * scale;
    }

    public int getBlockX() {
        return this.blockPosition.getX();
    }

    public int getBlockZ() {
        return this.blockPosition.getZ();
    }

    public Vec3 position() {
        return this.position;
    }

    public BlockPos blockPosition() {
        return this.blockPosition;
    }

    public float getEyeHeight() {
        return this.dimensions.eyeHeight();
    }

    public double getEyeY() {
        return this.position.y + this.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.getX(), this.getEyeY(), this.getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        double x = Mth.lerp(partialTick, this.xo, this.getX());
        double y = Mth.lerp(partialTick, this.yo, this.getY()) + this.getEyeHeight();
        double z = Mth.lerp(partialTick, this.zo, this.getZ());
        return new Vec3(x, y, z);
    }

    public final void setPos(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        this.setPosRaw(x, y, z);
        this.setBoundingBox(this.makeBoundingBox());
    }

    public void setPosRaw(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.setPosRaw(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.setYRot(yRot);
        this.setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
        this.setBoundingBox(this.makeBoundingBox());
    }

    public void moveTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.getYRot(), this.getXRot());
    }

    public void moveTo(Vec3 pos) {
        this.moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        this.moveTo(x, y, z, this.getYRot(), this.getXRot());
    }

    /** Moves the entity into another level (or the same one) and places it there. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relatives, float yRot, float xRot) {
        if (level != this.level) {
            Entity copy = this.getType().create(level);
            if (copy == null) {
                return false;
            }
            copy.restoreFrom(this);
            copy.moveTo(x, y, z, yRot, xRot);
            this.setRemoved(RemovalReason.CHANGED_DIMENSION);
            level.addDuringTeleport(copy);
        } else {
            this.moveTo(x, y, z, yRot, xRot);
        }
        return true;
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        // A non-finite angle becomes 0 here, for xRot too; Minecraft's setters log it and keep the
        // previous rotation instead.
        this.yRot = Float.isFinite(yRot) ? yRot : 0.0F;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Float.isFinite(xRot) ? xRot : 0.0F;
    }

    /**
     * Head rotation is the body yaw here; Minecraft's Entity returns 0 and ignores setYHeadRot,
     * leaving head rotation to living entities.
     */
    public float getYHeadRot() {
        return this.yRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.setYRot(yHeadRot);
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation is used, while Minecraft interpolates
        // from xRotO and yRotO.
        return this.calculateViewVector(this.getXRot(), this.getYRot());
    }

    public Vec3 getLookAngle() {
        return this.getViewVector(1.0F);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.getX() - x;
        double dy = this.getY() - y;
        double dz = this.getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity entity) {
        return this.distanceToSqr(entity.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return this.distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity entity) {
        return (float) Math.sqrt(this.distanceToSqr(entity));
    }

    // ---- size and box ----

    public EntityDimensions getDimensions(Pose pose) {
        return this.type.getDimensions();
    }

    protected AABB makeBoundingBox() {
        return this.dimensions.makeBoundingBox(this.position);
    }

    public final AABB getBoundingBox() {
        return this.bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbHeight() {
        return this.dimensions.height();
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return this.deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        this.setDeltaMovement(this.deltaMovement.add(x, y, z));
    }

    public boolean onGround() {
        return this.onGround;
    }

    public boolean isNoGravity() {
        return this.noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return this.isNoGravity() ? 0.0 : this.getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = this.getGravity();
        if (gravity != 0.0) {
            this.setDeltaMovement(this.deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    public boolean noPhysics;

    /** Moves by the given offset one axis at a time, stopping at blocks that have a collision box. */
    public void move(MoverType type, Vec3 offset) {
        if (this.noPhysics) {
            this.setPos(this.getX() + offset.x, this.getY() + offset.y, this.getZ() + offset.z);
            return;
        }
        // Minecraft's move also steps up ledges, collides with other entities and the world border
        // and applies block speed factors; none of that happens here, where only block collision
        // boxes stop the box, tried along Y, then X, then Z.
        AABB box = this.getBoundingBox();
        double dy = this.clipMove(box, 0.0, offset.y, 0.0);
        box = box.move(0.0, dy, 0.0);
        double dx = this.clipMove(box, offset.x, 0.0, 0.0);
        box = box.move(dx, 0.0, 0.0);
        double dz = this.clipMove(box, 0.0, 0.0, offset.z);
        this.horizontalCollision = dx != offset.x || dz != offset.z;
        this.verticalCollision = dy != offset.y;
        boolean landed = this.verticalCollision && offset.y < 0.0;
        this.setPos(this.getX() + dx, this.getY() + dy, this.getZ() + dz);
        if (landed) {
            if (this.fallDistance > 0.0F) {
                this.causeFallDamage(this.fallDistance, 1.0F, this.damageSources().fall());
            }
            this.fallDistance = 0.0F;
        } else if (dy < 0.0) {
            this.fallDistance -= (float) dy;
        }
        this.onGround = landed;
        Vec3 motion = this.getDeltaMovement();
        this.setDeltaMovement(dx != offset.x ? 0.0 : motion.x, this.verticalCollision ? 0.0 : motion.y, dz != offset.z ? 0.0 : motion.z);
    }

    /** How far the box can go along one axis (at most the given distance) before it hits a block. */
    private double clipMove(AABB box, double x, double y, double z) {
        double wanted = x + y + z;
        if (wanted == 0.0 || this.level.noCollision(this, box.move(x, y, z))) {
            return wanted;
        }
        // Twelve halvings of the range from 0 to 1 replace Minecraft's exact shape collision, so
        // the box can stop up to 1/4096 of the requested distance short of contact, about 0.00024
        // blocks for a 1.0 block move.
        double lo = 0.0;
        double hi = 1.0;
        for (int i = 0; i < 12; i++) {
            double mid = (lo + hi) / 2.0;
            if (this.level.noCollision(this, box.move(x * mid, y * mid, z * mid))) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return wanted * lo;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    public boolean isInLiquid() {
        // Only the fluid in the block at the entity's feet is checked, and isInWater below counts
        // lava too; Minecraft tests the fluids the box touches and keeps water and lava apart.
        return !this.level.getFluidState(this.blockPosition()).isEmpty();
    }

    public boolean isInWater() {
        return this.isInLiquid();
    }

    // ---- ticking ----

    public void tick() {
        this.baseTick();
    }

    /** The level calls this, then counts tickCount up, then calls tick(). */
    public void setOldPosAndRot() {
        this.xo = this.getX();
        this.yo = this.getY();
        this.zo = this.getZ();
        this.xRotO = this.getXRot();
        this.yRotO = this.getYRot();
    }

    public void baseTick() {
        // Fire only counts down here: water and rain never put it out and lava never lights it, as
        // they do in Minecraft.
        if (this.remainingFireTicks > 0) {
            if (this.fireImmune()) {
                this.remainingFireTicks = Math.max(0, this.remainingFireTicks - 4);
            } else {
                if (this.remainingFireTicks % 20 == 0 && !this.level.isClientSide) {
                    this.hurt(this.damageSources().onFire(), 1.0F);
                }
                this.remainingFireTicks--;
            }
        }
        if (this.getY() < this.level.getMinBuildHeight() - 64) {
            this.onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        this.discard();
    }

    // ---- fire ----

    public boolean fireImmune() {
        return this.type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        this.igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (this.remainingFireTicks < ticks) {
            this.remainingFireTicks = ticks;
        }
    }

    public void clearFire() {
        this.remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return !this.fireImmune() && this.remainingFireTicks > 0;
    }

    // ---- damage ----

    /** Entities without health take no damage; they are only marked as hurt (living entities override). */
    public boolean hurt(DamageSource source, float amount) {
        if (!this.isInvulnerableTo(source)) {
            this.hurtMarked = true;
        }
        return false;
    }

    public boolean isInvulnerable() {
        return this.invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Vanilla check, then NeoForge's EntityInvulnerabilityCheckEvent may change the answer. */
    public boolean isInvulnerableTo(DamageSource source) {
        boolean invulnerable = this.isRemoved()
                || this.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.isCreativePlayer()
                || source.is(DamageTypeTags.IS_FIRE) && this.fireImmune();
        return NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(this, source, invulnerable)).isInvulnerable();
    }

    public void kill() {
        this.remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !this.isRemoved();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return this.isAlive() && this.isPickable();
    }

    /** Called when a player's box touches this entity (items and arrows get picked up). */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        // Hook: most entities do nothing when touched.
    }

    public boolean isAttackable() {
        return true;
    }

    /** Called on the killer when it kills an entity; false stops the victim's drops. */
    public boolean killedEntity(ServerLevel level, LivingEntity entity) {
        return true;
    }

    // ---- removal ----

    public void discard() {
        this.remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        this.setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        // Riding ends here for any reason and this entity's passengers stay mounted; Minecraft
        // stops riding only for destroying reasons and dismounts every passenger.
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        if (this.vehicle != null) {
            this.stopRiding();
        }
    }

    public final boolean isRemoved() {
        return this.removalReason != null;
    }

    // ---- riding ----

    public boolean isPassenger() {
        return this.vehicle != null;
    }

    public void stopRiding() {
        if (this.vehicle != null) {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    public boolean isVehicle() {
        return !this.passengers.isEmpty();
    }

    // ---- names ----

    public Component getName() {
        Component name = this.getCustomName();
        return name != null ? name : this.getTypeName();
    }

    protected Component getTypeName() {
        return this.type.getDescription();
    }

    public Component getDisplayName() {
        // Minecraft also formats the name for the entity's team and adds a hover event; here it is
        // the bare name.
        return this.getName();
    }

    public boolean hasCustomName() {
        return this.customName != null;
    }

    @Nullable
    public Component getCustomName() {
        return this.customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    // ---- flags ----

    public boolean isShiftKeyDown() {
        // Sneaking is a plain field here, while Minecraft keeps it in shared flag 1.
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isInvisible() {
        // Minecraft reads shared flag 5 here; this field has no setter, so it is always false.
        return this.invisible;
    }

    // The synced flag byte; index 6 is "glowing". Public as the mod's access transformer makes them.
    public boolean getSharedFlag(int flag) {
        // The flags are a plain byte here, not part of entityData as in Minecraft.
        return (this.sharedFlags & 1 << flag) != 0;
    }

    public void setSharedFlag(int flag, boolean set) {
        this.sharedFlags = (byte) (set ? this.sharedFlags | 1 << flag : this.sharedFlags & ~(1 << flag));
    }

    public Set<String> getTags() {
        return this.tags;
    }

    /** NeoForge: data kept with the entity and saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    // ---- tracking (single process: the level tells entities which players see them) ----

    public void startSeenByPlayer(ServerPlayer player) {
        // Hook: subclasses (boss bars) react when a player starts tracking the entity.
    }

    public void stopSeenByPlayer(ServerPlayer player) {
        // Hook: subclasses (boss bars) react when a player stops tracking the entity.
    }

    // ---- sound and drops ----

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!this.isSilent()) {
            this.level.playSound(null, this.getX(), this.getY(), this.getZ(), sound, this.getSoundSource(), volume, pitch);
        }
    }

    public void playSound(SoundEvent sound) {
        this.playSound(sound, 1.0F, 1.0F);
    }

    public boolean isSilent() {
        // Always false here; Minecraft reads the synced silent value, which the "Silent" save key
        // also sets.
        return false;
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item) {
        return this.spawnAtLocation(new ItemStack(item), 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        return this.spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || this.level.isClientSide) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level, this.getX(), this.getY() + yOffset, this.getZ(), stack);
        item.setDefaultPickUpDelay();
        if (this.capturedDrops != null) {
            this.capturedDrops.add(item);
        } else {
            this.level.addFreshEntity(item);
        }
        return item;
    }

    /** NeoForge: while a collection is set, drops go into it instead of the level; returns the previous one. */
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> drops) {
        Collection<ItemEntity> previous = this.capturedDrops;
        this.capturedDrops = drops;
        return previous;
    }

    @Nullable
    public Collection<ItemEntity> captureDrops() {
        return this.capturedDrops;
    }

    // ---- interaction ----

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Plain ray march from the eyes: the first block with a collision box within reach, or a miss. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // Minecraft's pick does an exact ray clip against block outline shapes; here the ray steps
        // 0.05 blocks against collision shapes, so the hit point is the first sample inside a
        // block and the face is the one facing back along the ray, not the one actually crossed.
        Vec3 from = this.getEyePosition(partialTick);
        Vec3 step = this.getViewVector(partialTick).scale(0.05);
        Vec3 at = from;
        for (double d = 0.0; d <= distance; d += 0.05) {
            BlockPos pos = BlockPos.containing(at);
            BlockState state = this.level.getBlockState(pos);
            boolean fluid = hitFluids && !this.level.getFluidState(pos).isEmpty();
            if (fluid || !state.getCollisionShape(this.level, pos).isEmpty()) {
                return new BlockHitResult(at, net.minecraft.core.Direction.getNearest(-step.x, -step.y, -step.z), pos, false);
            }
            at = at.add(step);
        }
        return BlockHitResult.miss(at, net.minecraft.core.Direction.getNearest(step.x, step.y, step.z), BlockPos.containing(at));
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", this.newDoubleList(this.getX(), this.getY(), this.getZ()));
        tag.put("Motion", this.newDoubleList(this.deltaMovement.x, this.deltaMovement.y, this.deltaMovement.z));
        // Minecraft saves rotation as a two-float "Rotation" list, so data written by it has no
        // Yaw or Pitch and load reads both as 0.
        tag.putFloat("Yaw", this.getYRot());
        tag.putFloat("Pitch", this.getXRot());
        tag.putFloat("FallDistance", this.fallDistance);
        tag.putShort("Fire", (short) this.remainingFireTicks);
        tag.putBoolean("OnGround", this.onGround);
        tag.putBoolean("Invulnerable", this.invulnerable);
        tag.putUUID("UUID", this.uuid);
        if (this.customName != null) {
            // Only the plain text is kept, and load makes a literal of it; Minecraft stores the
            // name as JSON text, keeping its style.
            tag.putString("CustomName", this.customName.getString());
        }
        if (this.noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (!this.tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : this.tags) {
                list.add(net.minecraft.nbt.StringTag.valueOf(t));
            }
            tag.put("Tags", list);
        }
        if (this.persistentData != null) {
            tag.put("NeoForgeData", this.persistentData.copy());
        }
        this.addAdditionalSaveData(tag);
        return tag;
    }

    public boolean save(CompoundTag tag) {
        // Any removal blocks saving here, even UNLOADED_TO_CHUNK, whose save flag is true;
        // Minecraft refuses only reasons without that flag.
        if (this.isRemoved()) {
            return false;
        }
        ResourceLocation key = EntityType.getKey(this.type);
        tag.putString("id", key.toString());
        this.saveWithoutId(tag);
        return true;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        if (pos.size() == 3) {
            this.moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        }
        if (motion.size() == 3) {
            this.setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        this.customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        this.noGravity = tag.getBoolean("NoGravity");
        this.tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) {
            this.tags.add(tagList.getString(i));
        }
        if (tag.contains("NeoForgeData")) {
            this.persistentData = tag.getCompound("NeoForgeData").copy();
        }
        this.readAdditionalSaveData(tag);
    }

    /** Copies everything saved (and the attachments) from an entity that is being replaced by this one. */
    public void restoreFrom(Entity entity) {
        CompoundTag tag = entity.saveWithoutId(new CompoundTag());
        tag.remove("Dimension");
        this.load(tag);
    }

    protected ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "['" + this.getName().getString() + "'/" + this.id
                + ", x=" + String.format("%.2f", this.getX()) + ", y=" + String.format("%.2f", this.getY())
                + ", z=" + String.format("%.2f", this.getZ()) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        /**
         * Nothing reads destroy or save here; Minecraft exposes them as shouldDestroy and
         * shouldSave.
         */
        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

    }
}
