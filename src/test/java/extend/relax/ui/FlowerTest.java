/*
 * Taps every leaf of the first flower level and checks that only the last tap brings the
 * completion popup. Its CONTINUE button moves the game to level 1 with count reset to 0.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FlowerTest {
    @Test
    public void tappingEveryLeafCompletesTheLevelAndContinueLoadsTheNext() {
        Flower flower = GameInput.open(Flower.class);
        Headless.run(() -> {
            Array<Actor> leaves = new Array<>();
            // A child of flowers is either one leaf or a group of leaves. Groups are flattened one
            // level, so each leaf is tapped once.
            for (Actor a : ((Group) flower.grLevel.findActor("flowers")).getChildren()) {
                if (a instanceof Group)
                    leaves.addAll(((Group) a).getChildren());
                else
                    leaves.add(a);
            }
            // The gathered leaves must match countWin, so tapping all of them is what completes
            // the level.
            assertEquals(flower.countWin, leaves.size);
            for (Actor leaf : leaves) {
                // No popup may show before the last leaf has been tapped.
                assertNull(GameInput.popup());
                GameInput.tap(leaf);
            }
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("CONTINUE", GameInput.caption(popup.bt1));
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals(1, flower.level);
            assertEquals(0, flower.count);
        });
        GameInput.backToMenu();
    }
}
