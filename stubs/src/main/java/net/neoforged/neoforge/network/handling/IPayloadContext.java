// Stand-in for NeoForge's IPayloadContext: who received the payload, and a way to run work on the main thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The server-side sender for payloads to the server; the client's own player for payloads to the client. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
