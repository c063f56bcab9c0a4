/*
 * Fires an enter event on each of MakeBubble's 75 bubbles, as a finger sliding across them would,
 * then checks the counter and the popup in the same run block, with no wait, so the popup must be
 * up as soon as the last bubble is entered. Replay must clear the counter and refill the board to
 * 75.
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

public class MakeBubbleTest {
    @Test
    public void slidingOverEveryBubbleCompletesTheBoardAndReplayRefillsIt() {
        MakeBubble game = GameInput.open(MakeBubble.class);
        Headless.run(() -> {
            // A copy, so the loop is not disturbed if popping a bubble changes grView's children.
            Array<Actor> bubbles = new Array<>(game.grView.getChildren());
            assertEquals(75, bubbles.size);
            for (Actor bubble : bubbles) {
                // The finger slides onto each bubble.
                GameInput.fire(bubble, InputEvent.Type.enter, bubble.getX(), bubble.getY());
            }
            assertEquals("75", game.lbCount.getText().toString());
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            assertEquals("GO OUT", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals("0", game.lbCount.getText().toString());
            // Replay refills the board with all 75 bubbles.
            assertEquals(75, game.grView.getChildren().size);
        });
        GameInput.backToMenu();
    }
}
