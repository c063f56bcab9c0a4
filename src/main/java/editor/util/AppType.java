package editor.util;

import com.badlogic.gdx.Application;

import platform.Platform;

public class AppType {

    /**
     * Evaluated once at class load, so Platform.app and Platform.files must already be set by
     * then.
     */
    public static boolean isDevMode = isDevMode();

    public static boolean isAndroid() {
        return Platform.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isDesktop() {
        return Platform.app.getType() == Application.ApplicationType.Desktop;
    }

    private static boolean isDevMode() {
        return isDesktop() && !isJar();
    }

    public static boolean isIOS() {
        return Platform.app.getType() == Application.ApplicationType.iOS;
    }

    /**
     * True when the writable "save" directory lists no entries.
     */
    public static boolean isJar() {
        return Platform.files.resolveWritable("save").list().length == 0;
    }

    public static boolean isWebGL() {
        return Platform.app.getType() == Application.ApplicationType.WebGL;
    }
}
