package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.v2.Duck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DuckTest {
    @Test
    public void shootingADuckScoresAndFiveEscapedDucksEndTheRun() {
        Duck game = GameInput.open(Duck.class);
        Group grDuck = game.findActor("grDuck");
        Actor touch = game.findActor("touch");
        Label lbScore = game.findActor("lbScore");
        Group grView = game.findActor("grView");
        int[] views = {0};
        Headless.waitFor(() -> grDuck.getChildren().size > 0);
        Headless.run(() -> {
            views[0] = grView.getChildren().size;
            // A shot at the duck's body hits it: it falls, scores and counts on its kill board.
            Group duck = (Group) grDuck.getChild(0);
            Vector2 at = GameInput.centre(duck.getChild(1));
            GameInput.fire(touch, InputEvent.Type.touchDown, at.x, at.y);
            assertEquals("1", lbScore.getText().toString());
            assertTrue(duck.getChild(2).isVisible());
            assertEquals("Kill: 1", ((Label) game.findActor("lbKill" + duck.getName())).getText().toString());
            // It sheds 5 to 8 feathers, each flying off its own way.
            assertTrue(grView.getChildren().size >= views[0] + 5);
        });
        // Left alone, five ducks fly off the top.
        Group grLose = game.clone.findActor("grLose");
        Headless.waitFor(() -> grLose.getStage() != null && !grLose.hasActions());
        Headless.run(() -> {
            assertEquals("SCORE: 1", ((Label) grLose.findActor("lbScore")).getText().toString());
            GameInput.tap(grLose.findActor("btReplay"));
            assertEquals("0", lbScore.getText().toString());
        });
        // Off the screen, upwards and sideways as well as downwards, every feather is gone.
        Headless.waitFor(() -> grView.getChildren().size == views[0]);
        GameInput.backToMenu();
    }
}
