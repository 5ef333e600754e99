// Stand-in for Minecraft's LocalPlayer: the client's own player. Its game mode is the server player's
// (through the client's MultiPlayerGameMode), and closing a container closes it on the server too.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, Level level, BlockPos pos, GameProfile profile) {
        super(level, pos, 0.0F, profile);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isSpectator() {
        MultiPlayerGameMode gameMode = minecraft.gameMode;
        // No gameMode gives false here; the game reads the mode from player info.
        return gameMode != null && gameMode.getServerPlayer().isSpectator();
    }

    @Override
    public boolean isCreative() {
        MultiPlayerGameMode gameMode = minecraft.gameMode;
        return gameMode != null && gameMode.getServerPlayer().isCreative();
    }

    @Override
    public void closeContainer() {
        if (minecraft.gameMode != null) minecraft.gameMode.handleContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
