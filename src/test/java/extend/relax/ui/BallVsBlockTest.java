/*
 * Plays ball-vs-block one round at a time: a touch down and up on the world's touch actor, then
 * the down button. This repeats until the game-over popup appears and has no actions left. It then
 * checks that the score passed 5, that the popup shows it, and that REPLAY sets the score back to
 * 1.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.ballvsblock.BallVsBlock;
import extend.relax.ui.popup.Popup;
import extend.world.util.WorldController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BallVsBlockTest {
    @Test
    public void eachShotBringsTheRowsDownUntilTheyReachTheBallsAndTheGameEnds() {
        BallVsBlock game = GameInput.open(BallVsBlock.class);
        Actor touch = WorldController.get().worldStage.getRoot().findActor("touch");
        Actor down = game.findActor("btDown");
        Label score = game.findActor("lbScore");
        // The round is fired inside the condition, so each check on the render thread also plays
        // one more round. waitFor fails the test if the popup has not settled within 20 s.
        Headless.waitFor(() -> {
            // Shoot straight up, then call the balls back at once: each round adds a row.
            GameInput.fire(touch, InputEvent.Type.touchDown, 0, 0);
            GameInput.fire(touch, InputEvent.Type.touchUp, 0, 0);
            GameInput.tap(down);
            return GameInput.popup() != null && !GameInput.popup().hasActions();
        });
        Headless.run(() -> {
            assertTrue(Integer.parseInt(score.getText().toString()) > 5);
            Popup popup = GameInput.popup();
            assertEquals("SCORE: " + score.getText(), ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            assertEquals("1", score.getText().toString());
        });
        GameInput.backToMenu();
    }
}
