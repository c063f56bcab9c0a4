package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import editor.util.GUI;

import extend.relax.ui.basketball.FruitMaster;

import static org.junit.Assert.assertEquals;

public class FruitMasterTest {
    /** Stops the wheel and turns it so the fruit sits on the given angle around the wheel's centre. */
    static void turnTo(Group center, Actor fruit, float degrees) {
        center.clearActions();
        Vector2 v = GUI.actorStagePos(fruit).sub(GUI.actorStagePos(center).sub(center.getWidth() / 2, center.getHeight() / 2));
        center.rotateBy(degrees - v.angleDeg());
    }

    /** Throws the dart and plays its 0.3 s flight in steady 1/60 s frames, so the hit check sees every step. */
    static void throwDart(FruitMaster game, Actor touch) {
        GameInput.tap(touch);
        for (int i = 0; i < 30; i++)
            game.act(1 / 60f);
    }

    @Test
    public void throwingAtEveryFruitClearsTheLevelAndAMissLoses() {
        FruitMaster game = GameInput.open(FruitMaster.class);
        Group center = game.findActor("center"), fruits = game.findActor("grFruit");
        Actor touch = game.findActor("touch");
        Label level = game.findActor("lbLevel");
        // Each throw with a fruit straight above the dart takes that fruit; the last one wins the level.
        while (true) {
            Headless.run(() -> {
                turnTo(center, fruits.getChild(0), 90);
                throwDart(game, touch);
            });
            Headless.waitFor(() -> touch.isTouchable() || level.getText().toString().equals("2"));
            if (level.getText().toString().equals("2")) break;
        }
        Headless.waitFor(() -> fruits.getChildren().size > 0 && touch.isTouchable());
        // A throw with every fruit off the dart's line misses and loses.
        Headless.run(() -> {
            turnTo(center, fruits.getChild(0), -45);
            throwDart(game, touch);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Label score = game.findActor("lbScore");
            assertEquals("SCORE: " + score.getText(), ((Label) GameInput.popup().lbDesc).getText().toString());
            // REPLAY starts again from level 1 with no score.
            GameInput.tap(GameInput.popup().bt1);
        });
        Headless.waitFor(() -> level.getText().toString().equals("1"));
        Headless.run(() -> assertEquals("0", ((Label) game.findActor("lbScore")).getText().toString()));
        GameInput.backToMenu();
    }
}
