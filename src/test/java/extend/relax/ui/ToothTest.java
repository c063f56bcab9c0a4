/*
 * Drives the Tooth game through one round and into the next: taps in the settings group set the
 * tooth and penalty counts, and the bt1 tap builds a level inside grLevel. It then taps every
 * tooth, checking that each one shows either the tooth_2_2 region, counted as a penalty, or
 * tooth_1_3. Checks run inside Headless.run, but the wait between rounds runs outside it so the
 * game can replace the level.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.zen.game.Headless;

import org.junit.Test;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ToothTest {
    @Test
    public void pickingTheLastPenaltyToothClosesTheMouthAndStartsTheRoundAgain() {
        Tooth game = GameInput.open(Tooth.class);
        // A one-element array, because the lambda may only capture effectively final locals; the
        // later wait compares against the group stored here.
        Group[] level = {null};
        Headless.run(() -> {
            // Three teeth, two of them penalty teeth.
            for (int i = 0; i < 7; i++)
                GameInput.tap(game.grSetting.findActor("lbTooth1"));
            GameInput.tap(game.grSetting.findActor("lbPen2"));
            assertEquals("3", game.lbTooth.getText().toString());
            assertEquals("2", game.lbPenalty.getText().toString());
            GameInput.tap(game.grSetting.findActor("bt1"));

            // The level that the bt1 tap built is child 0 of grLevel.
            level[0] = (Group) game.grLevel.getChild(0);
            Group teeth = level[0].findActor("tooth");
            assertEquals(3, teeth.getChildren().size);
            assertTrue(level[0].findActor("top").isVisible());
            int penalties = 0;
            for (Actor tooth : teeth.getChildren()) {
                GameInput.tap(tooth);
                // Regions are compared by identity, so the drawable must hold the very region
                // LoaderImp returns.
                if (((TextureRegionDrawable) ((Image) tooth).getDrawable()).getRegion()
                        == LoaderImp.getTextureRegion("tooth_2_2"))
                    penalties++;
                else
                    assertEquals(LoaderImp.getTextureRegion("tooth_1_3"),
                            ((TextureRegionDrawable) ((Image) tooth).getDrawable()).getRegion());
            }
            // Counting penalties by region instead of by position means the test does not depend
            // on where the penalty teeth sit.
            assertEquals(2, penalties);
            assertTrue(level[0].findActor("close").isVisible());
        });
        // A second later the round starts again with fresh teeth.
        Headless.waitFor(() -> game.grLevel.getChild(0) != level[0]);
        Headless.run(() -> {
            Group next = (Group) game.grLevel.getChild(0);
            assertEquals(3, ((Group) next.findActor("tooth")).getChildren().size);
            assertFalse(next.findActor("close").isVisible());
        });
        GameInput.backToMenu();
    }
}
