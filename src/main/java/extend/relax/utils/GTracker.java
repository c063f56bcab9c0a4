/*
 * Builds flat JSON object payloads from key/value pairs and forwards them, with an event name, to
 * a single logging call in trackEvent. The ad helpers hand a callback to b_2 and build and log
 * their event only when b_2 runs that callback. The public string constants are shared key and
 * event names for callers' payloads.
 */
package extend.relax.utils;

import com.badlogic.gdx.utils.JsonValue;

import u5.b_2;

public class GTracker {
    public static final String GAME_ID = "gameId";
    public static final String LEVEL_ID = "levelId";
    public static final String REASON = "reason";
    public static final String DURATION = "duration";
    public static final String DIFFICULTY = "dificulty";

    public static final String EVENT_START_GAME = "start_game";
    public static final String EVENT_STOP_GAME = "stop_game";
    public static final String EVENT_ENTER_GAME = "enter_game";
    public static final String EVENT_LEAVE_GAME = "leave_game";


    public enum VideoRewardType {
        revive,
        booster,
        unlock;
    }

    public enum AdPlacement {
        lose,
        win,
        pause,
        end
    }

    /**
     * Every tracking path in this class ends here, so any change to the forwarding call affects
     * all events.
     */
    public static void trackEvent(String eventName, JsonValue param) {
        v5.b_2.f().g().i(eventName, param);
    }

    /**
     * Produces an object with two string children, for example {contentType: "level", contentId:
     * "3"}, logged as "select_content".
     */
    public static void trackSelectContent(String contentType, String contentId) {
        JsonValue param = new JsonValueBuidler()
                .add("contentType", contentType)
                .add("contentId", contentId)
                .build();
        trackEvent("select_content", param);
    }

    public static void showFullScreenAndTrack(String gameId, AdPlacement placement) {
        // The payload is built inside the callback, so nothing is logged unless b_2 invokes it;
        // placement is stored by its enum name, such as "win".
        b_2.d(() -> {
            JsonValue param = new JsonValueBuidler()
                    .add(GAME_ID, gameId)
                    .add("placement", placement.toString())
                    .build();

            // log event
            trackEvent("fullscreen_ads", param);
        });
    }

    public static void showVideoRewardAndTrack(String gameId, String type, Runnable fail, Runnable after) {
        b_2.f(fail, () -> {
            // after runs before the payload is built, so an exception thrown from after stops the
            // "video_ads" event from being logged; fail is handed to b_2 unchanged.
            after.run();
            // log event
            JsonValue param = new JsonValueBuidler()
                    .add(GAME_ID, gameId)
                    .add("type", type)
                    .build();

            // log event
            trackEvent("video_ads", param);
        });
    }

    public static class JsonValueBuidler {
        JsonValue jsonValue;

        public JsonValueBuidler() {
            jsonValue = new JsonValue(JsonValue.ValueType.object);
        }

        /**
         * No key check is made, so adding the same key twice appends a second child rather than
         * replacing the first.
         */
        public JsonValueBuidler add(String key, String value) {
            jsonValue.addChild(key, new JsonValue(value));
            return this;
        }

        public JsonValueBuidler add(String key, int value) {
            jsonValue.addChild(key, new JsonValue(value));
            return this;
        }

        public JsonValueBuidler add(String key, double value) {
            jsonValue.addChild(key, new JsonValue(value));
            return this;
        }

        public JsonValueBuidler add(String key, boolean value) {
            jsonValue.addChild(key, new JsonValue(value));
            return this;
        }

        public JsonValueBuidler add(String key, long value) {
            jsonValue.addChild(key, new JsonValue(value));
            return this;
        }

        public JsonValueBuidler add(String key, float value) {
            jsonValue.addChild(key, new JsonValue(value));
            return this;
        }

        /**
         * Returns the builder's own instance, so any later add call also changes the value already
         * returned.
         */
        public JsonValue build() {
            return jsonValue;
        }
    }
}
