/*
 * Logging helpers that use the Gdx.app logger once it exists and fall back to standard output
 * before then; the varargs forms join their arguments with " | ".
 */
package editor.util;

import com.badlogic.gdx.Application;

import com.badlogic.gdx.Gdx;

public class Debug {
    public static void Log(Object o) {
        Log("log", o);
    }

    public static void LogError(Object... msg) {
        // Wraps the joined text in the ANSI codes for red and reset, which terminals show as
        // coloured text.
        Log("\u001B[31mERROR: " + getLogString(msg) + "\u001B[0m");
    }

    static String getLogString(Object... msg) {
        StringBuilder logsb = new StringBuilder();
        for (Object object : msg) {
            // Every argument, the last one included, is followed by the separator.
            logsb.append(object.toString() + " | ");
        }
        return logsb.toString();
    }

    public static void Log(String tag, Object message) {
        String msg = message == null ? "null" : message.toString();
        Application app = Gdx.app;
        if (app != null) {
            app.log(tag, msg);
        } else {
            System.out.println(tag + ": " + message);
        }
    }

    public static void Log(Object... msg) {
        // A single String argument binds to Log(Object) before any varargs overload, so this does
        // not recurse and logs under the tag "log".
        Log(getLogString(msg));
    }
}
