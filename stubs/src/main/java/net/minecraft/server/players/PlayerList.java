// Stand-in for Minecraft's PlayerList: the players logged into the server, their saved data, and respawning.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The saved player data (the world's playerdata folder), by player UUID. */
    private final Map<UUID, CompoundTag> playerData = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Logs a player in: loads its saved data, adds it to the list and to its level, then posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = playerData.get(player.getUUID());
        if (saved != null) {
            player.load(saved);
        }
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: PlayerLoggedOutEvent, its data is saved, then it leaves the list and its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerData.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        players.remove(player);
        player.discard();
    }

    /**
     * The game's respawn (after death, or back from the End): a new player object at the overworld spawn takes the old
     * one's place and connection; restoreFrom copies what is kept and posts PlayerEvent.Clone.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
        players.remove(player);
        player.remove(reason);
        // Always the overworld's shared spawn, and no PlayerRespawnEvent is posted; the game first
        // tries the bed or respawn anchor.
        ServerLevel level = server.overworld();
        ServerPlayer newPlayer = new ServerPlayer(server, level, player.getGameProfile(), player.clientInformation());
        newPlayer.connection = player.connection;
        newPlayer.connection.player = newPlayer;
        newPlayer.restoreFrom(player, keepInventory);
        newPlayer.setId(player.getId());
        BlockPos spawn = level.getSharedSpawnPos();
        newPlayer.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        level.addNewPlayer(newPlayer);
        players.add(newPlayer);
        return newPlayer;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }
}
