/*
 * Fires a touch above the dino and waits until it has risen more than 200 above where it stood. It
 * then lets the dino run untouched until the GAME OVER popup. The score must not be 0, and the
 * popup's first button must reset it.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.DinoJump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class DinoJumpTest {
    @Test
    public void aTapAboveJumpsAndTheFirstObstacleMetEndsTheRun() {
        DinoJump game = GameInput.open(DinoJump.class);
        Group grView = game.findActor("grView");
        Actor player = grView.findActor("player");
        // The touch target is the first child of grView whose class is exactly Actor, not a
        // subclass; iterator().next() throws if there is none.
        Actor touch = grView.getChildren().select(a -> a.getClass() == Actor.class).iterator().next();
        Label lbScore = game.findActor("lbScore");
        // Ground height is read before the jump, so the wait below measures the rise from it.
        float groundY = player.getY();
        // A tap above the dino jumps 250 up.
        Headless.run(() -> {
            GameInput.fire(touch, InputEvent.Type.touchDown, 0, 300);
            GameInput.fire(touch, InputEvent.Type.touchUp, 0, 300);
        });
        // A rise above 200 shows the jump took place without needing to catch its peak frame.
        Headless.waitFor(() -> player.getY() > groundY + 200);
        // Then it runs on untouched until an obstacle hits it.
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("GAME OVER", ((Label) popup.lbDesc).getText().toString());
            // The score counts the seconds survived.
            assertNotEquals("0", lbScore.getText().toString());
            GameInput.tap(popup.bt1);
            assertEquals("0", lbScore.getText().toString());
        });
        GameInput.backToMenu();
    }
}
