/*
 * Picks the second chalk and draws a sideways stroke on the touch area. The chalk in hand must
 * show while dragging and hide on release. It then picks the eraser and checks that the drawing
 * colour is fully transparent. After the return to the menu, it reads the board's pixmap field by
 * reflection and checks that it was disposed.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.zen.game.Headless;

import java.lang.reflect.Field;

import org.junit.Test;

import editor.object.ActorUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChalkTest {
    @Test
    public void aPickedChalkDrawsOnTheBoardAndTheEraserRubsOut() {
        Chalk chalk = GameInput.open(Chalk.class);
        Headless.run(() -> {
            Actor touch = chalk.findActor("touch");
            Vector2 at = GameInput.centre(touch);

            // Child 1 of the chalk group is expected to select colors[1] and the texture chalk_1.
            GameInput.tap(chalk.chalk.getChild(1));
            assertEquals(chalk.colors[1], chalk.color);
            GameInput.fire(touch, InputEvent.Type.touchDown, at.x, at.y);
            GameInput.fire(touch, InputEvent.Type.touchDragged, at.x + 100, at.y);
            // The chalk in hand is the picked one.
            assertTrue(chalk.movingChalk.isVisible());
            assertEquals("chalk_1", ActorUtils.getTextureName((Image) chalk.movingChalk));
            GameInput.fire(touch, InputEvent.Type.touchUp, at.x + 100, at.y);
            assertFalse(chalk.movingChalk.isVisible());

            GameInput.tap(chalk.erasor);
            assertTrue(chalk.isErasor);
            // Delta 0: the eraser's alpha must be exactly zero.
            assertEquals(0, chalk.color.a, 0);
        });
        GameInput.backToMenu();
        // Leaving the board releases its screen-sized pixmap.
        Headless.run(() -> {
            try {
                // The field is read through reflection with setAccessible, since the test has no
                // other way to it.
                Field pixmap = Chalk.class.getDeclaredField("pixmap");
                pixmap.setAccessible(true);
                assertTrue(((Pixmap) pixmap.get(chalk)).isDisposed());
            } catch (ReflectiveOperationException e) {
                // A missing field or denied access fails the test as an assertion rather than an
                // unexpected exception.
                throw new AssertionError(e);
            }
        });
    }
}
