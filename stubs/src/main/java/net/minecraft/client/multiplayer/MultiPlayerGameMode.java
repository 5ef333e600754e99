// Stand-in for Minecraft's MultiPlayerGameMode: the client's requests to the server. Client and server share
// one process, so each request runs the server's handling directly on the server player this client plays as.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    // The server side of a menu button click: the open menu of that id handles it and sends its changes.
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId != containerId || serverPlayer.isSpectator() || !menu.stillValid(serverPlayer)) return;
        if (menu.clickMenuButton(serverPlayer, buttonId)) menu.broadcastChanges();
    }

    // The server side of closing a container: the server player's open menu of that id is closed.
    public void handleContainerClose(int containerId) {
        if (serverPlayer.containerMenu.containerId == containerId) serverPlayer.closeContainer();
    }

    // The server player this client plays as (where client-to-server payloads are handled).
    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }
}
