/*
 * Checks that a tap on the touch actor kills the bug under it and that escapes end the round. It
 * waits for five bugs, moves the first to the origin and taps there, then parks the other four on
 * screen and later far off it. It waits for the popup and checks that its first button zeroes the
 * score and escape count.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BugSmashTest {
    @Test
    public void aTapKillsTheBugUnderItAndTheFourthEscapeEndsTheRound() {
        BugSmash game = GameInput.open(BugSmash.class);
        // Waiting for five bugs makes indices 0 to 4 below valid.
        Headless.waitFor(() -> game.grBug.getChildren().size == 5);
        // The children are copied into a list of its own, so later steps reach the same five bugs
        // whatever the group holds by then.
        Array<Actor> bugs = new Array<>();
        Headless.run(() -> {
            bugs.addAll(game.grBug.getChildren());
            bugs.get(0).setPosition(0, 0);
            GameInput.fire(game.findActor("touch"), InputEvent.Type.touchDown, 0, 0);
            assertEquals(1, game.score);
            assertFalse(bugs.get(0).isTouchable());
            for (int i = 1; i <= 4; i++)
                bugs.get(i).setPosition(0, 300);
        });
        // Each bug has been seen on screen; taken off it, it escapes.
        Headless.waitFor(() -> ((BugSmash.Bug) bugs.get(4)).escaping);
        Headless.run(() -> {
            // Moving the four far off screen gives four escapes, the count that ends the round.
            for (int i = 1; i <= 4; i++)
                bugs.get(i).setPosition(0, 2000);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: 1", ((Label) popup.lbDesc).getText().toString());
            GameInput.tap(popup.bt1);
            assertEquals(0, game.score);
            assertEquals(0, game.countEscape);
        });
        GameInput.backToMenu();
    }
}
