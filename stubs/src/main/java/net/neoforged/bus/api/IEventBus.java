// Stand-in for NeoForge's IEventBus: register listeners, post events to them.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Object: its non-static @SubscribeEvent methods; Class: its static ones. */
    void register(Object target);

    /** The listener's event type is the type its lambda or method reference takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}
