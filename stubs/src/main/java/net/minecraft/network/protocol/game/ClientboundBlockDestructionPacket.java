// Stand-in for Minecraft's ClientboundBlockDestructionPacket: tells the client a block's crack progress (0-9, -1 clears).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public class ClientboundBlockDestructionPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final BlockPos pos;
    private final int progress;

    public ClientboundBlockDestructionPacket(int id, BlockPos pos, int progress) {
        this.id = id;
        this.pos = pos;
        this.progress = progress;
    }

    @Override
    public void handle(ClientGamePacketListener handler) {
        handler.handleBlockDestruction(this);
    }

    public int getId() {
        return id;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getProgress() {
        return progress;
    }
}
