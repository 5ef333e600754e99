// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode and breaking blocks (BreakEvent, tool use, drops).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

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

    /**
     * The game's block breaking: NeoForge's BreakEvent (cancel = nothing breaks), the block is removed, the held tool
     * is used, and in survival the block drops what it drops (Block.playerDestroy, which posts BlockDropsEvent).
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = this.level.getBlockState(pos);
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
