// Stand-in for Minecraft's AbstractArrow: falls under gravity, hurts by speed times base damage, sticks in blocks, can be picked up.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    protected boolean inGround;
    protected int inGroundTime;
    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    private double baseDamage = 2.0;
    private int life;
    private ItemStack pickupItemStack;
    @Nullable
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = this.getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level, ItemStack pickupItemStack,
                            @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, level, pickupItemStack, firedFromWeapon);
        this.setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        this.setOwner(owner);
        if (owner instanceof Player) {
            this.pickup = Pickup.ALLOWED;
        }
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected ItemStack getPickupItem() {
        return this.pickupItemStack.copy();
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public double getBaseDamage() {
        return this.baseDamage;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.shakeTime > 0) {
            this.shakeTime--;
        }
        // Stays stuck for good once in the ground, whereas the game makes the arrow fall again
        // when its block is removed.
        if (this.inGround) {
            this.inGroundTime++;
            if (!this.level().isClientSide && ++this.life >= 1200) {
                this.discard();
            }
            return;
        }
        this.inGroundTime = 0;
        Vec3 motion = this.getDeltaMovement();
        if (!this.level().isClientSide) {
            HitResult hit = this.findHitResult(motion);
            if (this.hitTargetOrDeflectSelf(hit) && (this.isRemoved() || this.inGround)) {
                return;
            }
        }
        motion = this.getDeltaMovement();
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        double horizontal = motion.horizontalDistance();
        this.setYRot((float) (Mth.atan2(motion.x, motion.z) * 180.0 / Math.PI));
        this.setXRot((float) (Mth.atan2(motion.y, horizontal) * 180.0 / Math.PI));
        float drag = this.isInWater() ? 0.6F : 0.99F;
        this.setDeltaMovement(motion.scale(drag).add(0.0, -this.getGravity(), 0.0));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        double speed = this.getDeltaMovement().length();
        // No critical-hit bonus here; the game adds a random extra amount for critical arrows.
        int damage = (int) Math.ceil(Mth.clamp(speed * this.baseDamage, 0.0, 2.147483647E9));
        Entity owner = this.getOwner();
        if (owner instanceof LivingEntity living) {
            living.setLastHurtMob(target);
        }
        boolean burning = this.isOnFire();
        if (burning) {
            target.igniteForSeconds(5.0F);
        }
        if (target.hurt(this.damageSources().arrow(this, owner != null ? owner : this), (float) damage)) {
            // Always discarded after a successful hurt, whereas piercing arrows pass through in
            // the game.
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
            this.setYRot(this.getYRot() + 180.0F);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        Vec3 at = result.getLocation();
        // Sits exactly at the hit point; the game backs the arrow off slightly along its motion.
        this.setPos(at.x, at.y, at.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.inGround = true;
        this.shakeTime = 7;
    }

    /** A player touching an arrow in the ground picks it up (creative players just remove it). */
    @Override
    public void playerTouch(Player player) {
        if (this.level().isClientSide || !this.inGround || this.shakeTime > 0) {
            return;
        }
        boolean picked = switch (this.pickup) {
            case ALLOWED -> player.getInventory().add(this.getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (picked) {
            // Discards without calling player.take, so no pickup animation is sent as in the game.
            this.discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) this.life);
        tag.putBoolean("inGround", this.inGround);
        tag.putByte("pickup", (byte) this.pickup.ordinal());
        // The pickup item and firing weapon are not saved, so a reloaded arrow gives its default
        // item; the game saves both.
        tag.putDouble("damage", this.baseDamage);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.life = tag.getShort("life");
        this.inGround = tag.getBoolean("inGround");
        this.pickup = Pickup.values()[Math.max(0, Math.min(2, tag.getByte("pickup")))];
        if (tag.contains("damage")) {
            this.baseDamage = tag.getDouble("damage");
        }
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
