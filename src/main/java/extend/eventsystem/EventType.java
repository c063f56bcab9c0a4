package extend.eventsystem;

/**
 * Kinds of events posted on the EventBus.
 */
public enum EventType {
    /** A game round ended (lost or finished). */
    END_GAME,
    /** The menu screen was shown. */
    MENU_SHOW
}
