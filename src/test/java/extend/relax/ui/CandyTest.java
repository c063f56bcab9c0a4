/*
 * Traces the candy's shape with the needle: a touch down at the needle's position, then drags
 * along every line of every piece path until each end point is reached. It checks four cut pieces,
 * and that a drag off the path changes nothing while the popup is due. It then taps the COMPLETED
 * popup's first button and checks that level 1 loads with three pieces. On that level, leaving the
 * path puts the needle back at its start.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;

public class CandyTest {
    @Test
    public void draggingTheNeedleRoundTheShapeCutsEveryPieceAndContinueLoadsTheNextLevel() {
        Candy candy = GameInput.open(Candy.class);
        Headless.run(() -> {
            Actor touch = candy.needle.findActor("touch");
            // at tracks the finger and is moved in place by each step, so each line starts where
            // the previous one ended.
            Vector2 at = new Vector2(candy.needle.getX(), candy.needle.getY());
            GameInput.fire(touch, InputEvent.Type.touchDown, at.x, at.y);
            // Along every line of every piece's path, in 10 unit steps, back to the start.
            for (Candy.PiecePath path : candy.candyPath.piecePaths)
                for (int i = 0; i < path.lines.size; i++) {
                    Vector2 to = path.lines.get(i).to;
                    // Compared with a 0.01 tolerance because float steps need not land exactly on
                    // the end point.
                    while (!at.epsilonEquals(to, 0.01f)) {
                        // limit(10) caps each step: from (0,0) to (25,0) the drags land at 10, 20
                        // and 25.
                        at.add(new Vector2(to).sub(at).limit(10));
                        GameInput.fire(touch, InputEvent.Type.touchDragged, at.x, at.y);
                    }
                }
            assertEquals(4, candy.cuttedPieces.size);
            // Dragging on, off the path, neither cuts again nor restarts the level under the popup.
            GameInput.fire(touch, InputEvent.Type.touchDragged, at.x + 200, at.y - 200);
            assertEquals(4, candy.cuttedPieces.size);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals(1, candy.levelId);
            assertEquals(3, candy.grPieces.getChildren().size);
            // Leaving the path starts the level again: the needle is back on its first point.
            Actor touch = candy.needle.findActor("touch");
            // The needle's position right after loading is its first point, which the drag away
            // must restore.
            Vector2 start = new Vector2(candy.needle.getX(), candy.needle.getY());
            GameInput.fire(touch, InputEvent.Type.touchDown, start.x, start.y);
            GameInput.fire(touch, InputEvent.Type.touchDragged, start.x + 200, start.y - 200);
            // Vector2 equality is exact here, so the needle must be back on the very same
            // coordinates.
            assertEquals(start, new Vector2(candy.needle.getX(), candy.needle.getY()));
        });
        GameInput.backToMenu();
    }
}
