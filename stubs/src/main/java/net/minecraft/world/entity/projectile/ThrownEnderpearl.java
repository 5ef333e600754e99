// Stand-in for Minecraft's ThrownEnderpearl: a thrown pearl that teleports its player owner where it lands (EntityTeleportEvent.EnderPearl).
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity owner) {
        this(EntityType.ENDER_PEARL, level);
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setOwner(owner);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.03;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.isRemoved()) {
            return;
        }
        Vec3 motion = this.getDeltaMovement();
        if (!this.level().isClientSide && this.hitTargetOrDeflectSelf(this.findHitResult(motion))) {
            return;
        }
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        // Drag stays 0.99 in water, where the game slows thrown projectiles to 0.8.
        this.setDeltaMovement(motion.scale(0.99).add(0.0, -this.getGravity(), 0.0));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        result.getEntity().hurt(this.damageSources().thrown(this, this.getOwner()), 0.0F);
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (this.level().isClientSide || this.isRemoved()) {
            return;
        }
        Entity owner = this.getOwner();
        if (owner instanceof ServerPlayer player && player.isAlive() && player.level() == this.level()) {
            EntityTeleportEvent.EnderPearl event = new EntityTeleportEvent.EnderPearl(player, this.getX(), this.getY(), this.getZ(),
                    this, 5.0F, result);
            // Leaves out the game's small chance of spawning an endermite on landing.
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                player.teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                player.resetFallDistance();
                if (event.getAttackDamage() > 0.0F) {
                    player.hurt(this.damageSources().fall(), event.getAttackDamage());
                }
            }
        } else if (owner != null) {
            owner.teleportTo(this.getX(), this.getY(), this.getZ());
            owner.resetFallDistance();
        }
        this.discard();
    }
}
