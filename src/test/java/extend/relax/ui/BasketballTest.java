package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.basketball.Basketball;
import extend.world.util.WorldController;

import static org.junit.Assert.assertEquals;

public class BasketballTest {
    /** A swipe on the ball from (0, 0) by (dx, dy). */
    static void swipe(Actor ball, float dx, float dy) {
        GameInput.fire(ball, InputEvent.Type.touchDown, 0, 0);
        GameInput.fire(ball, InputEvent.Type.touchUp, dx, dy);
    }

    @Test
    public void swipingTheBallUpThroughTheNetScoresAndASwipeAsideLoses() {
        Basketball game = GameInput.open(Basketball.class);
        Label score = game.findActor("lbScore");
        Actor ball = WorldController.get().worldStage.getRoot().findActor("ball");
        // Straight up: the ball rises past the net and falls through it.
        Headless.run(() -> swipe(ball, 0, 100));
        Headless.waitFor(() -> score.getText().toString().equals("1") && !ball.hasActions());
        // Sideways it never reaches the net, and falling back loses.
        Headless.run(() -> swipe(ball, 100, 0));
        GameInput.waitForPopup();
        Headless.run(() -> {
            assertEquals("SCORE: 1", ((Label) GameInput.popup().lbDesc).getText().toString());
            GameInput.tap(GameInput.popup().bt1);
        });
        // REPLAY starts again from no score.
        Headless.waitFor(() -> score.getText().toString().equals("0"));
        GameInput.backToMenu();
    }
}
