package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.basketball.DunkHit;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DunkHitTest {
    static BodyComponent body(String name) {
        return WorldCreator.getBodyComponent(WorldController.get().worldStage.getRoot().findActor(name));
    }

    @Test
    public void aTapJumpsTheBallDroppingItThroughTheNetScoresAndReviveGoesOnAfterTheTimeRunsOut() {
        DunkHit game = GameInput.open(DunkHit.class);
        Label score = game.findActor("lbScore");
        BodyComponent ball = body("ball"), net = body("net2"), board = body("board");
        // A tap sends the ball up and towards the board's side.
        Headless.run(() -> {
            GameInput.tap(game.findActor("touch"));
            assertTrue(ball.velocity().y > 0);
            assertTrue(ball.velocity().x * board.getX() > 0);
        });
        // Dropped from above the net it falls through and scores; the basket moves to the other side.
        float side = net.getX();
        Headless.run(() -> ball.velocity(0, 0).pos(net.getX(), net.getY() + 1.5f));
        Headless.waitFor(() -> score.getText().toString().equals("1"));
        Headless.waitFor(() -> net.getX() * side < 0);
        // Without another point the time bar runs out and the game is lost.
        GameInput.waitForPopup();
        Headless.run(() -> {
            assertEquals("SCORE: 1", ((Label) GameInput.popup().lbDesc).getText().toString());
            assertEquals("REVIVE", GameInput.caption(GameInput.popup().bt3));
            GameInput.tap(GameInput.popup().bt3);
        });
        // After the (stand-in) ad the round goes on with the score kept, and the net scores again.
        Headless.waitFor(() -> GameInput.popup() == null);
        Headless.run(() -> ball.velocity(0, 0).pos(net.getX(), net.getY() + 1.5f));
        Headless.waitFor(() -> score.getText().toString().equals("2"));
        GameInput.backToMenu();
    }
}
