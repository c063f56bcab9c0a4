/*
 * Receives each event posted on EventBus for its registered types.
 */
package events;

public interface EventListener {
    void onNotify(GameEvent event);
}
