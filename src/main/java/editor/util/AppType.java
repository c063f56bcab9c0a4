/*
 * Reports which libGDX backend is running by comparing the type of Gdx.app, and derives a
 * development flag that holds on desktop when the local save directory has entries.
 */
package editor.util;

import com.badlogic.gdx.Application;

import com.badlogic.gdx.Gdx;

public class AppType {

    /**
     * Evaluated once at class load, so Gdx.app and Gdx.files must already be set by
     * then.
     */
    public static boolean isDevMode = isDevMode();

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    private static boolean isDevMode() {
        return isDesktop() && !isJar();
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isJar() {
        // Counts as a jar run when the local save directory lists no entries, so a desktop run
        // with saved files is treated as dev mode.
        return Gdx.files.local("save").list().length == 0;
    }

    public static boolean isWebGL() {
        return Gdx.app.getType() == Application.ApplicationType.WebGL;
    }
}
