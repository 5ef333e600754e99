// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode, using items and breaking blocks (BreakEvent, tool use, drops).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private int gameTicks;
    private boolean isDestroyingBlock;
    private int destroyProgressStart;
    private BlockPos destroyPos = BlockPos.ZERO;
    private boolean hasDelayedDestroy;
    private BlockPos delayedDestroyPos = BlockPos.ZERO;
    private int delayedTickStart;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == this.gameModeForPlayer) {
            return false;
        }
        this.setGameModeForPlayer(gameType);
        return true;
    }

    protected void setGameModeForPlayer(GameType gameType) {
        this.gameModeForPlayer = gameType;
        gameType.updatePlayerAbilities(this.player.getAbilities());
        this.player.onUpdateAbilities();
    }

    public GameType getGameModeForPlayer() {
        return this.gameModeForPlayer;
    }

    public boolean isSurvival() {
        return this.gameModeForPlayer.isSurvival();
    }

    public boolean isCreative() {
        return this.gameModeForPlayer.isCreative();
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    /** Each server tick (from ServerPlayer.tick): a block whose mining stopped early still breaks once its progress is full. */
    public void tick() {
        this.gameTicks++;
        if (this.hasDelayedDestroy) {
            BlockState state = this.level.getBlockState(this.delayedDestroyPos);
            if (state.isAir()) {
                this.hasDelayedDestroy = false;
            } else if (state.getDestroyProgress(this.player, this.level, this.delayedDestroyPos) * (this.gameTicks - this.delayedTickStart + 1) >= 1.0F) {
                this.hasDelayedDestroy = false;
                this.destroyBlock(this.delayedDestroyPos);
            }
        }
    }

    /**
     * The client's mining actions as the server handles them: NeoForge's LeftClickBlock (cancel = ignored); START breaks
     * at once in creative or when one tick's progress is full, STOP breaks when the progress since START reaches 0.7.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
        PlayerInteractEvent.LeftClickBlock.Action eventAction = switch (action) {
            case START_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.START;
            case STOP_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.STOP;
            case ABORT_DESTROY_BLOCK -> PlayerInteractEvent.LeftClickBlock.Action.ABORT;
        };
        // Reach here is a fixed 6 blocks to the block's center (36 squared); the real handler
        // checks the player's block interaction range attribute instead.
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(this.player, pos, face, eventAction)).isCanceled()
                || this.player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 36.0 || pos.getY() >= maxBuildHeight) {
            return;
        }
        if (action == ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK) {
            if (this.isCreative()) {
                this.destroyBlock(pos);
                return;
            }
            // The block's attack is never called on START, unlike the real handler, where blocks
            // such as note blocks react to the first hit.
            BlockState state = this.level.getBlockState(pos);
            if (!state.isAir() && state.getDestroyProgress(this.player, this.level, pos) >= 1.0F) {
                this.destroyBlock(pos);
            } else {
                this.isDestroyingBlock = true;
                this.destroyPos = pos.immutable();
                this.destroyProgressStart = this.gameTicks;
            }
        } else if (action == ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK) {
            BlockState state = this.level.getBlockState(pos);
            if (this.isDestroyingBlock && pos.equals(this.destroyPos) && !state.isAir()) {
                this.isDestroyingBlock = false;
                if (state.getDestroyProgress(this.player, this.level, pos) * (this.gameTicks - this.destroyProgressStart + 1) >= 0.7F) {
                    this.destroyBlock(pos);
                } else if (!this.hasDelayedDestroy) {
                    this.hasDelayedDestroy = true;
                    this.delayedDestroyPos = pos.immutable();
                    this.delayedTickStart = this.destroyProgressStart;
                }
            }
        } else {
            this.isDestroyingBlock = false;
        }
    }

    /**
     * A right click on a block: NeoForge's RightClickBlock (cancel = its result), the held stack's onItemUseFirst (done
     * unless it passes), the block's useItemOn, then (main hand, not sneaking with an item) useWithoutItem, then the held
     * item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        // There is no spectator case and no use of the event's useBlock and useItem settings here;
        // in the real method a spectator may only open the block's menu.
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitResult));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        InteractionResult first = stack.onItemUseFirst(context);
        if (first != InteractionResult.PASS) {
            return first;
        }
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isShiftKeyDown() && holding)) {
            ItemInteractionResult itemResult = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hitResult);
                if (result.consumesAction()) {
                    return result;
                }
            }
        }
        if (!stack.isEmpty() && !player.getCooldowns().isOnCooldown(stack.getItem())) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            if (this.isCreative()) {
                stack.setCount(count);
            }
            return result;
        }
        return InteractionResult.PASS;
    }

    /**
     * The game's right click with an item in the air: nothing for spectators or while the item cools down; otherwise the
     * item's use, and what it hands back takes the hand's place.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Posts no PlayerInteractEvent.RightClickItem and does not restore a creative player's
        // count and damage afterwards, both of which the real method does.
        if (this.gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result != stack) {
            player.setItemInHand(hand, result);
        }
        if (result.isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return holder.getResult();
    }

    /**
     * The game's block breaking: NeoForge's BreakEvent (cancel = nothing breaks), the block is removed, the held tool
     * is used, and in survival the block drops what it drops (Block.playerDestroy, which posts BlockDropsEvent).
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = this.level.getBlockState(pos);
        // Lacks the real checks that refuse the break when the held item cannot attack blocks in
        // creative, such as a sword, or when the block is a game-master block like a command block
        // that the player may not use.
        if (state.isAir() || this.player.blockActionRestricted(this.level, pos, this.gameModeForPlayer)) {
            return false;
        }
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(this.level, pos, state, this.player);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = this.level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(this.level, pos, state, this.player);
        boolean removed = this.level.removeBlock(pos, false);
        if (removed) {
            block.destroy(this.level, pos, destroyed);
        }
        if (this.isCreative()) {
            return removed;
        }
        ItemStack tool = this.player.getMainHandItem();
        ItemStack toolCopy = tool.copy();
        boolean canHarvest = !destroyed.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(destroyed);
        tool.mineBlock(this.level, destroyed, pos, this.player);
        if (removed && canHarvest) {
            block.playerDestroy(this.level, this.player, pos, destroyed, blockEntity, toolCopy);
        }
        return removed;
    }
}
