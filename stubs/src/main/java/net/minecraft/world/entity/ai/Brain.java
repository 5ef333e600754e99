// Stand-in for Minecraft's Brain: an entity's memories and its active activity.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private Activity defaultActivity = Activity.IDLE;
    private Activity activeActivity = Activity.IDLE;

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (value == null) {
            this.memories.remove(type);
        } else {
            this.memories.put(type, value);
        }
    }

    public <U> void setMemory(MemoryModuleType<U> type, Optional<? extends U> value) {
        this.setMemory(type, value.orElse(null));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        this.memories.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) this.memories.get(type));
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return this.memories.containsKey(type);
    }

    public void setDefaultActivity(Activity activity) {
        this.defaultActivity = activity;
    }

    public void useDefaultActivity() {
        this.activeActivity = this.defaultActivity;
    }

    public void setActiveActivityIfPossible(Activity activity) {
        this.activeActivity = activity;
    }

    public boolean isActive(Activity activity) {
        return this.activeActivity == activity;
    }

    public Optional<Activity> getActiveNonCoreActivity() {
        return this.activeActivity == Activity.CORE ? Optional.empty() : Optional.of(this.activeActivity);
    }
}
