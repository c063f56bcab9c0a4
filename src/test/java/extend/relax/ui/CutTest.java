/*
 * Checks that level 0 of the cut game takes two taps on the touch actor. cutId counts the cuts
 * left, from 2 down to 0, and no popup shows after the first tap. The COMPLETED popup's first
 * button then loads level 1 with cutId 3.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CutTest {
    @Test
    public void tappingCutsEverySlice() {
        Cut cut = GameInput.open(Cut.class);
        Headless.run(() -> {
            // Level 0: a board and two slices, so two taps.
            assertEquals(2, cut.cutId);
            GameInput.tap(cut.findActor("touch"));
            // No popup after one tap shows the level needs both cuts.
            assertNull(GameInput.popup());
            GameInput.tap(cut.findActor("touch"));
            assertEquals(0, cut.cutId);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals(1, cut.levelId);
            assertEquals(3, cut.cutId);
        });
        GameInput.backToMenu();
    }
}
