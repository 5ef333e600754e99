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
    private Activity activeActivity = Activity.IDLE;

    /**
     * Stores any memory type, without expiry, while Minecraft ignores memory types the brain never
     * registered.
     */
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

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        return Optional.ofNullable((U) this.memories.get(type));
    }

    /**
     * Switches unconditionally, while Minecraft first checks the activity's memory requirements.
     */
    public void setActiveActivityIfPossible(Activity activity) {
        this.activeActivity = activity;
    }

    public boolean isActive(Activity activity) {
        return this.activeActivity == activity;
    }

}
