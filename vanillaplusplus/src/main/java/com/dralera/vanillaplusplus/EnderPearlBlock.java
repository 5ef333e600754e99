/*
 * A block shaped like a small stela with portal particles that owns an EnderPearlBlockEntity
 * holding its waypoint name. Using it on the server prunes the shared EnderStelaRegistry,
 * re-registers this stela if it has a name, and sends the player an OpenEnderStelaPayload listing
 * every waypoint. Breaking or replacing the block with a different block removes its registry
 * entry.
 */
package com.dralera.vanillaplusplus;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

public class EnderPearlBlock extends Block implements EntityBlock {
	public static final MapCodec<EnderPearlBlock> CODEC = simpleCodec(EnderPearlBlock::new);

	/**
	 * Boxes are in pixel units from 0 to 16 per block; the same shape serves as both outline and
	 * collision.
	 */
	private static final VoxelShape SHAPE = Shapes.or(
		Block.box(2, 0, 2, 14, 1.5, 14),
		Block.box(3, 1.5, 3, 13, 2.3, 13),
		Block.box(4, 2.3, 4, 12, 5.5, 12),
		Block.box(5, 4.2, 3.2, 11, 8.2, 4.2),
		Block.box(5, 4.2, 11.8, 11, 8.2, 12.8),
		Block.box(3.2, 4.2, 5, 4.2, 8.2, 11),
		Block.box(11.8, 4.2, 5, 12.8, 8.2, 11),
		Block.box(4.5, 5.5, 4.5, 11.5, 9.5, 11.5),
		Block.box(3.6, 9.5, 3.6, 12.4, 10.4, 12.4),
		Block.box(5, 10.4, 5, 11, 12.8, 11),
		Block.box(4, 12.8, 4, 12, 13.6, 12)
	);

	public EnderPearlBlock(BlockBehaviour.Properties properties) {
		super(properties);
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
	protected MapCodec<? extends Block> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new EnderPearlBlockEntity(pos, state);
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		// About half of the display ticks are skipped. The rest spawn two particles inside the
		// middle 0.6 of the block horizontally and from 0.15 to 0.95 vertically; for example, a
		// roll of 0.5 puts x at pos.getX() + 0.5.
		if (random.nextInt(2) != 0) {
			return;
		}

		for (int j = 0; j < 2; j++) {
			double x = pos.getX() + 0.2D + random.nextDouble() * 0.6D;
			double y = pos.getY() + 0.15D + random.nextDouble() * 0.80D;
			double z = pos.getZ() + 0.2D + random.nextDouble() * 0.6D;
			level.addParticle(
				ParticleTypes.PORTAL,
				x,
				y,
				z,
				(random.nextDouble() - 0.5D) * 0.18D,
				(random.nextDouble() - 0.5D) * 0.08D,
				(random.nextDouble() - 0.5D) * 0.18D
			);
		}
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		// The client only reports success so the hand swings; all registry and screen work happens
		// on the server.
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}

		if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
			return InteractionResult.PASS;
		}

		if (!(serverLevel.getBlockEntity(pos) instanceof EnderPearlBlockEntity pearlBlockEntity)) {
			return InteractionResult.PASS;
		}

		EnderStelaRegistry registry = EnderStelaRegistry.get(serverLevel.getServer());
		// Pruning first keeps stale waypoints out of the list sent to the player. The register
		// call then refreshes this stela's entry with its current name.
		registry.prune(serverLevel.getServer());
		if (pearlBlockEntity.isNamed()) {
			registry.register(pearlBlockEntity.getWaypointName(), serverLevel.dimension(), pos);
		}
		// Unnamed stelae always open in editing mode so they can be named
		openScreen(serverPlayer, serverLevel, pos, pearlBlockEntity, registry, player.isShiftKeyDown() || !pearlBlockEntity.isNamed());
		serverLevel.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 0.55F, 1.2F);
		return InteractionResult.SUCCESS;
	}

	private record LinkSelection(ResourceKey<Level> dimension, BlockPos pos) {
	}

	public static void openScreen(ServerPlayer player, ServerLevel level, BlockPos pos, EnderPearlBlockEntity blockEntity, EnderStelaRegistry registry, boolean editing) {
		// Converts each waypoint to the payload form, with the dimension as a string and the
		// position packed into a long, keeping the name order from all().
		List<OpenEnderStelaPayload.Waypoint> waypoints = registry.all().stream()
			.map(waypoint -> new OpenEnderStelaPayload.Waypoint(
				waypoint.name(),
				waypoint.dimension().location().toString(),
				waypoint.pos().asLong()
			))
			.toList();

		// The payload carries the current stela's dimension, position and name alongside the
		// editing flag and the full waypoint list.
		PacketDistributor.sendToPlayer(player, new OpenEnderStelaPayload(
			level.dimension().location().toString(),
			pos.asLong(),
			blockEntity.getWaypointName(),
			editing,
			waypoints
		));
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
		// Only a change to a different block removes the entry; a state change of this same block
		// keeps the waypoint registered.
		if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
			EnderStelaRegistry.get(serverLevel.getServer()).remove(serverLevel.dimension(), pos);
		}
		super.onRemove(state, level, pos, newState, moved);
	}
}
