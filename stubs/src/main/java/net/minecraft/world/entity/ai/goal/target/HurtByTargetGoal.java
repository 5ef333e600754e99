// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob, and can alert nearby mobs of a kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private boolean alertSameType;
    private int timestamp;
    private final Class<?>[] toIgnoreDamage;
    @Nullable
    private Class<?>[] toIgnoreAlert;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.setFlags(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        int timestamp = this.mob.getLastHurtByMobTimestamp();
        LivingEntity attacker = this.mob.getLastHurtByMob();
        // The game also refuses player attackers while the universal anger game rule is on.
        if (timestamp == this.timestamp || attacker == null) {
            return false;
        }
        for (Class<?> ignored : this.toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        // The game's test here ignores line of sight but keeps the home-area check; this fallback
        // skips both.
        return this.canAttack(attacker) || attacker.isAlive() && this.mob.canAttack(attacker);
    }

    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.mob.getLastHurtByMob());
        this.targetMob = this.mob.getTarget();
        this.timestamp = this.mob.getLastHurtByMobTimestamp();
        this.unseenMemoryTicks = 300;
        if (this.alertSameType) {
            this.alertOthers();
        }
        super.start();
    }

    protected void alertOthers() {
        double distance = this.getFollowDistance();
        AABB area = AABB.unitCubeFromLowerCorner(this.mob.position()).inflate(distance, 10.0, distance);
        LivingEntity attacker = this.mob.getLastHurtByMob();
        for (Mob other : this.mob.level().getEntitiesOfClass(this.mob.getClass(), area, e -> true)) {
            if (other == this.mob || other.getTarget() != null || attacker == null || other.isAlliedTo(attacker)) {
                continue;
            }
            boolean ignored = false;
            if (this.toIgnoreAlert != null) {
                for (Class<?> type : this.toIgnoreAlert) {
                    if (other.getClass() == type) {
                        ignored = true;
                        break;
                    }
                }
            }
            if (!ignored) {
                this.alertOther(other, attacker);
            }
        }
    }

    protected void alertOther(Mob mob, LivingEntity target) {
        mob.setTarget(target);
    }
}
