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
import extend.relax.ui.v2.HeroFly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HeroFlyTest {
    @Test
    public void aShotOntoTheNextGroundScoresAndAShotIntoTheWaterLoses() {
        HeroFly game = GameInput.open(HeroFly.class);
        Group grView = game.findActor("grView");
        Actor player = grView.findActor("player");
        Actor touch = grView.getChildren().select(a -> a.getClass() == Actor.class).iterator().next();
        Actor tail = grView.findActor("tailPoint");
        Label lbScore = game.findActor("lbScore");
        // The cannon rises onto the first ground and the hero climbs onto its barrel.
        Headless.waitFor(() -> !player.hasActions() && !grView.findActor("cannon").hasActions());
        Headless.run(() -> {
            Vector2 t = tail.localToAscendantCoordinates(grView, new Vector2(5, 5));
            // Aim at 45 degrees, which turns the barrel and puts the hero on its mouth.
            Vector2 at = grView.localToStageCoordinates(new Vector2(t).add(100, 100));
            GameInput.fire(touch, InputEvent.Type.touchDown, at.x, at.y);
            // The shot's speed is twice the drag from the tail, against gravity 1000: pick the
            // speed s of the 45 degree arc through the middle of the next ground's top.
            Group next = (Group) ((Group) grView.findActor("grGround")).getChildren().peek();
            float dx = next.getX() + 112 - player.getX(Align.center);
            float dy = next.getY() + 30 + player.getHeight() / 2 - player.getY(Align.center);
            float s = (float) Math.sqrt(500 * dx * dx / (dx - dy));
            at = grView.localToStageCoordinates(new Vector2(t).add(s / 2, s / 2));
            GameInput.fire(touch, InputEvent.Type.touchDragged, at.x, at.y);
            GameInput.fire(touch, InputEvent.Type.touchUp, at.x, at.y);
        });
        Headless.waitFor(() -> !lbScore.getText().toString().equals("0") && touch.isTouchable()
                && !player.hasActions() && !grView.findActor("cannon").hasActions());
        String score = lbScore.getText().toString();
        // A touch below the tail turns the barrel to the low end of its arc, down and to the
        // right; the hero leaves along it, not straight down, and drops into the water.
        Vector2 from = new Vector2();
        Headless.run(() -> {
            Vector2 at = grView.localToStageCoordinates(tail.localToAscendantCoordinates(grView, new Vector2(5, 5)).add(0, -300));
            GameInput.fire(touch, InputEvent.Type.touchDown, at.x, at.y);
            GameInput.fire(touch, InputEvent.Type.touchUp, at.x, at.y);
            from.set(player.getX(Align.center), player.getY(Align.center));
        });
        Headless.waitFor(() -> player.getY(Align.center) < from.y - 50);
        Headless.run(() -> assertTrue(player.getX(Align.center) > from.x + 30));
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: " + score, ((Label) popup.lbDesc).getText().toString());
            GameInput.tap(popup.bt1);
            assertEquals("0", lbScore.getText().toString());
        });
        GameInput.backToMenu();
    }
}
