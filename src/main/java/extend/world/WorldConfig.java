/*
 * Sets the scale between pixels and world units: MPP is 80 and PPM is 1/80, and WIDTH and HEIGHT
 * divide the screen size by 80.
 */
package extend.world;

import game.core.init.Config;

public class WorldConfig {
    public final static int MPP = 80;
    public final static float PPM = 1f/MPP;
    public static final float WIDTH = Config.WIDTH / MPP;
    public static final float HEIGHT = Config.HEIGHT / MPP;
}
