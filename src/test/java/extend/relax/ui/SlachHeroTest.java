package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.SlachHero;

import static org.junit.Assert.assertEquals;

public class SlachHeroTest {
    @Test
    public void aSwingThatCutsTheBerryJumpsOnAndOneThatCutsNothingLoses() {
        SlachHero game = GameInput.open(SlachHero.class);
        Group grView = game.findActor("grView");
        Actor touch = grView.getChildren().select(a -> a.getClass() == Actor.class).iterator().next();
        Actor stick = ((Group) grView.findActor("grStick")).getChild(0);
        Label lbScore = game.findActor("lbScore");
        Headless.run(() -> {
            // Hold: the stick, 40 long with a hit box reaching 50 further, grows 300 a second.
            // The game is paused and the stick grown by hand to reach just past the berry's near
            // end, which is nearer than the next bamboo.
            GameInput.fire(touch, InputEvent.Type.touchDown, 0, 0);
            game.setPause(true);
            Actor berry = ((Group) grView.findActor("grItem")).getChildren().peek();
            float reach = new Vector2(berry.getX(Align.left), berry.getY(Align.center)).dst(stick.getX(), stick.getY()) + 15;
            stick.act((reach - 90) / 300);
            game.setPause(false);
            GameInput.fire(touch, InputEvent.Type.touchUp, 0, 0);
        });
        // The swing cuts the berry; the hero jumps onto the next bamboo and scores.
        Headless.waitFor(() -> touch.isTouchable() && lbScore.getText().toString().equals("1"));
        // A tap swings a stick too short to reach the next berry: that loses.
        Headless.run(() -> GameInput.tap(touch));
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: 1", ((Label) popup.lbDesc).getText().toString());
            GameInput.tap(popup.bt1);
            assertEquals("0", lbScore.getText().toString());
        });
        GameInput.backToMenu();
    }
}
