// Stand-in for Minecraft's WorldGenLevel: the level view features generate into (with the world seed).
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
