// Stand-in for Minecraft's PathNavigation: no path finding, the mob walks (or flies) straight toward the target.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    private double speedModifier;
    private int stuckTicks;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always reports success; the game's moveTo returns false when no path can be found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speed;
        this.stuckTicks = 0;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        this.targetEntity = entity;
        return true;
    }

    public boolean isDone() {
        return this.target == null;
    }

    public void stop() {
        this.target = null;
        this.targetEntity = null;
    }

    protected boolean canFly() {
        return this.mob.isNoGravity();
    }

    public void tick() {
        if (this.target == null) {
            return;
        }
        if (this.targetEntity != null) {
            if (!this.targetEntity.isAlive()) {
                this.stop();
                return;
            }
            this.target = this.targetEntity.position();
        }
        Vec3 offset = this.target.subtract(this.mob.position());
        double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        boolean fly = this.canFly();
        double remaining = fly ? offset.length() : horizontal;
        if (remaining < 0.5 || this.stuckTicks > 100) {
            this.stop();
            return;
        }
        // The game feeds path waypoints to the mob's move control; here the velocity is set
        // directly toward the goal, capped at the remaining distance.
        double speed = this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * this.speedModifier * 0.5;
        speed = Math.min(speed, remaining);
        Vec3 motion = this.mob.getDeltaMovement();
        if (fly) {
            Vec3 step = offset.normalize().scale(speed);
            this.mob.setDeltaMovement(step);
        } else {
            this.mob.setDeltaMovement(offset.x / horizontal * speed, motion.y, offset.z / horizontal * speed);
            if (this.mob.horizontalCollision && this.mob.onGround()) {
                this.mob.setJumping(true);
            }
        }
        float yaw = (float) (Mth.atan2(offset.z, offset.x) * 180.0F / (float) Math.PI) - 90.0F;
        this.mob.setYRot(yaw);
        this.mob.yBodyRot = yaw;
        this.stuckTicks = this.mob.horizontalCollision ? this.stuckTicks + 1 : 0;
    }
}
