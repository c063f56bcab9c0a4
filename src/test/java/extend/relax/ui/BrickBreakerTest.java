/*
 * Drives the brick breaker through one won level. It opens the game and fires a touch down and up
 * on the world stage's touch actor, then waits for the result popup. It checks the popup's text
 * and NEXT button, taps it, and checks that the labels show level 2. Work on game actors runs
 * inside Headless.run, and the popup wait runs outside it, between the two runs.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.brickbreaker.BrickBreaker;
import extend.relax.ui.popup.Popup;
import extend.world.util.WorldController;

import static org.junit.Assert.assertEquals;

public class BrickBreakerTest {
    @Test
    public void aShotThatBreaksEveryBrickWinsAndNextLoadsTheSecondLevel() {
        BrickBreaker game = GameInput.open(BrickBreaker.class);
        // The touch actor is looked up on the world stage's root, not in the game's own group.
        Actor touch = WorldController.get().worldStage.getRoot().findActor("touch");
        Label level = game.findActor("lbLevel"), target = game.findActor("lbTarget");
        Headless.run(() -> {
            assertEquals("Level 1", level.getText().toString());
            assertEquals("0/1", target.getText().toString());
            // Level 1 has one brick straight above the ball: aim up and let go.
            GameInput.fire(touch, InputEvent.Type.touchDown, 0, 0);
            GameInput.fire(touch, InputEvent.Type.touchUp, 0, 0);
        });
        // The wait sits outside Headless.run, between the shot and the checks on its result.
        GameInput.waitForPopup();
        Headless.run(() -> {
            // The target label reads hits over total: 0/1 before the shot, 1/1 once the only brick
            // is gone.
            assertEquals("1/1", target.getText().toString());
            Popup popup = GameInput.popup();
            assertEquals("LEVEL: 1", ((Label) popup.lbDesc).getText().toString());
            assertEquals("NEXT", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            // Level 2: a brick of two hits and a wall, which does not count.
            assertEquals("Level 2", level.getText().toString());
            assertEquals("0/1", target.getText().toString());
        });
        GameInput.backToMenu();
    }
}
