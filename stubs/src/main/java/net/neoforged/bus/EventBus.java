// Stand-in for NeoForge's event bus implementation: listeners in priority order, honours cancellation.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        boolean found = false;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
                if (annotation == null) {
                    continue;
                }
                if (Modifier.isStatic(method.getModifiers()) != isClass) {
                    throw new IllegalArgumentException(method + (isClass
                            ? " is an instance method: a class registers only static handlers" : " is static: an object registers only instance handlers"));
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException(method + " should have exactly one parameter, an Event");
                }
                method.setAccessible(true);
                Object instance = isClass ? null : target;
                add(new Listener(params[0], annotation.priority(), annotation.receiveCanceled(), event -> invoke(method, instance, event)));
                found = true;
            }
            if (isClass) {
                break;
            }
        }
        if (!found) {
            throw new IllegalArgumentException("Nothing to register in " + type + ": no " + (isClass ? "static" : "instance") + " handler");
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // No event type is stored: NeoForge resolves the lambda's parameter type when the listener
        // is added, but this stub offers every event and learns from a failed cast which classes
        // the lambda takes.
        add(new Listener(null, EventPriority.NORMAL, false, castListener(listener)));
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        add(new Listener(eventType, EventPriority.NORMAL, false, castListener(listener)));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Listener listener : listeners) {
                if (listener.priority != priority || !listener.accepts(event)) {
                    continue;
                }
                if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled() && !listener.receiveCanceled) {
                    continue;
                }
                listener.deliver(event);
            }
        }
        return event;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + ", " + listeners.size() + " listeners]";
    }

    private void add(Listener listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> castListener(Consumer<T> listener) {
        return (Consumer<Event>) (Consumer<?>) listener;
    }

    private static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Listener {
        private final Class<?> eventType;
        private final EventPriority priority;
        private final boolean receiveCanceled;
        private final Consumer<Event> consumer;
        // For lambdas added without a type: which event classes the lambda's parameter takes, learnt on first post.
        private final Map<Class<?>, Boolean> lambdaAccepts = new ConcurrentHashMap<>();

        private Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled, Consumer<Event> consumer) {
            this.eventType = eventType;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.consumer = consumer;
        }

        private boolean accepts(Event event) {
            if (eventType != null) {
                return eventType.isInstance(event);
            }
            return lambdaAccepts.getOrDefault(event.getClass(), Boolean.TRUE);
        }

        private void deliver(Event event) {
            if (eventType != null) {
                consumer.accept(event);
                return;
            }
            try {
                consumer.accept(event);
                lambdaAccepts.putIfAbsent(event.getClass(), Boolean.TRUE);
            } catch (ClassCastException e) {
                // The lambda's own parameter cast failed before its body ran: it listens to another event type.
                if (!lambdaAccepts.containsKey(event.getClass()) && thrownByLambdaCast(e)) {
                    lambdaAccepts.put(event.getClass(), Boolean.FALSE);
                    return;
                }
                throw e;
            }
        }

        /**
         * Counts the exception as the lambda's parameter cast only when the first frame outside
         * generated $$Lambda classes is Listener.deliver, so a ClassCastException thrown from the
         * handler's body is rethrown.
         */
        private static boolean thrownByLambdaCast(ClassCastException e) {
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().contains("$$Lambda")) {
                    continue;
                }
                return element.getClassName().equals(Listener.class.getName()) && element.getMethodName().equals("deliver");
            }
            return false;
        }
    }
}
