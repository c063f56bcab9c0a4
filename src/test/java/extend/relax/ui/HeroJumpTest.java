package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import java.util.Random;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.HeroJump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeroJumpTest {
    @Test
    public void aTapJumpsToTheOtherWallAndAnEnemyMetStandingEndsTheRun() {
        Random random = MathUtils.random;
        // Every spawn is the spike (the second of four enemies) on the left wall, where the tap
        // below takes the player.
        MathUtils.random = new RandomXS128(7) {
            @Override
            public int nextInt(int n) {
                return n == 4 ? 1 : super.nextInt(n);
            }

            @Override
            public boolean nextBoolean() {
                return true;
            }
        };
        try {
            play();
        } finally {
            MathUtils.random = random;
        }
        GameInput.backToMenu();
    }

    void play() {
        HeroJump game = GameInput.open(HeroJump.class);
        Group player = game.findActor("grPlayer");
        // The level starts with a jump; the next tap waits until it has landed.
        Headless.waitFor(() -> !player.hasActions());
        float[] from = {0, 0};
        Headless.run(() -> {
            from[0] = player.getX();
            from[1] = player.getY();
            GameInput.tap(game.findActor("touch"));
        });
        Headless.waitFor(() -> !player.hasActions());
        Headless.run(() -> {
            assertEquals(-from[0], player.getX(), 0.01f);
            assertEquals(from[1] + 100, player.getY(), 0.01f);
        });
        // Standing still, the player is hit by the spike coming down its wall.
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            String desc = ((Label) popup.lbDesc).getText().toString();
            assertTrue(desc, desc.matches("DISTANCE: \\d+m"));
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            assertEquals("REVIVE", GameInput.caption(popup.bt3));
            GameInput.tap(popup.bt1);
            assertEquals("DIST: 0 m", ((Label) game.findActor("lbScore")).getText().toString());
        });
    }
}
