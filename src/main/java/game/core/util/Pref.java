package game.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Small key/value settings kept in the app's preferences; every put is saved at once.
 */
public class Pref {
    private static Preferences preferences;

    private static Preferences preferences() {
        if (preferences == null)
            preferences = Gdx.app.getPreferences("pref");
        return preferences;
    }

    public static int getInteger(String key, int defValue) {
        return preferences().getInteger(key, defValue);
    }

    public static void putInteger(String key, int value) {
        preferences().putInteger(key, value).flush();
    }
}
