/*
 * Plays Slice by holding the knife down until it cuts a trap. It then checks the knife's texture,
 * the score on the end popup, and that REPLAY resets the score and the stopped flag. A second test
 * swaps in a rigged random source to prove that spawns taking the non-trap half never pick the
 * trap. Both tests touch the shared MathUtils.random: the first reseeds it, and the second
 * replaces it and restores it in a finally block.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.zen.game.Headless;

import java.util.Random;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SliceTest {
    @Test
    public void holdingTheKnifeScoresUntilItCutsATrapAndReplayStartsOver() {
        // Each spawn is a trap half the time: a fixed seed makes the first a piece.
        Headless.run(() -> MathUtils.random.setSeed(7));
        Slice game = GameInput.open(Slice.class);
        Headless.run(() -> {
            // Hold the knife down until it cuts a trap.
            GameInput.fire(game.findActor("touch"), InputEvent.Type.touchDown, 0, 0);
        });
        // game.stop is set once the trap is cut; the knife still shows its held region here,
        // before the touch is released.
        Headless.waitFor(() -> game.stop);
        Headless.run(() -> {
            assertSame(LoaderImp.getTextureRegion("slice_knife_0_1"),
                    ((TextureRegionDrawable) ((Image) game.knife).getDrawable()).getRegion());
            GameInput.fire(game.findActor("touch"), InputEvent.Type.touchUp, 0, 0);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            // A score above 0 shows that at least one piece was cut before the trap.
            assertTrue(game.score > 0);
            assertEquals("SCORE: " + game.score, ((Label) popup.lbDesc).getText().toString());
            assertEquals("GO OUT", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals("0", game.lbScore.getText().toString());
            assertFalse(game.stop);
        });
        GameInput.backToMenu();
    }

    @Test
    public void aSpawnOutsideTheTrapHalfIsNeverTheTrap() {
        Slice game = GameInput.open(Slice.class);
        // The original generator is kept so the finally block can restore the shared static field
        // even when an assertion fails.
        Random random = MathUtils.random;
        Headless.run(() -> {
            // random(1, 2) always gives 2, so every spawn takes the half that is not the trap.
            MathUtils.random = new RandomXS128(7) {
                @Override
                public int nextInt(int n) {
                    // MathUtils.random(1, 2) computes 1 + nextInt(2); forcing nextInt(2) to 1
                    // gives 1 + 1 = 2 every time, while other bounds still draw normally.
                    return n == 2 ? 1 : super.nextInt(n);
                }
            };
            try {
                // Each spawn comes once the last one has gone, as after a restart.
                for (int i = 0; i < 100; i++) {
                    // Clearing grClone and acting with delta 0 triggers a fresh spawn, which sets
                    // lastId.
                    game.grClone.clearChildren();
                    game.grClone.act(0);
                    // Each of the 100 spawns is checked on its own, so a single spawn that picks
                    // the trap fails the test.
                    assertNotEquals(game.trapId, game.lastId);
                }
            } finally {
                MathUtils.random = random;
            }
        });
        GameInput.backToMenu();
    }
}
