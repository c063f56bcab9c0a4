/*
 * Turns the outer disc a quarter turn about its centre with GameInput.turn, then releases it. The
 * outer disc must end at 90 degrees within 0.5. The second disc must stay at exactly 0.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.zen.game.Headless;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DiscTest {
    @Test
    public void draggingTurnsADisc() {
        Disc disc = GameInput.open(Disc.class);
        Actor outer = disc.grDisc.getChild(0);
        Headless.run(() -> {
            // A quarter turn counterclockwise around the disc's centre.
            Vector2 c = GameInput.centre(outer);
            GameInput.turn(outer, c, 90);
            GameInput.fire(outer, InputEvent.Type.touchUp, c.x, c.y + 150);
            assertEquals(90, outer.getRotation(), 0.5f);
            // The second child staying at exactly 0 shows the drag turned one disc only.
            assertEquals(0, disc.grDisc.getChild(1).getRotation(), 0);
        });
        GameInput.backToMenu();
    }
}
