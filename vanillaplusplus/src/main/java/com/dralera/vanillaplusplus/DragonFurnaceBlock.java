/*
 * Defines a furnace-type block with a smaller-than-cube shape whose block entity holds the items
 * and ticks on the server. Creation, ticking, opening and removal all go through
 * DragonFurnaceBlockEntity. The block creates the entity, hands the server its tick method, opens
 * it as a menu and drops its contents when the block is replaced. On the client, a lit block emits
 * dragon-breath particles and an occasional crackle sound.
 */
package com.dralera.vanillaplusplus;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DragonFurnaceBlock extends AbstractFurnaceBlock {

    /**
     * Builds the block from its properties alone. codec() returns it, as AbstractFurnaceBlock
     * requires.
     */
    public static final MapCodec<DragonFurnaceBlock> CODEC = simpleCodec(DragonFurnaceBlock::new);
    /**
     * Union of boxes measured in sixteenths of a block: four 2×2 feet up to 1.5 high, then stacked
     * layers reaching at most 14 of 16. The same shape serves as both the outline and the
     * collision box.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3, 0, 3, 5, 1.5, 5),
            Block.box(11, 0, 3, 13, 1.5, 5),
            Block.box(3, 0, 11, 5, 1.5, 13),
            Block.box(11, 0, 11, 13, 1.5, 13),
            Block.box(2, 1.5, 2, 14, 3, 14),
            Block.box(3, 3, 3, 13, 8.5, 13),
            Block.box(2.2, 4, 4, 3.6, 9.5, 12),
            Block.box(12.4, 4, 4, 13.8, 9.5, 12),
            Block.box(2.5, 8.5, 2.5, 13.5, 10, 13.5),
            Block.box(4, 10, 4, 12, 11.8, 12),
            Block.box(3, 11.8, 3, 13, 13.2, 13),
            Block.box(5.5, 13.2, 5.5, 10.5, 14, 10.5));

    public DragonFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends AbstractFurnaceBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DragonFurnaceBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Gives no ticker on the client. createTickerHelper returns null unless the requested type
        // is the dragon furnace's own block entity type, so only that entity gets serverTick.
        return level.isClientSide ? null : createTickerHelper(
                type,
                VanillaPlusPlusMod.DRAGON_FURNACE_BLOCK_ENTITY.get(),
                (tickLevel, tickPos, tickState, tickEntity) -> DragonFurnaceBlockEntity.serverTick(tickLevel, tickPos, tickState, tickEntity));
    }

    @Override
    protected void openContainer(Level level, BlockPos pos, Player player) {
        // Does nothing if the block entity is missing or of another type. The stat is awarded only
        // when the player is a ServerPlayer, and it reuses the vanilla furnace-interaction stat.
        if (level.getBlockEntity(pos) instanceof DragonFurnaceBlockEntity entity) {
            player.openMenu(entity);
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.awardStat(Stats.INTERACT_WITH_FURNACE);
            }
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Drops stored items only when the block itself changes. A state-only change, such as LIT
        // toggling, keeps the same block and keeps the contents.
        if (!state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof DragonFurnaceBlockEntity entity) {
            Containers.dropContents(level, pos, entity);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Display effects appear only while lit. This runs on the client, so it has no effect on
        // the furnace's contents.
        if (!state.getValue(LIT)) {
            return;
        }

        double x = pos.getX() + 0.5D;
        // The emit point is just above the top face, at the block's horizontal centre.
        double y = pos.getY() + 1.02D;
        double z = pos.getZ() + 0.5D;
        // A 55% chance per call spawns one particle, offset by up to ±0.175 on each horizontal
        // axis and drifting upward at 0.035. For example, a nextDouble of 0.9 gives (0.9 − 0.5) ×
        // 0.35 = +0.14.
        if (random.nextFloat() < 0.55F) {
            level.addParticle(ParticleTypes.DRAGON_BREATH,
                    x + (random.nextDouble() - 0.5D) * 0.35D,
                    y,
                    z + (random.nextDouble() - 0.5D) * 0.35D,
                    0.0D,
                    0.035D,
                    0.0D);
        }

        // nextInt(12) == 0 gives a 1 in 12 chance per call of a crackle, played at volume 0.45 and
        // pitch 0.75.
        if (random.nextInt(12) == 0) {
            level.playLocalSound(x, y, z, SoundEvents.FURNACE_FIRE_CRACKLE, SoundSource.BLOCKS, 0.45F, 0.75F, false);
        }
    }
}
