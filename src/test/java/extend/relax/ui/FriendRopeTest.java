/*
 * Plays the rope game on its physics bodies. It waits for both players to settle, holds a touch
 * until p1 jumps forward, then drops both below the grounds to lose and replays. The body helper
 * finds an actor by name on the world stage and returns its BodyComponent, so every position and
 * velocity here is in world units.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.v2.friendrope.FriendRope;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FriendRopeTest {
    static BodyComponent body(String name) {
        return WorldCreator.getBodyComponent(WorldController.get().worldStage.getRoot().findActor(name));
    }

    @Test
    public void holdingJumpsTheFriendBehindForwardAndFallingIntoTheWaterLoses() {
        FriendRope game = GameInput.open(FriendRope.class);
        Label score = game.findActor("lbScore");
        Actor touch = game.findActor("touch");
        BodyComponent p1 = body("p1"), p2 = body("p2");
        // Both land on the first ground; p1 stands behind.
        Headless.waitFor(() -> p1.velocity().len() < .01f && p2.velocity().len() < .01f);
        // Read after they settle, so the forward move is measured from p1's resting x.
        float start = p1.getX();
        // The touch is held until p1 rises above y -2, and only then released.
        Headless.run(() -> GameInput.fire(touch, InputEvent.Type.touchDown, 0, 0));
        Headless.waitFor(() -> p1.getY() > -2);
        Headless.run(() -> GameInput.fire(touch, InputEvent.Type.touchUp, 0, 0));
        Headless.waitFor(() -> p1.getX() > start + 1);
        // Both dropped below the grounds fall into the water: the game is lost.
        Headless.run(() -> {
            // Both are put at y -5.5, below the grounds, with p2 half a unit ahead of p1.
            p1.pos(p1.getX(), -5.5f);
            p2.pos(p1.getX() + .5f, -5.5f);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            assertTrue(((Label) GameInput.popup().lbDesc).getText().toString().startsWith("DISTANCE: "));
            GameInput.tap(GameInput.popup().bt1);
        });
        // After REPLAY the popup is gone and the distance label starts again at 0m.
        Headless.waitFor(() -> GameInput.popup() == null);
        Headless.run(() -> assertEquals("DISTANCE: 0m", score.getText().toString()));
        GameInput.backToMenu();
    }
}
