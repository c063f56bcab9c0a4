package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.basketball.DunkShot;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.init.GStage;

import static org.junit.Assert.assertEquals;

public class DunkShotTest {
    static void screen(int width, int height) {
        GStage.get().getStage().getViewport().update(width, height);
        WorldController.get().resize(width, height);
    }

    /** Aims from the basket holding the ball (the drag is a fifth of the launch, in metres) and lets go. */
    static void shoot(Actor touch, BodyComponent shooter, float vx, float vy) {
        Vector2 at = UIUtils.worldToUIPos(new Vector2(shooter.getPos()).add(vx / 5, vy / 5));
        GameInput.fire(touch, InputEvent.Type.touchDown, at.x, at.y);
        GameInput.fire(touch, InputEvent.Type.touchUp, at.x, at.y);
    }

    @Test
    public void aShotThatFallsIntoTheNextBasketScoresAndAMissLoses() {
        DunkShot game = GameInput.open(DunkShot.class);
        // The headless screen has no size, so both stages get one for the game's stage-to-world mapping.
        Headless.run(() -> screen(720, 1280));
        Label score = game.findActor("lbScore");
        Actor touch = game.findActor("touch");
        Group baskets = WorldController.get().worldStage.getRoot().findActor("grBasket");
        BodyComponent ball = WorldCreator.getBodyComponent(WorldController.get().worldStage.getRoot().findActor("ball"));
        // A flight of 0.7 s (gravity 4 x 10) that comes down on the newest basket.
        Headless.run(() -> {
            BodyComponent shooter = WorldCreator.getBodyComponent(baskets.getChild(0));
            Vector2 to = new Vector2(WorldCreator.getBodyComponent(baskets.getChild(1)).getPos()).sub(ball.getPos());
            float t = .7f;
            shoot(touch, shooter, to.x / t, (to.y + 20 * t * t) / t);
        });
        Headless.waitFor(() -> score.getText().toString().equals("1") && baskets.getChildren().size == 3);
        // A short hop falls back below the baskets and loses.
        Headless.run(() -> shoot(touch, WorldCreator.getBodyComponent(baskets.getChild(1)), 0, 3));
        GameInput.waitForPopup();
        Headless.run(() -> {
            assertEquals("SCORE: 1", ((Label) GameInput.popup().lbDesc).getText().toString());
            GameInput.tap(GameInput.popup().bt1);
        });
        Headless.waitFor(() -> score.getText().toString().equals("0") && baskets.getChildren().size == 2);
        Headless.run(() -> screen(0, 0));
        GameInput.backToMenu();
    }
}
