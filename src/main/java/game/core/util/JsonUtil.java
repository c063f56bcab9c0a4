/*
 * Parses JSON text into objects through one shared Json instance that skips keys the target class
 * lacks.
 */
package game.core.util;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

public class JsonUtil {
    public static JsonReader jsonReader = new JsonReader();
    static Json json = new Json();

    static {
        // Without this, a JSON key with no matching field makes fromJson throw.
        json.setIgnoreUnknownFields(true);
    }

    public static <T> T fromJson(String text, Class<T> type) {
        return json.fromJson(type, text);
    }
}
