// Stand-in for Minecraft's dragon phase instances: plain flight per phase (circle, approach, land, sit, take off, die).
package net.minecraft.world.entity.boss.enderdragon.phases;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft, where DragonPhaseInstance is an interface with a separate class for each
 * phase, this stub is one concrete class that switches on its phase, with simplified fly targets
 * and phase changes.
 */
public class DragonPhaseInstance {
    protected final EnderDragon dragon;
    private final EnderDragonPhase<?> phase;
    private int time;

    public DragonPhaseInstance(EnderDragon dragon, EnderDragonPhase<?> phase) {
        this.dragon = dragon;
        this.phase = phase;
    }

    public EnderDragonPhase<?> getPhase() {
        return this.phase;
    }

    public boolean isSitting() {
        return this.phase == EnderDragonPhase.SITTING_SCANNING || this.phase == EnderDragonPhase.SITTING_ATTACKING
                || this.phase == EnderDragonPhase.SITTING_FLAMING;
    }

    public void begin() {
        this.time = 0;
    }

    public void end() {
        this.time = 0;
    }

    private Vec3 podiumTop() {
        BlockPos origin = this.dragon.getFightOrigin();
        int y = this.dragon.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        return new Vec3(origin.getX() + 0.5, y, origin.getZ() + 0.5);
    }

    /** Where the dragon flies this tick, or null to stay where it is. */
    @Nullable
    public Vec3 getFlyTargetLocation() {
        Vec3 podium = this.podiumTop();
        if (this.phase == EnderDragonPhase.HOLDING_PATTERN) {
            double angle = this.time * 0.02;
            return podium.add(Math.cos(angle) * 40.0, 20.0, Math.sin(angle) * 40.0);
        } else if (this.phase == EnderDragonPhase.LANDING_APPROACH) {
            return podium.add(0.0, 10.0, 0.0);
        } else if (this.phase == EnderDragonPhase.LANDING) {
            return podium;
        } else if (this.phase == EnderDragonPhase.TAKEOFF || this.phase == EnderDragonPhase.DYING) {
            return new Vec3(this.dragon.getX(), podium.y + 20.0, this.dragon.getZ());
        } else if (this.phase == EnderDragonPhase.STRAFE_PLAYER || this.phase == EnderDragonPhase.CHARGING_PLAYER) {
            Player player = this.dragon.level().getNearestPlayer(this.dragon, 150.0);
            return player == null ? podium.add(0.0, 20.0, 0.0) : player.position().add(0.0, 2.0, 0.0);
        }
        return null;
    }

    public float getFlySpeed() {
        return this.phase == EnderDragonPhase.LANDING ? 0.3F : 0.6F;
    }

    public void doServerTick() {
        this.time++;
        Vec3 target = this.getFlyTargetLocation();
        double distance = target == null ? 0.0 : target.distanceTo(this.dragon.position());
        if (this.phase == EnderDragonPhase.LANDING_APPROACH && distance < 10.0) {
            this.dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING);
        } else if (this.phase == EnderDragonPhase.LANDING && distance < 1.0) {
            this.dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
        } else if (this.phase == EnderDragonPhase.SITTING_SCANNING && this.time >= 100) {
            this.dragon.getPhaseManager().setPhase(EnderDragonPhase.TAKEOFF);
        } else if ((this.phase == EnderDragonPhase.SITTING_ATTACKING || this.phase == EnderDragonPhase.SITTING_FLAMING) && this.time >= 40) {
            this.dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
        } else if (this.phase == EnderDragonPhase.TAKEOFF && distance < 2.0) {
            this.dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        } else if ((this.phase == EnderDragonPhase.STRAFE_PLAYER || this.phase == EnderDragonPhase.CHARGING_PLAYER) && this.time >= 200) {
            this.dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        } else if (this.phase == EnderDragonPhase.DYING && this.time >= 200) {
            this.dragon.setHealth(0.0F);
        }
    }
}
