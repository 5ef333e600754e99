// Stand-in for Minecraft's Projectile: an owned flying entity that finds what it hits and posts ProjectileImpactEvent first.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        // Owner and motion are plain fields here; subclasses define their synced values.
    }

    public void setOwner(@Nullable Entity owner) {
        this.ownerUUID = owner == null ? null : owner.getUUID();
        this.cachedOwner = owner;
    }

    @Nullable
    public Entity getOwner() {
        if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) {
            return this.cachedOwner;
        }
        if (this.ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.getEntity(this.ownerUUID);
            return this.cachedOwner;
        }
        return null;
    }

    /** Sets the motion toward (x, y, z) with the given speed, spread by the inaccuracy as in the game. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add(this.spread(inaccuracy), this.spread(inaccuracy), this.spread(inaccuracy))
                .scale(velocity);
        this.setDeltaMovement(motion);
        double horizontal = motion.horizontalDistance();
        this.setYRot((float) (Math.atan2(motion.x, motion.z) * 180.0 / Math.PI));
        this.setXRot((float) (Math.atan2(motion.y, horizontal) * 180.0 / Math.PI));
    }

    private double spread(float inaccuracy) {
        return (this.random.nextDouble() - this.random.nextDouble()) * 0.0172275 * inaccuracy;
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        float rad = (float) Math.PI / 180.0F;
        double x = -Math.sin(yRot * rad) * Math.cos(xRot * rad);
        double y = -Math.sin((xRot + zOffset) * rad);
        double z = Math.cos(yRot * rad) * Math.cos(xRot * rad);
        this.shoot(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        this.setDeltaMovement(this.getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    @Override
    public void tick() {
        if (!this.leftOwner) {
            Entity owner = this.getOwner();
            // Checks only the owner's own box, whereas the game also counts the owner's vehicle
            // and its passengers.
            this.leftOwner = owner == null || !owner.getBoundingBox().inflate(1.0).intersects(this.getBoundingBox());
        }
        super.tick();
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) {
            return false;
        }
        Entity owner = this.getOwner();
        // Refuses every target while the owner rides something and the projectile has not left it;
        // the game only skips entities riding the same vehicle as the owner.
        return owner == null || this.leftOwner || target != owner && !owner.isPassenger();
    }

    /** Plain sweep along this tick's motion: the first block with a collision box, else the nearest hittable entity. */
    protected HitResult findHitResult(Vec3 motion) {
        // Samples positions at most 0.1 apart and counts a block whose collision shape is
        // non-empty anywhere, where the game ray-clips the actual shape.
        Vec3 from = this.position();
        Vec3 to = from.add(motion);
        double length = motion.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.1));
        Vec3 step = motion.scale(1.0 / steps);
        Vec3 at = from;
        BlockHitResult blockHit = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.containing(at);
            if (!this.level().getBlockState(pos).getCollisionShape(this.level(), pos).isEmpty()) {
                blockHit = new BlockHitResult(at, Direction.getNearest(-motion.x, -motion.y, -motion.z), pos, false);
                to = at;
                break;
            }
            at = at.add(step);
        }
        AABB sweep = this.getBoundingBox().expandTowards(to.subtract(from)).inflate(0.3);
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : this.level().getEntities(this, sweep, e -> e.isPickable() && this.canHitEntity(e))) {
            double distance = entity.distanceToSqr(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        if (best != null) {
            return new EntityHitResult(best);
        }
        return blockHit != null ? blockHit : BlockHitResult.miss(to, Direction.getNearest(motion.x, motion.y, motion.z), BlockPos.containing(to));
    }

    /** NeoForge's ProjectileImpactEvent comes first; a cancelled impact does nothing. */
    protected boolean hitTargetOrDeflectSelf(HitResult result) {
        // Never deflects; the game's method can bounce the projectile off entities that deflect
        // projectiles and returns that deflection.
        if (result.getType() == HitResult.Type.MISS) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result)).isCanceled()) {
            return false;
        }
        this.onHit(result);
        return true;
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
        // Hook: subclasses hurt the entity they hit.
    }

    /**
     * Empty here, while the game's method lets the hit block react through onProjectileHit.
     */
    protected void onHitBlock(BlockHitResult result) {
        // Hook: subclasses stick in or burst on the block they hit.
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.ownerUUID != null) {
            tag.putUUID("Owner", this.ownerUUID);
        }
        if (this.leftOwner) {
            tag.putBoolean("LeftOwner", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
            this.cachedOwner = null;
        }
        this.leftOwner = tag.getBoolean("LeftOwner");
    }
}
