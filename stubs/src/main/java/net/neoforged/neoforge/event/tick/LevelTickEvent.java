// Stand-in for NeoForge's LevelTickEvent: posted before (Pre) and after (Post) each level tick.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.LevelEvent;

public abstract class LevelTickEvent extends LevelEvent {
    private final Level level;

    /**
     * Unlike NeoForge, haveTime is dropped here, so listeners cannot ask whether time is left in
     * the tick.
     */
    protected LevelTickEvent(BooleanSupplier haveTime, Level level) {
        super(level);
        this.level = level;
    }

    @Override
    public Level getLevel() {
        return level;
    }

    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }

    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }
}
