package events;

import extend.eventsystem.EventType;

/**
 * One posted event, handed to every listener registered for its type.
 */
public class GameEvent {
    public final EventType type;

    public GameEvent(EventType type) {
        this.type = type;
    }
}
