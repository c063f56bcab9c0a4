/*
 * Holds one static mutable float, DELAY_POPUP, set to 1.
 */
package extend.relax.ui;

public class GameConfig {
    public static float DELAY_POPUP = 1f;
}
