// Stand-in for PortLib's PortEventHandler (org.mesdag.portlib.event.PortEventHandler): PortLib's own event bus.
package org.mesdag.portlib.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;

/**
 * Keeps listeners by event class and posts events to them by priority, HIGHEST first; listeners of
 * one priority run in the order they were added. A listener added for a class also receives its
 * subclasses. Once an event is canceled, only listeners added with receiveCanceled still see it.
 */
public final class PortEventHandler {
    private static final List<Listener<?>> LISTENERS = new ArrayList<>();

    private record Listener<T extends Event>(PortEventPriority priority, boolean receiveCanceled,
                                             Class<T> eventType, Consumer<T> consumer) {
        void accept(Event event) {
            if (eventType.isInstance(event) && (receiveCanceled || !event.isCanceled())) {
                consumer.accept(eventType.cast(event));
            }
        }
    }

    private PortEventHandler() {
    }

    public static synchronized <T extends Event> void addListener(PortEventPriority priority, boolean receiveCanceled,
                                                                  Class<T> eventType, Consumer<T> consumer) {
        LISTENERS.add(new Listener<>(priority, receiveCanceled, eventType, consumer));
        // A stable sort keeps the adding order within one priority.
        LISTENERS.sort(Comparator.comparing(Listener::priority));
    }

    /** Runs the listeners for the event and returns the event, so its results can be read. */
    public static <T extends Event> T post(T event) {
        List<Listener<?>> listeners;
        synchronized (PortEventHandler.class) {
            listeners = List.copyOf(LISTENERS);
        }
        for (Listener<?> listener : listeners) {
            listener.accept(event);
        }
        return event;
    }
}
