package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.CakeJump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CakeJumpTest {
    @Test
    public void jumpingOntoTheSlidingCakeScoresAndBeingHitByItEndsTheRun() {
        CakeJump game = GameInput.open(CakeJump.class);
        Group grCake = game.findActor("grCake");
        Actor player = game.findActor("player");
        Actor touch = game.findActor("touch");
        Label lbScore = game.findActor("lbScore");
        // The player drops onto the first cake, which sends the next one sliding in.
        Headless.waitFor(() -> grCake.getChildren().size == 2 && touch.isTouchable());
        // Tapped while the cake is still about 0.4 s away, the player comes down on it.
        Headless.waitFor(() -> Math.abs(grCake.getChildren().peek().getX(Align.center) - player.getX(Align.center)) < 170);
        Headless.run(() -> GameInput.tap(touch));
        Headless.waitFor(() -> grCake.getChildren().size == 3);
        // One point, or two when it lands within 20 px of the cake below's centre.
        String score = lbScore.getText().toString();
        assertTrue(score, score.equals("1") || score.equals("2"));
        // Standing still, the next cake slides into the player: the run ends.
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: " + score, ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            assertEquals("REVIVE", GameInput.caption(popup.bt3));
            GameInput.tap(popup.bt1);
            assertEquals("0", lbScore.getText().toString());
            assertEquals(1, grCake.getChildren().size);
        });
        GameInput.backToMenu();
    }
}
