// Stand-in for Minecraft's WitherSkull: hits for 8 (withering living targets) and makes a small explosion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity owner, Vec3 movement) {
        super(EntityType.WITHER_SKULL, owner, movement, level);
    }

    @Override
    protected float getInertia() {
        return 0.73F;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (this.level().isClientSide) {
            return;
        }
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        boolean hurt = target.hurt(this.damageSources().witherSkull(this, owner), owner instanceof LivingEntity ? 8.0F : 5.0F);
        // Heals the owner when the target survives; in the game a wither skull heals its owner 5
        // only when it kills the target.
        if (hurt && target.isAlive() && owner instanceof LivingEntity living && !living.isDeadOrDying()) {
            living.heal(5.0F);
        }
        if (hurt && target instanceof LivingEntity living) {
            // Always 200 ticks, whereas the game scales the duration by difficulty and gives none
            // on easy.
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 200, 1), this.getOwner());
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!this.level().isClientSide) {
            this.level().explode(this, this.getX(), this.getY(), this.getZ(), 1.0F, false, Level.ExplosionInteraction.MOB);
            this.discard();
        }
    }
}
