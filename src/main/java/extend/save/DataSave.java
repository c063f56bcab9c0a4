package extend.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import editor.util.Debug;

/**
 * Base of the saved data objects. Each one is stored as JSON (its public fields) under its name in
 * the app's libGDX Preferences, so it survives a restart.
 */
public class DataSave {
    static final String PREFERENCES = "relax_save";
    private static final Json json = new Json(JsonWriter.OutputType.json);

    static {
        // Fields that a later version dropped are skipped instead of failing the load.
        json.setIgnoreUnknownFields(true);
    }

    /**
     * Key in the preferences; not part of the saved JSON.
     */
    transient String name;

    /**
     * Loads the instance saved under name, or makes a new one with default values when there is
     * none or it cannot be read.
     */
    protected static <T extends DataSave> T get(String name, Class<T> type) {
        String text = getPreferences().getString(name, null);
        T data = null;
        if (text != null) {
            try {
                data = json.fromJson(type, text);
            } catch (Exception e) {
                Debug.LogError("cannot read save " + name, e);
            }
        }
        if (data == null) {
            try {
                data = ClassReflection.newInstance(type);
            } catch (ReflectionException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
        }
        data.name = name;
        return data;
    }

    public void save() {
        Preferences preferences = getPreferences();
        preferences.putString(name, json.toJson(this));
        preferences.flush();
    }

    private static Preferences getPreferences() {
        return Gdx.app.getPreferences(PREFERENCES);
    }
}
