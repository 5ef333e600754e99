// Stand-in for Minecraft's MinecraftServer: holds the levels, the players and the recipes, and ticks them.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final RegistryAccess.Frozen registryAccess;
    private final RecipeManager recipeManager;
    private final long seed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    /** Builds the server with the overworld, the Nether and the End as plain layered levels. */
    public MinecraftServer(RegistryAccess.Frozen registryAccess, RecipeManager recipeManager, long seed) {
        this.registryAccess = registryAccess;
        this.recipeManager = recipeManager;
        this.seed = seed;
        BlockState air = Blocks.AIR.defaultBlockState();
        // Unlike Minecraft, which generates terrain, each level here gets fixed flat layers: the
        // overworld's 1+123+3+1 = 128 blocks from y -64 put its grass at y 63.
        createLevel(Level.OVERWORLD, -64, 384, layers(Blocks.BEDROCK.defaultBlockState(), 1,
                Blocks.STONE.defaultBlockState(), 123, Blocks.DIRT.defaultBlockState(), 3, Blocks.GRASS_BLOCK.defaultBlockState(), 1));
        createLevel(Level.NETHER, 0, 256, layers(Blocks.BEDROCK.defaultBlockState(), 1,
                Blocks.NETHERRACK.defaultBlockState(), 63, air, 63, Blocks.BEDROCK.defaultBlockState(), 1));
        createLevel(Level.END, 0, 256, layers(air, 40, Blocks.END_STONE.defaultBlockState(), 21));
    }

    /** Layers from the bottom: (state, count) pairs. */
    public static List<BlockState> layers(Object... stateCountPairs) {
        List<BlockState> result = new ArrayList<>();
        for (int i = 0; i < stateCountPairs.length; i += 2) {
            result.addAll(Collections.nCopies((Integer) stateCountPairs[i + 1], (BlockState) stateCountPairs[i]));
        }
        return result;
    }

    /** Adds a level (e.g. a dimension from the mod's data); new chunks get the given layers from minY up. */
    public ServerLevel createLevel(ResourceKey<Level> dimension, int minY, int height, List<BlockState> layers) {
        ServerLevel level = new ServerLevel(this, dimension, seed, minY, height, layers);
        levels.put(dimension, level);
        return level;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: ServerTickEvent.Pre, every level's tick (which ticks its entities and players), ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only counts the tick and ticks the levels between the two events; Minecraft's server
        // tick also does other work here, such as autosaving.
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Saves every level's SavedData (kept in memory). */
    public void saveAllChunks() {
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
        }
    }
}
