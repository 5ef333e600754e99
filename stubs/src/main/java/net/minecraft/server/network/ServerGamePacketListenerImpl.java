// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; client and server share one process, so sent packets are kept in order for the client side to read.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public void send(Packet<?> packet) {
        this.sent.add(packet);
    }

    /** Packets sent to this player's client, oldest first. */
    public List<Packet<?>> sentPackets() {
        return this.sent;
    }

    public ServerPlayer getPlayer() {
        return this.player;
    }

    public MinecraftServer getServer() {
        return this.server;
    }
}
