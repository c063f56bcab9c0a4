/*
 * Plays HammerDance through its touch area: the hammer is lined up over each nail and tapped, then
 * placed away from the nails and tapped again, and the popup that follows is checked and its first
 * button is tapped. The nail count is read in the first run block and held in a one-element array
 * so the popup check in a later block can compare the score against it.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;

public class HammerDanceTest {
    @Test
    public void strikingEveryNailGoesToTheNextLevelAndAMissLoses() {
        HammerDance game = GameInput.open(HammerDance.class);
        // A one-element array lets the lambda write the count, which a later lambda then reads.
        int[] nails = {0};
        Headless.run(() -> {
            nails[0] = game.grNail.getChildren().size;
            // The hammer is held over each nail in turn while the touch area is tapped.
            for (Actor nail : game.grNail.getChildren().toArray(Actor.class)) {
                game.grHammer.setX(nail.getX(Align.center), Align.center);
                GameInput.tap(game.findActor("touch"));
                // A struck nail is expected to be driven down to a centre y of exactly 0 straight
                // away.
                assertEquals(0, nail.getY(Align.center), 0);
            }
            // One point per struck nail, so the score must equal the number of nails.
            assertEquals(nails[0], game.score);
        });
        // Waits for level 1 to be laid out, with a child named "nail" first in the group.
        Headless.waitFor(() -> game.level == 1 && game.grNail.getChildren().first().getName().equals("nail"));
        Headless.run(() -> {
            // The test expects a tap with the hammer at x 600 to strike no nail, and that miss
            // ends the run.
            game.grHammer.setX(600, Align.center);
            GameInput.tap(game.findActor("touch"));
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: " + nails[0], ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            // Replay returns to level 0 with a score of 0.
            assertEquals(0, game.level);
            assertEquals(0, game.score);
        });
        GameInput.backToMenu();
    }
}
