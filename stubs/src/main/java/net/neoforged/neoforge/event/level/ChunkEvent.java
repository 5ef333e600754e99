// Stand-in for NeoForge's ChunkEvent: events about one chunk (loaded into a level).
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /** Posted when a chunk is loaded into its level (newChunk: it was just generated). */
    public static class Load extends ChunkEvent {
        /**
         * newChunk is dropped; NeoForge keeps it for isNewChunk().
         */
        public Load(LevelChunk chunk, boolean newChunk) {
            super(chunk, chunk.getLevel());
        }

        @Override
        public LevelChunk getChunk() {
            return (LevelChunk) super.getChunk();
        }
    }
}
