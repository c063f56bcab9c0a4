package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.HeroJump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeroJumpTest {
    @Test
    public void aTapJumpsToTheOtherWallAndAnEnemyMetStandingEndsTheRun() {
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
        // Standing still, the player is soon hit by an enemy coming down the walls.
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
        GameInput.backToMenu();
    }
}
