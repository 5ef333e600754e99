// Stand-in for Minecraft's ClientGamePacketListener: the client side that handles game packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleBlockDestruction(ClientboundBlockDestructionPacket packet);

    void handleSystemChat(ClientboundSystemChatPacket packet);
}
