/*
 * Loads the settings once under the key "gameSetting" through DataSave's get, then hands that same
 * instance to every later caller.
 */
package extend.save;

/**
 * Sound and music switches, saved between runs.
 */
public class GameSetting extends DataSave {
    private static GameSetting instance;

    public boolean isSound = true;
    public boolean isMusic = true;

    public static GameSetting get() {
        if (instance == null)
            instance = get("gameSetting", GameSetting.class);
        return instance;
    }
}
