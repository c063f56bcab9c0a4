/*
 * Plays the first ball-sort level on the headless game. The stored ballSort score is zeroed so the
 * level label reads LEVEL 1. Six taps sort the tubes, and the completion popup's second button
 * loads level 2 with four tubes. The score is zeroed again afterwards so later runs also start at
 * level 1.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.ballsort.BallSort;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BallSortTest {
    @Test
    public void sortingEveryTubeCompletesTheLevelAndNextLevelLoadsTheSecond() {
        Headless.start();
        Headless.run(() -> UserData.get().highScore.ballSort = 0);
        BallSort game = GameInput.open(BallSort.class);
        Group tubes = game.findActor("grTune");
        Label level = game.findActor("lbLevel");
        Headless.run(() -> {
            assertEquals("LEVEL 1", level.getText().toString());
            // Tubes: red red red yellow | yellow yellow yellow red | empty.
            int[] taps = {0, 2, 1, 0, 2, 1};
            // Taps pair up as from and to: 0 to 2 parks tube 0's yellow in the empty tube, 1 to 0
            // gives tube 0 four reds, and 2 to 1 gives tube 1 four yellows.
            for (int tube : taps)
                GameInput.tap(tubes.getChild(tube));
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("NEXT LEVEL", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt2);
            assertEquals("LEVEL 2", level.getText().toString());
            assertEquals(4, tubes.getChildren().size);
        });
        Headless.waitFor(() -> GameInput.popup() == null);
        Headless.run(() -> UserData.get().highScore.ballSort = 0);
        GameInput.backToMenu();
    }
}
