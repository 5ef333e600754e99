// Stand-in for FML's ParallelDispatchEvent: a mod-loading event whose enqueued work runs on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;

public abstract class ParallelDispatchEvent extends Event {
    protected ParallelDispatchEvent(ModContainer container) {
    }

    /** The stand-in posts on the main thread, so the work runs right away. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Unlike FML, the work runs before the handler returns.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
