// Stand-in for Minecraft's ServerboundPlayerActionPacket: the client's mining actions that ServerPlayerGameMode handles.
package net.minecraft.network.protocol.game;

/**
 * Minecraft's Action enum has further actions, such as DROP_ITEM.
 */
public class ServerboundPlayerActionPacket {
    public enum Action {
        START_DESTROY_BLOCK,
        ABORT_DESTROY_BLOCK,
        STOP_DESTROY_BLOCK
    }
}
