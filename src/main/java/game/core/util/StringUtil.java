package game.core.util;

public class StringUtil {
    /**
     * Seconds as minutes and seconds, e.g. 75 gives "01:15".
     */
    public static String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
