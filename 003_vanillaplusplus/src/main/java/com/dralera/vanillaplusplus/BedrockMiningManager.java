/*
 * Lets a player holding one of two custom pickaxes break bedrock slowly on the server. start
 * records at most one task per player (dimension, block position, start tick) in a map keyed by
 * player UUID. tick runs per ServerLevel and handles only that level's tasks: it checks that the
 * miner still qualifies, sends crack stages as time passes, and at the end replaces the bedrock
 * with air, drops a bedrock item and damages the tool. cancel removes a task and clears its crack
 * overlay, and start calls it before switching to a new block.
 */
package com.dralera.vanillaplusplus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockDestructionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class BedrockMiningManager {
    private static final int ABYSSITE_BREAK_TICKS = 200; // 10 seconds
    /**
     * Durability is charged once, when the block finally breaks, not on every tick of mining.
     */
    private static final int ABYSSITE_DURABILITY_COST = 25;
    private static final int NOCTARCH_BREAK_TICKS = 120; // 6 seconds
    private static final int NOCTARCH_DURABILITY_COST = 15;
    /**
     * A concurrent map, so tick can remove entries, directly or through cancel, while iterating
     * entrySet without a ConcurrentModificationException.
     */
    private static final Map<UUID, Task> TASKS = new ConcurrentHashMap<>();

    private BedrockMiningManager() {
    }

    /**
     * One mining attempt; pos is copied with immutable() so a mutable BlockPos from the caller
     * cannot move the target later, and lastStage starts at -1 so the first tick always sends
     * stage 0.
     */
    private static final class Task {
        private final ResourceKey<Level> dimension;
        private final BlockPos pos;
        private final long startedAt;
        private int lastStage = -1;

        private Task(ResourceKey<Level> dimension, BlockPos pos, long startedAt) {
            this.dimension = dimension;
            this.pos = pos.immutable();
            this.startedAt = startedAt;
        }
    }

    public static void start(ServerPlayer player, BlockPos pos) {
        ItemStack tool = player.getMainHandItem();
        if (!isBedrockPickaxe(tool)) {
            return;
        }
        if (!player.level().getBlockState(pos).is(Blocks.BEDROCK)) {
            return;
        }
        if (player.level() instanceof ServerLevel serverLevel && DragonPerchFixer.isProtectedPodiumBedrock(serverLevel, pos)) {
            return;
        }

        Task current = TASKS.get(player.getUUID());
        // Repeated start calls on the same block in the same dimension return here, so the timer
        // is not reset and progress keeps counting.
        if (current != null && current.dimension.equals(player.level().dimension()) && current.pos.equals(pos)) {
            return;
        }

        // Cancelling first clears the old target's cracks; a bare put would replace the task and
        // leave the old overlay showing.
        cancel(player);
        TASKS.put(player.getUUID(), new Task(player.level().dimension(), pos, player.level().getGameTime()));
        player.displayClientMessage(Component.translatable("message.obsidiansurvival.bedrock_mining.start"), true);
    }

    /**
     * Safe to call when the player has no task; cracks are cleared only if the player is still in
     * the task's dimension, because clearCracks needs the level that holds the block.
     */
    public static void cancel(ServerPlayer player) {
        Task task = TASKS.remove(player.getUUID());
        if (task != null && player.level() instanceof ServerLevel level && task.dimension.equals(level.dimension())) {
            clearCracks(level, player, task.pos);
        }
    }

    /**
     * Cancels only when the current task targets this position; the dimension is not compared.
     */
    public static void cancel(ServerPlayer player, BlockPos pos) {
        Task task = TASKS.get(player.getUUID());
        if (task != null && task.pos.equals(pos)) {
            cancel(player);
        }
    }

    /**
     * Must run for every ServerLevel; tasks from other dimensions are skipped and left for their
     * own level's call.
     */
    public static void tick(ServerLevel level) {
        for (Map.Entry<UUID, Task> entry : TASKS.entrySet()) {
            Task task = entry.getValue();
            if (!task.dimension.equals(level.dimension())) {
                continue;
            }

            ServerPlayer player = level.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null || player.level() != level || player.isDeadOrDying() || player.isSpectator()) {
                // Two-argument remove deletes the entry only if it still maps to this task; no
                // crack clearing is done on this path.
                TASKS.remove(entry.getKey(), task);
                continue;
            }

            ItemStack tool = player.getMainHandItem();
            // Mining continues only while the pickaxe is held, the block is still bedrock, the
            // player is within 7 blocks of its centre (49 is 7 squared) and the player is looking
            // at that exact block.
            if (!isBedrockPickaxe(tool) || !level.getBlockState(task.pos).is(Blocks.BEDROCK)
                    || player.distanceToSqr(task.pos.getX() + 0.5D, task.pos.getY() + 0.5D, task.pos.getZ() + 0.5D) > 49.0D
                    || !isLookingAt(player, task.pos)) {
                cancel(player);
                continue;
            }

            long elapsed = level.getGameTime() - task.startedAt;
            int breakTicks = tool.is(VanillaPlusPlusMod.NOCTARCH_PICKAXE.get()) ? NOCTARCH_BREAK_TICKS : ABYSSITE_BREAK_TICKS;
            int durabilityCost = tool.is(VanillaPlusPlusMod.NOCTARCH_PICKAXE.get()) ? NOCTARCH_DURABILITY_COST : ABYSSITE_DURABILITY_COST;
            // Stage scales elapsed time onto 0..9, for example abyssite with 200 ticks and 50
            // elapsed gives 500/200 = 2, noctarch with 120 and 60 elapsed gives 5, and the cap
            // keeps 199 or more at 9.
            int stage = Math.min(9, (int) ((elapsed * 10L) / breakTicks));
            // Only changes are sent; the packet also goes straight to the miner, whose id is given
            // as the breaker and so is left out of the level broadcast.
            if (stage != task.lastStage) {
                task.lastStage = stage;
                level.destroyBlockProgress(player.getId(), task.pos, stage);
                player.connection.send(new ClientboundBlockDestructionPacket(player.getId(), task.pos, stage));
            }

            // The block breaks on the first tick where elapsed reaches breakTicks.
            if (elapsed < breakTicks) {
                continue;
            }

            // The state is read before it is replaced with air so the level event gets bedrock's
            // block id.
            BlockState state = level.getBlockState(task.pos);
            level.levelEvent(2001, task.pos, Block.getId(state));
            level.setBlock(task.pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            Block.popResource(level, task.pos, new ItemStack(Items.BEDROCK));
            tool.hurtAndBreak(durabilityCost, player, EquipmentSlot.MAINHAND);
            player.awardStat(Stats.BLOCK_MINED.get(Blocks.BEDROCK));
            player.causeFoodExhaustion(0.025F);
            level.playSound(null, task.pos, SoundEvents.NETHERITE_BLOCK_BREAK, SoundSource.BLOCKS, 1.0F, 0.65F);
            clearCracks(level, player, task.pos);
            // The task is removed last, after the cracks are cleared, using the same key-and-value
            // guard as above.
            TASKS.remove(entry.getKey(), task);
            player.displayClientMessage(Component.translatable("message.obsidiansurvival.bedrock_mining.done"), true);
        }
    }

    private static boolean isBedrockPickaxe(ItemStack tool) {
        return tool.is(VanillaPlusPlusMod.ABYSSITE_PICKAXE.get()) || tool.is(VanillaPlusPlusMod.NOCTARCH_PICKAXE.get());
    }

    /**
     * A server-side ray pick of 6 blocks that ignores fluids; it is true only when the hit is a
     * block at exactly the expected position.
     */
    private static boolean isLookingAt(ServerPlayer player, BlockPos expected) {
        HitResult hit = player.pick(6.0D, 0.0F, false);
        return hit instanceof BlockHitResult blockHit && blockHit.getBlockPos().equals(expected);
    }

    private static void clearCracks(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // Stage -1 removes the crack overlay, sent both to the level and directly to the miner for
        // the same reason as the stage updates.
        level.destroyBlockProgress(player.getId(), pos, -1);
        player.connection.send(new ClientboundBlockDestructionPacket(player.getId(), pos, -1));
    }
}
