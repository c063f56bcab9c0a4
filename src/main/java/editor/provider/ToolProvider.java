package editor.provider;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import game.core.load.LoaderImp;

/**
 * Hands out fonts by name (assets/font/NAME.fnt).
 */
public class ToolProvider {
    /** The font labels use when none is given. */
    public static final String DEFAULT_FONT = "font_button";

    private static ToolProvider instance;

    public static ToolProvider get() {
        if (instance == null) {
            instance = new ToolProvider();
        }
        return instance;
    }

    public BitmapFont getFont(String name) {
        return LoaderImp.getFont(name);
    }
}
