/*
 * Throws knives at the Knife board by tapping the touch area. In level 1, before each of four
 * throws, the board's own actions are cleared and it is turned 90 degrees, so every knife lands on
 * a fresh spot. In level 2 the board is held still, so the second knife lands on the first and the
 * level fails. The popup's first button is then checked to go back to level 1.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;

public class KnifeTest {
    @Test
    public void knivesStuckApartPassTheLevelAndOneOnAnotherFailsIt() {
        Knife game = GameInput.open(Knife.class);
        // Level 1 takes four knives. The board is held still and turned a quarter between throws.
        for (int i = 1; i <= 4; i++) {
            // A final copy of i for the lambdas to read.
            int stuck = i;
            Headless.run(() -> {
                // Clearing the board's actions stops its own turning, so only the rotateBy decides
                // where the knife lands.
                game.board.clearActions();
                game.board.rotateBy(90);
                GameInput.tap(game.findActor("touch"));
            });
            // The fourth knife may move the game straight to level 2, so reaching level 2 also
            // ends the wait.
            Headless.waitFor(() -> game.count == stuck || game.level == 2);
            // Only the first three knives are measured, because after the fourth the game may
            // already be on level 2.
            if (stuck < 4)
                Headless.run(() -> {
                    // The stuck knife stands upright where it hit, under the board's rim.
                    Actor knife = game.knifes.getChildren().peek();
                    Vector2 centre = GameInput.centre(knife);
                    // The knife must be centred at x 0 (within 1) and y 70 (within 21).
                    assertEquals(0, centre.x, 1);
                    assertEquals(70, centre.y, 21);
                });
        }
        Headless.waitFor(() -> game.lbLevel.getText().toString().equals("LEVEL 2"));
        Headless.run(() -> {
            // Level 2 takes five knives to win.
            assertEquals(5, game.countWin);
            game.board.clearActions();
            GameInput.tap(game.findActor("touch"));
        });
        // One knife is stuck; with no turning between throws, the next tap hits the same spot.
        Headless.waitFor(() -> game.count == 1);
        // A second knife at the same spot hits the first.
        Headless.run(() -> GameInput.tap(game.findActor("touch")));
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("FAILED LEVEL 2", ((Label) popup.lbDesc).getText().toString());
            assertEquals("GO OUT", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals("LEVEL 1", game.lbLevel.getText().toString());
        });
        GameInput.backToMenu();
    }
}
