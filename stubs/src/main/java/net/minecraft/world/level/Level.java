// Stand-in for Minecraft's Level: plain block and entity storage so the mod runs without the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final int minBuildHeight;
    private final int height;
    /** Plain world generation: new chunks get these states as layers from the bottom up (empty = void). */
    private final List<BlockState> layers;
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, Runnable> blockEntityTickers = new LinkedHashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    protected long gameTime;
    protected long dayTime;
    protected Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide,
                    int minBuildHeight, int height, List<BlockState> layers, long randomSeed) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.layers = List.copyOf(layers);
        this.random = RandomSource.create(randomSeed);
        this.damageSources = new DamageSources(registryAccess);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Inhabited time is fixed at 0 and moon brightness at 1, unlike Minecraft, which reads the
        // chunk's inhabited time and the moon phase.
        return new DifficultyInstance(difficulty, dayTime, 0L, 1.0F);
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        return null;
    }

    public RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        if (server == null) {
            // Throws because getServer gives null in this class; in Minecraft this method is
            // abstract, and ServerLevel and ClientLevel supply their own manager.
            throw new IllegalStateException("Level " + dimension.location() + " has no server to hold recipes");
        }
        return server.getRecipeManager();
    }

    public abstract List<? extends Player> players();

    // ---- chunks and blocks ----

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    /** Returns the chunk, generating (flat layers) and loading it on first use; posts ChunkEvent.Load on the server. */
    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
            chunks.put(key, chunk);
            generate(chunk);
            chunk.setUnsaved(false);
            if (!isClientSide) {
                NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, true));
            }
        }
        return chunk;
    }

    /** Plain world generation: fills the new chunk with the level's layers from the bottom up. */
    protected void generate(LevelChunk chunk) {
        ChunkPos pos = chunk.getPos();
        for (int i = 0; i < layers.size() && i < height; i++) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(new BlockPos(pos.getBlockX(x), minBuildHeight + i, pos.getBlockZ(z)), layers.get(i), false);
                }
            }
        }
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public List<LevelChunk> getLoadedChunks() {
        return List.copyOf(chunks.values());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            // Gives plain air outside the build height, where Minecraft gives void air.
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        // Only flag bit 64 is read, and it is passed on as the moved-by-piston flag; Minecraft
        // also acts on the other bits for neighbour, client and shape updates.
        BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & 64) != 0);
        return old != null;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        }
        // Always leaves air, unlike Minecraft, which leaves the block's fluid, such as water from
        // a waterlogged block, and also plays the break effect.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return null;
        }
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    public void blockEntityChanged(BlockPos pos) {
        if (hasChunkAt(pos)) {
            getChunkAt(pos).setUnsaved(true);
        }
    }

    /** Asks the block for its ticker (EntityBlock.getTicker) and keeps it, or drops the old one when there is none. */
    public <T extends BlockEntity> void updateBlockEntityTicker(T blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<T> ticker = state.getBlock() instanceof EntityBlock entityBlock
                ? entityBlock.getTicker(this, state, castType(blockEntity)) : null;
        if (ticker == null) {
            blockEntityTickers.remove(pos);
            return;
        }
        blockEntityTickers.put(pos, () -> {
            if (!blockEntity.isRemoved() && getBlockEntity(pos) == blockEntity && blockEntity.getType().isValid(getBlockState(pos))) {
                ticker.tick(this, pos, getBlockState(pos), blockEntity);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> net.minecraft.world.level.block.entity.BlockEntityType<T> castType(T blockEntity) {
        return (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType();
    }

    public void removeBlockEntityTicker(BlockPos pos) {
        blockEntityTickers.remove(pos);
    }

    /** Runs every block entity ticker once. */
    protected void tickBlockEntities() {
        for (Runnable ticker : List.copyOf(blockEntityTickers.values())) {
            ticker.run();
        }
    }

    // ---- entities ----

    /** Adds an entity unless an EntityJoinLevelEvent listener cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        if (!isClientSide && NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    /** Drops entities that were removed or moved to another level. */
    protected void purgeEntities() {
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
    }

    protected List<Entity> liveEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && entity.level() == this) {
                live.add(entity);
            }
        }
        return live;
    }

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    // ClientLevel's view of the same entities (the client shares the server's level in this single process).
    public Iterable<Entity> entitiesForRendering() {
        return liveEntities();
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : liveEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(box) && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> predicate) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if ((predicate == null || predicate.test(player)) && d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, null);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    /** Runs an explosion: MOB and TNT explosions break blocks (with drops), NONE and TRIGGER keep them. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // No game rules are read here; Minecraft uses mobGriefing and the drop-decay rules to pick
        // KEEP, DESTROY or DESTROY_WITH_DECAY for BLOCK, MOB and TNT.
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK, MOB, TNT -> Explosion.BlockInteraction.DESTROY;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, blocks);
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion();
        }
        return explosion;
    }

    // ---- sounds, particles and visual events: nothing is drawn or played ----

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        TRIGGER
    }
}
