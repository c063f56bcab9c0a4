/*
 * Crushes each of the three cans by tapping it. It checks that no popup shows before the last tap
 * and that the score then reads 300. Tapping CONTINUE on the COMPLETED popup must zero the score
 * and make every can touchable again.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CanTest {
    @Test
    public void crushingEveryCanCompletesTheRoundAndContinueRefillsIt() {
        Can game = GameInput.open(Can.class);
        Headless.run(() -> {
            // The children are copied, so the crush loop and the final touchable check use the
            // same can actors.
            Array<Actor> cans = new Array<>(game.grCans.getChildren());
            assertEquals(3, cans.size);
            for (Actor can : cans) {
                // Checked before each tap, so the round may complete only after the last can.
                assertNull(GameInput.popup());
                GameInput.tap(can);
                // A crushed can takes no more touches.
                assertFalse(can.isTouchable());
            }
            // The total after three crushes.
            assertEquals("300", game.lbScore.getText().toString());
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("CONTINUE", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            assertEquals("0", game.lbScore.getText().toString());
            for (Actor can : cans)
                assertTrue(can.isTouchable());
        });
        GameInput.backToMenu();
    }
}
