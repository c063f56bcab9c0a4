package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import game.core.init.GStage;

import extend.relax.ui.basketball.BasketballShoot;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import static org.junit.Assert.assertEquals;

public class BasketballShootTest {
    /** Pulls back from the ball so the shot leaves with the given velocity (the aim is -10 times the pull, in metres). */
    static void shoot(Actor touch, BodyComponent ball, float vx, float vy) {
        Vector2 from = UIUtils.worldToUIPos(new Vector2(ball.getPos()));
        Vector2 to = UIUtils.worldToUIPos(new Vector2(ball.getPos()).sub(vx / 10, vy / 10));
        GameInput.fire(touch, InputEvent.Type.touchDown, from.x, from.y);
        GameInput.fire(touch, InputEvent.Type.touchDragged, to.x, to.y);
        GameInput.fire(touch, InputEvent.Type.touchUp, to.x, to.y);
    }

    static void screen(int width, int height) {
        GStage.get().getStage().getViewport().update(width, height);
        WorldController.get().resize(width, height);
    }

    @Test
    public void aPullThatDropsTheBallThroughTheNetScoresAndAMissLoses() {
        BasketballShoot game = GameInput.open(BasketballShoot.class);
        // The headless screen has no size, so both stages get one for the game's stage-to-world mapping.
        Headless.run(() -> screen(720, 1280));
        Label score = game.findActor("lbScore");
        Actor touch = game.findActor("touch");
        BodyComponent ball = WorldCreator.getBodyComponent(WorldController.get().worldStage.getRoot().findActor("ball"));
        Actor net = WorldController.get().worldStage.getRoot().findActor("net");
        // A flight of 0.8 s that comes down on the net (gravity 4 x 10).
        Headless.run(() -> {
            float t = .8f, dx = net.getX() + net.getWidth() / 2 - ball.getX(), dy = net.getY() + net.getHeight() / 2 - ball.getY();
            shoot(touch, ball, dx / t, (dy + 20 * t * t) / t);
        });
        Headless.waitFor(() -> score.getText().toString().equals("1") && ball.body.getGravityScale() == 0);
        // Straight up, the ball falls back past its start and the game is lost; a second pull while
        // it flies does not push it again.
        Headless.run(() -> {
            shoot(touch, ball, 0, 15);
            float vy = ball.velocity().y;
            shoot(touch, ball, 0, 15);
            assertEquals(vy, ball.velocity().y, 0);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            assertEquals("SCORE: 1", ((Label) GameInput.popup().lbDesc).getText().toString());
            GameInput.tap(GameInput.popup().bt1);
        });
        Headless.waitFor(() -> score.getText().toString().equals("0"));
        // A tap with no pull does not fire the last pull again.
        Headless.run(() -> GameInput.tap(touch));
        Headless.run(() -> assertEquals(0, ball.body.getGravityScale(), 0));
        Headless.run(() -> screen(0, 0));
        GameInput.backToMenu();
    }
}
