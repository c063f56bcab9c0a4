/*
 * Plays the catch game from a fixed random seed, stepping the stage by hand in 0.02 s frames. Each
 * frame it drags the catcher under the lowest item not named "5", until the score reaches 2 or
 * 2000 frames pass. It then stops steering and steps until a popup appears, checking its SCORE
 * text and GO OUT button. It lets the popup run for one second of stage time and checks that its
 * first button resets the score to 0.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import game.core.init.GStage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CatchTest {
    @Test
    public void catchingItemsScoresAndAMissedOneEndsTheRound() {
        // Seeding MathUtils' shared random before the game opens makes its random draws repeat
        // from run to run.
        MathUtils.random.setSeed(3);
        Catch game = GameInput.open(Catch.class);
        Headless.run(() -> {
            Stage stage = GStage.get().getStage();
            Actor catcher = game.findActor("catcher");
            Group items = game.findActor("items");
            Label lbScore = game.findActor("lbScore");
            // The catcher is dragged under the lowest item that is not a bomb, until 2 are caught.
            for (int i = 0; i < 2000 && Integer.parseInt(lbScore.getText().toString()) < 2; i++) {
                Actor lowest = null;
                for (Actor item : items.getChildren())
                    if (!item.getName().equals("5") && (lowest == null || item.getY() < lowest.getY()))
                        lowest = item;
                if (lowest != null) {
                    // Down at the catcher's centre, a drag to the item's x at the same y, and up
                    // there: a purely sideways move.
                    GameInput.fire(catcher, InputEvent.Type.touchDown, catcher.getX(Align.center), catcher.getY());
                    GameInput.fire(catcher, InputEvent.Type.touchDragged, lowest.getX(Align.center), catcher.getY());
                    GameInput.fire(catcher, InputEvent.Type.touchUp, lowest.getX(Align.center), catcher.getY());
                }
                // Each move is followed by one frame, so items keep falling while the catcher is
                // steered.
                stage.act(0.02f);
            }
            assertEquals("2", lbScore.getText().toString());
            // Left alone, the catcher lets the next item fall past it.
            for (int i = 0; i < 2000 && GameInput.popup() == null; i++)
                stage.act(0.02f);
            Popup popup = GameInput.popup();
            assertTrue(((Label) popup.lbDesc).getText().toString().startsWith("SCORE: "));
            assertEquals("GO OUT", GameInput.caption(popup.bt2));
            // Twenty 0.05 s steps give the popup one second of stage time before its button is
            // tapped.
            for (int i = 0; i < 20; i++)
                stage.act(0.05f);
            GameInput.tap(popup.bt1);
            assertEquals("0", lbScore.getText().toString());
        });
        GameInput.backToMenu();
    }
}
