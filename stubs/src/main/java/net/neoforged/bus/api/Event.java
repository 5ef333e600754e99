// Stand-in for NeoForge's Event: base of every posted event; holds the canceled flag ICancellableEvent works on.
package net.neoforged.bus.api;

public abstract class Event {
    boolean isCanceled;

    protected Event() {
    }
}
