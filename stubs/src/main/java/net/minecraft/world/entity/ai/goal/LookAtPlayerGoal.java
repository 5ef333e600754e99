// Stand-in for Minecraft's LookAtPlayerGoal: the mob looks at the nearest entity of a class for a couple of seconds.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    @Nullable
    protected Entity lookAt;
    protected final float lookDistance;
    private int lookTime;
    protected final float probability;
    protected final Class<? extends LivingEntity> lookAtType;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        this.setFlags(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextFloat() >= this.probability) {
            return false;
        }
        // With a target, this stub looks at it, while Minecraft sets the target too but then
        // overwrites it with the nearest matching entity.
        if (this.mob.getTarget() != null) {
            this.lookAt = this.mob.getTarget();
        } else {
            // Picks the nearest by box and centre distance, while Minecraft filters candidates
            // through TargetingConditions instead.
            this.lookAt = this.mob.level().getEntitiesOfClass(this.lookAtType,
                            this.mob.getBoundingBox().inflate(this.lookDistance, 3.0, this.lookDistance),
                            e -> e != this.mob && e.isAlive() && !e.isSpectator())
                    .stream().min(Comparator.comparingDouble(this.mob::distanceToSqr)).orElse(null);
        }
        return this.lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.lookAt != null && this.lookAt.isAlive()
                && this.mob.distanceToSqr(this.lookAt) <= (double) (this.lookDistance * this.lookDistance)
                && this.lookTime > 0;
    }

    @Override
    public void start() {
        this.lookTime = this.adjustedTickDelay(40 + this.mob.getRandom().nextInt(40));
    }

    @Override
    public void stop() {
        this.lookAt = null;
    }

    @Override
    public void tick() {
        if (this.lookAt != null && this.lookAt.isAlive()) {
            this.mob.getLookControl().setLookAt(this.lookAt.getX(), this.lookAt.getEyeY(), this.lookAt.getZ());
            this.lookTime--;
        }
    }
}
