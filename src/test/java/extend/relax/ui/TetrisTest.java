/*
 * Keeps swiping down in Tetris until the stack reaches the top and the end popup settles. It then
 * checks that at least 20 pieces landed with score 0, and that REPLAY empties grDrop.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.tetris.Tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TetrisTest {
    @Test
    public void swipingDownDropsEachPieceUntilTheStackReachesTheTopAndTheGameEnds() {
        Tetris game = GameInput.open(Tetris.class);
        Actor touch = game.findActor("touch");
        Group landed = game.findActor("grDrop");
        // The swipe is fired inside the wait condition, so each poll drops one piece; polling ends
        // only when a popup exists with no actions left.
        Headless.waitFor(() -> {
            // A swipe down drops the falling piece at once; pieces pile up in the middle.
            GameInput.fire(touch, InputEvent.Type.touchDown, 0, 0);
            // Touching down at y 0 and releasing at y -200 makes a 200-unit downward swipe.
            GameInput.fire(touch, InputEvent.Type.touchUp, 0, -200);
            return GameInput.popup() != null && !GameInput.popup().hasActions();
        });
        Headless.run(() -> {
            // At least 20 landed children show the game ended from a full stack, not from an early
            // popup.
            assertTrue(landed.getChildren().size >= 20);
            Popup popup = GameInput.popup();
            assertEquals("SCORE: 0", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            assertEquals(0, landed.getChildren().size);
        });
        GameInput.backToMenu();
    }
}
