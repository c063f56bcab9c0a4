package events;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;

import extend.eventsystem.EventType;

/**
 * Static publish/subscribe hub. Listeners register for event types and get every event of those
 * types posted afterwards, on the caller's thread.
 */
public class EventBus {
    private static final ObjectMap<EventType, SnapshotArray<EventListener>> listeners = new ObjectMap<>();

    public static void register(EventListener listener, EventType... types) {
        for (EventType type : types) {
            SnapshotArray<EventListener> list = listeners.get(type);
            if (list == null) {
                list = new SnapshotArray<>(EventListener.class);
                listeners.put(type, list);
            }
            if (!list.contains(listener, true))
                list.add(listener);
        }
    }

    /**
     * Removes the listener from every type.
     */
    public static void unregister(EventListener listener) {
        for (SnapshotArray<EventListener> list : listeners.values())
            list.removeValue(listener, true);
    }

    /**
     * Listeners may register or unregister while the event is being handed out; that takes effect
     * from the next post.
     */
    public static void post(EventType type) {
        SnapshotArray<EventListener> list = listeners.get(type);
        if (list == null || list.size == 0)
            return;
        GameEvent event = new GameEvent(type);
        EventListener[] items = list.begin();
        for (int i = 0, n = list.size; i < n; i++)
            items[i].onNotify(event);
        list.end();
    }
}
