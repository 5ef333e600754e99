// Stand-in for Minecraft's EnderDragon: flies by its phase over the fight origin; when killed it dies slowly (DYING phase).
package net.minecraft.world.entity.boss.enderdragon;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.phys.Vec3;

public class EnderDragon extends Mob implements Enemy {
    private final EnderDragonPhaseManager phaseManager;
    @Nullable
    private EndDragonFight dragonFight;
    private BlockPos fightOrigin = BlockPos.ZERO;
    public int dragonDeathTime;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(EntityType.ENDER_DRAGON, level);
        this.setHealth(this.getMaxHealth());
        this.noPhysics = true;
        this.setNoGravity(true);
        this.phaseManager = new EnderDragonPhaseManager(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0);
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return this.phaseManager;
    }

    public void setDragonFight(EndDragonFight fight) {
        this.dragonFight = fight;
    }

    @Nullable
    public EndDragonFight getDragonFight() {
        return this.dragonFight;
    }

    public void setFightOrigin(BlockPos origin) {
        this.fightOrigin = origin;
    }

    public BlockPos getFightOrigin() {
        return this.fightOrigin;
    }

    /** The phase picks where to fly; the dragon flies straight there. */
    @Override
    public void aiStep() {
        if (this.isDeadOrDying() && this.phaseManager.getCurrentPhase().getPhase() != EnderDragonPhase.DYING) {
            return;
        }
        // No end-crystal healing, body parts or knocking back of touched entities here, unlike the
        // game.
        if (!this.level().isClientSide) {
            this.phaseManager.getCurrentPhase().doServerTick();
            Vec3 target = this.phaseManager.getCurrentPhase().getFlyTargetLocation();
            if (target != null) {
                Vec3 offset = target.subtract(this.position());
                double distance = offset.length();
                double speed = Math.min(distance, this.phaseManager.getCurrentPhase().getFlySpeed());
                this.setDeltaMovement(distance > 1.0E-4 ? offset.scale(speed / distance) : Vec3.ZERO);
                this.setYRot((float) (Math.atan2(offset.z, offset.x) * 180.0 / Math.PI) - 90.0F);
            } else {
                this.setDeltaMovement(Vec3.ZERO);
            }
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    /** As in the game: a killing blow (unless sitting) leaves it at 1 health in the DYING phase. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (this.phaseManager.getCurrentPhase().getPhase() == EnderDragonPhase.DYING) {
            return false;
        }
        if (this.phaseManager.getCurrentPhase().isSitting()) {
            amount *= 0.25F;
        }
        // The game takes damage only from players and explosions, and a sitting dragon hurt enough
        // takes off again; here any source hurts.
        boolean hurt = super.hurt(source, amount);
        if (this.isDeadOrDying() && !this.phaseManager.getCurrentPhase().isSitting()) {
            this.setHealth(1.0F);
            this.phaseManager.setPhase(EnderDragonPhase.DYING);
        }
        return hurt;
    }

    @Override
    public void kill() {
        this.remove(RemovalReason.KILLED);
        if (this.dragonFight != null) {
            this.dragonFight.setDragonKilled(this);
        }
    }

    @Override
    protected void tickDeath() {
        // The game also lifts the dying dragon, shows explosions and drops experience before
        // removal; here it only counts to 200.
        this.dragonDeathTime++;
        if (this.dragonDeathTime >= 200 && !this.level().isClientSide && !this.isRemoved()) {
            this.remove(RemovalReason.KILLED);
            if (this.dragonFight != null) {
                this.dragonFight.setDragonKilled(this);
            }
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("DragonPhase", this.phaseManager.getCurrentPhase().getPhase().getId());
        tag.putInt("DragonDeathTime", this.dragonDeathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("DragonPhase")) {
            this.phaseManager.setPhase(EnderDragonPhase.getById(tag.getInt("DragonPhase")));
        }
        this.dragonDeathTime = tag.getInt("DragonDeathTime");
    }
}
