// Stand-in for Minecraft's AbstractHurtingProjectile: a gravity-free projectile that keeps accelerating along its heading.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
                                        Vec3 movement, Level level) {
        this(type, level);
        this.moveTo(x, y, z, this.getYRot(), this.getXRot());
        this.assignDirectionalMovement(movement, this.accelerationPower);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement,
                                        Level level) {
        this(type, owner.getX(), owner.getY(), owner.getZ(), movement, level);
        this.setOwner(owner);
        this.setYRot(owner.getYRot());
        this.setXRot(owner.getXRot());
    }

    private void assignDirectionalMovement(Vec3 movement, double power) {
        this.setDeltaMovement(movement.normalize().scale(power));
    }

    protected float getInertia() {
        return 0.95F;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide || this.isRemoved()) {
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        HitResult hit = this.findHitResult(motion);
        if (this.hitTargetOrDeflectSelf(hit) || this.isRemoved()) {
            return;
        }
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        // Inertia stays the same in water, where the game uses a lower liquid inertia, and nothing
        // here sets the projectile alight each tick as the game does for burning ones.
        this.setDeltaMovement(motion.add(motion.normalize().scale(this.accelerationPower)).scale(this.getInertia()));
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("acceleration_power", this.accelerationPower);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("acceleration_power")) {
            this.accelerationPower = tag.getDouble("acceleration_power");
        }
    }
}
