// Stand-in for Minecraft's ServerLevel: a server-side level with its server, saved data, players and tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Chunks within this many chunks of a player are kept loaded (loaded on each tick). */
    public static final int LOAD_RADIUS = 4;

    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final List<Feature<NoneFeatureConfiguration>> generationFeatures = new ArrayList<>();
    /** The End's dragon fight (null in other dimensions); its first dragon comes when a player is there. */
    @Nullable
    private final EndDragonFight dragonFight;
    @Nullable
    private BlockPos sharedSpawnPos;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, int minBuildHeight, int height, List<BlockState> layers) {
        super(dimension, server.registryAccess(), false, minBuildHeight, height, layers, seed ^ dimension.location().hashCode());
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        this.dragonFight = dimension == Level.END ? new EndDragonFight(this, seed, BlockPos.ZERO) : null;
    }

    @Nullable
    public EndDragonFight getDragonFight() {
        return dragonFight;
    }

    /** Adds a feature that world generation places into every new chunk (origin: the chunk's lowest corner). */
    public void addGenerationFeature(Feature<NoneFeatureConfiguration> feature) {
        generationFeatures.add(feature);
    }

    @Override
    protected void generate(LevelChunk chunk) {
        super.generate(chunk);
        ChunkPos pos = chunk.getPos();
        for (Feature<NoneFeatureConfiguration> feature : List.copyOf(generationFeatures)) {
            RandomSource random = RandomSource.create(seed ^ pos.toLong() * 341873128712L ^ feature.hashCode());
            feature.place(NoneFeatureConfiguration.INSTANCE, this, random, new BlockPos(pos.getMinBlockX(), getMinBuildHeight(), pos.getMinBlockZ()));
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : liveEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    public List<EnderDragon> getDragons() {
        List<EnderDragon> dragons = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof EnderDragon dragon && dragon.isAlive()) {
                dragons.add(dragon);
            }
        }
        return dragons;
    }

    /** Adds a player that logs in or arrives here (EntityJoinLevelEvent as for any entity). */
    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Adds an entity that teleported in from another level. */
    public void addDuringTeleport(Entity entity) {
        addFreshEntity(entity);
    }

    /**
     * Takes the spawn once from the motion-blocking height at 0,0 and keeps it; the real level
     * reads the spawn saved in its level data.
     */
    public BlockPos getSharedSpawnPos() {
        if (sharedSpawnPos == null) {
            sharedSpawnPos = new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        }
        return sharedSpawnPos;
    }

    /**
     * Checks only the world border; the real method also refuses positions inside the server's
     * spawn protection for that player.
     */
    public boolean mayInteract(Player player, BlockPos pos) {
        return getWorldBorder().isWithinBounds(pos);
    }

    /** Particles are not shown; answers how many players (within 32 blocks) the real game would send them to. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        int receivers = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= 32.0D * 32.0D) {
                receivers++;
            }
        }
        return receivers;
    }

    /**
     * One level tick: LevelTickEvent.Pre, time advances, chunks around players load, the End's first dragon
     * comes when a player is there, block entity tickers run,
     * every entity (players too) ticks, removed entities leave, LevelTickEvent.Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        gameTime++;
        dayTime++;
        for (ServerPlayer player : players()) {
            ChunkPos center = new ChunkPos(player.blockPosition());
            for (int dx = -LOAD_RADIUS; dx <= LOAD_RADIUS; dx++) {
                for (int dz = -LOAD_RADIUS; dz <= LOAD_RADIUS; dz++) {
                    getChunk(center.x + dx, center.z + dz);
                }
            }
        }
        if (dragonFight != null && dragonFight.getDragonUUID() == null && !dragonFight.hasPreviouslyKilledDragon() && !players().isEmpty()) {
            dragonFight.createNewDragon();
        }
        tickBlockEntities();
        for (Entity entity : liveEntities()) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.setOldPosAndRot();
                entity.tickCount++;
                entity.tick();
            }
        }
        purgeEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
