/*
 * Keeps one shared, ordered set of registered objects. The LinkedHashSet keeps registration order
 * and ignores a second register of the same object, and every call holds the instance lock.
 */
package event;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's one event bus: the screens register while they show.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Set<Object> subscribers = new LinkedHashSet<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
