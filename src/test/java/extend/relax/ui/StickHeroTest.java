package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.StickHero;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;

public class StickHeroTest {
    @Test
    public void aStickLaidAcrossTheGapScoresAndAShortOneLoses() {
        StickHero game = GameInput.open(StickHero.class);
        Group grView = game.findActor("grView");
        Actor player = grView.findActor("player");
        Actor touch = grView.getChildren().select(a -> a.getClass() == Actor.class).iterator().next();
        Group grStick = grView.findActor("grStick");
        Label lbScore = game.findActor("lbScore");
        // The hero walks onto the first pillar, then the view scrolls on and marks the next one.
        Headless.waitFor(() -> touch.isTouchable() && game.findActor("imHighScore").getX() > -1000);
        Headless.run(() -> {
            // Hold: a 50 long stick grows 400 a second from the hero's right edge. The game is
            // paused and the stick grown by hand to reach the middle of the next pillar.
            GameInput.fire(touch, InputEvent.Type.touchDown, 0, 0);
            game.setPause(true);
            Group next = (Group) ((Group) grView.findActor("grGround")).getChildren().peek();
            float middle = next.getX() + (next.getChild(0).getX() + next.getChildren().peek().getX() + 60) / 2;
            grStick.getChildren().peek().act((middle - player.getX(Align.right) - 20 - 50) / 400);
        });
        // A frame draws the stick, which measures its tip; then release.
        Headless.run(() -> {});
        Headless.run(() -> {
            game.setPause(false);
            GameInput.fire(touch, InputEvent.Type.touchUp, 0, 0);
        });
        // The hero walks the stick, picks up the strawberry over the gap (+1) and lands (+1).
        Headless.waitFor(() -> touch.isTouchable() && lbScore.getText().toString().equals("2"));
        // A tap lays a short stick into the gap: the hero falls and the popup shows the score.
        Headless.run(() -> GameInput.tap(touch));
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: 2", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            assertEquals("0", lbScore.getText().toString());
        });
        // REPLAY walks the hero back onto the first pillar, stepping through its walking frames.
        Headless.waitFor(() -> ((TextureRegionDrawable) ((Image) player).getDrawable()).getRegion()
                != LoaderImp.getTextureRegion("skin_0"));
        GameInput.backToMenu();
    }
}
