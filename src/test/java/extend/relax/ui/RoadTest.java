/*
 * Lets the Road game run untouched until a car ends it. It then checks that the distance on the
 * end popup matches the score label, that the popup offers REVIVE, and that REPLAY resets the
 * label to 0 m.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import game.core.init.GStage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoadTest {
    /** The end popup (a rate popup may open beside it). */
    static Popup lost() {
        // Scans the stage root for a touchable Popup whose text starts with "DISTANCE", which
        // skips any other popup such as a rate popup; returns null when none is there.
        for (Actor a : GStage.get().getStage().getRoot().getChildren())
            if (a instanceof Popup && a.isTouchable() && ((Label) ((Popup) a).lbDesc).getText().toString().startsWith("DISTANCE"))
                return (Popup) a;
        return null;
    }

    @Test
    public void theRoadRunsUntilACarHitsThePlayerAndReplayStartsAgain() {
        Road game = GameInput.open(Road.class);
        Label lbScore = game.findActor("lbScore");
        // The player stays in the middle lane until a falling car reaches it.
        Headless.waitFor(() -> lost() != null && !lost().hasActions());
        Headless.run(() -> {
            Popup popup = lost();
            String distance = ((Label) popup.lbDesc).getText().toString();
            // The text itself is the failure message, so a mismatch shows what was there; a
            // passing value looks like "DISTANCE: 37 m".
            assertTrue(distance, distance.matches("DISTANCE: \\d+ m"));
            assertEquals(distance, lbScore.getText().toString());
            assertEquals("REVIVE", GameInput.caption(popup.bt3));
            GameInput.tap(popup.bt1);
            assertEquals("DISTANCE: 0 m", lbScore.getText().toString());
        });
        GameInput.backToMenu();
    }
}
