package game.core.init;

/**
 * Design size of the screen, portrait. The stage shows at least this much of the world.
 */
public class Config {
    public static final int WIDTH = 720;
    public static final int HEIGHT = 1280;
}
