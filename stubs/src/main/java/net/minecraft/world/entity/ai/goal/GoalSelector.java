// Stand-in for Minecraft's GoalSelector: starts the best usable goals per flag by priority, ticks and stops them.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean canUse() {
            return false;
        }
    }) {
        @Override
        public boolean isRunning() {
            return false;
        }
    };

    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    /**
     * No method in this stub changes this set, so no flag is ever disabled; Minecraft's
     * disableControlFlag and setControlFlag fill it.
     */
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    private static boolean goalContainsAnyFlags(WrappedGoal goal, EnumSet<Goal.Flag> flags) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (flags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private boolean goalCanBeReplacedForAllFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            if (!this.lockedFlags.getOrDefault(flag, NO_GOAL).canBeReplacedBy(goal)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every running goal is ticked on each call; Minecraft's selector also has tickRunningGoals,
     * which ticks only goals needing every-tick updates, and this stub lacks it.
     */
    public void tick() {
        for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
            if (goal.isRunning() && (goalContainsAnyFlags(goal, this.disabledFlags) || !goal.canContinueToUse())) {
                goal.stop();
            }
        }
        this.lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
        for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
            if (!goal.isRunning() && !goalContainsAnyFlags(goal, this.disabledFlags)
                    && this.goalCanBeReplacedForAllFlags(goal) && goal.canUse()) {
                for (Goal.Flag flag : goal.getFlags()) {
                    WrappedGoal previous = this.lockedFlags.getOrDefault(flag, NO_GOAL);
                    previous.stop();
                    this.lockedFlags.put(flag, goal);
                }
                goal.start();
            }
        }
        for (WrappedGoal goal : List.copyOf(this.availableGoals)) {
            if (goal.isRunning()) {
                goal.tick();
            }
        }
    }

}
