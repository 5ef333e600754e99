// Stand-in for NeoForge's PacketDistributor: sends payloads between the server and the client in this process.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client: the server handles it with the server-side player of this client as sender. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = runningServer();
        LocalPlayer local = localPlayer();
        if (local == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: no client player");
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: the client's player is not on it");
        }
        // Runs the handler here before returning; NeoForge sends it over the connection instead.
        NetworkRegistry.deliver(payload, true, server.registryAccess(), sender);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.deliver(other, true, server.registryAccess(), sender);
        }
    }

    /** From the server: the client handles it when that player is the one playing on this process's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = runningServer();
        LocalPlayer local = localPlayer();
        LocalPlayer receiver = local != null && local.getUUID().equals(player.getUUID()) ? local : null;
        // Payloads for other players only pass the codec; NeoForge sends them.
        NetworkRegistry.deliver(payload, false, server.registryAccess(), receiver);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.deliver(other, false, server.registryAccess(), receiver);
        }
    }

    private static MinecraftServer runningServer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("No server is running to carry the payload");
        }
        return server;
    }

    private static LocalPlayer localPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.player;
    }
}
