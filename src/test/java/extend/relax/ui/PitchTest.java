package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;

public class PitchTest {
    @Test
    public void flickingTheBallIntoTheCentreCompletesTheLevelAndContinueLoadsTheNext() {
        Pitch game = GameInput.open(Pitch.class);
        Headless.run(() -> {
            // The world is in metres: the ball rests at (0, -3.6), the drag line is at -1.5 and
            // the centre sits at (0, 4.5). Drag the ball down a little, then up across the line.
            float x = game.ball.getX(Align.center), y = game.ball.getY(Align.center);
            GameInput.fire(game.ball, InputEvent.Type.touchDown, x, y);
            GameInput.fire(game.ball, InputEvent.Type.touchDragged, x, y - 0.2f);
            GameInput.fire(game.ball, InputEvent.Type.touchDragged, x, y + 0.5f);
            GameInput.fire(game.ball, InputEvent.Type.touchUp, x, y + 2.5f);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals(1, game.level);
            assertEquals("1", game.ball.getParent().getName());
        });
        GameInput.backToMenu();
    }
}
