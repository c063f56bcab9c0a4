package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.ShootUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShootUpTest {
    @Test
    public void eachShotPushesTheGunAwayFromItsMuzzleAndFallingOutEndsTheRun() {
        ShootUp game = GameInput.open(ShootUp.class);
        Group grView = game.findActor("grView");
        Actor gun = grView.getChildren().peek();
        Actor touch = game.findActor("touch");
        float[] y = {0};
        // The guide shows over the gun, which stays from frame to frame where it is drawn.
        Headless.run(() -> assertEquals(0, game.findActor("grGuide").getX(), 15));
        for (int frame = 0; frame < 2; frame++)
            Headless.run(() -> assertEquals(0, gun.getX(Align.center), 0.01f));
        Headless.run(() -> {
            // The gun hangs pointing down; the first tap hides the guide and shoots it upwards.
            y[0] = gun.getY();
            GameInput.tap(touch);
            assertFalse(game.findActor("grGuide").isVisible());
        });
        Headless.waitFor(() -> gun.getY() > y[0] + 100);
        // It spins as it flies; a shot while its muzzle points up drives it down and off the
        // screen.
        Headless.waitFor(() -> {
            float r = (gun.getRotation() % 360 + 360) % 360;
            return r > 70 && r < 110;
        });
        Headless.run(() -> GameInput.tap(touch));
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            String stars = ((Label) game.findActor("lbStar")).getText().toString();
            assertEquals("SCORE: " + stars, ((Label) popup.lbDesc).getText().toString());
            assertEquals("REVIVE", GameInput.caption(popup.bt3));
            GameInput.tap(popup.bt1);
            // REPLAY hangs the gun again with all 12 bullets, the guide showing.
            assertEquals("0", ((Label) game.findActor("lbStar")).getText().toString());
            assertTrue(game.findActor("grGuide").isVisible());
            assertEquals(-90, gun.getRotation(), 0.01f);
        });
        GameInput.backToMenu();
    }
}
