package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.birds.animalrun.AnimalRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class AnimalRunTest {
    @Test
    public void aFallingBlockOnTheStandingAnimalLosesAndReplayStartsANewGame() {
        AnimalRun game = GameInput.open(AnimalRun.class);
        Headless.run(() -> GameInput.tap(game.findActor("btPlay")));
        // The animal stands still in the middle, between two columns; every 2 s one to four
        // blocks fall into random columns and the score goes up, until one falls on it.
        Headless.waitFor(() -> game.findActor("lose") != null && game.findActor("lose").isTouchable());
        String ended = ((Label) game.findActor("lbScore")).getText().toString();
        // Behind the popup the score stays; REVIVE goes on from it.
        long lost = System.currentTimeMillis();
        Headless.waitFor(() -> System.currentTimeMillis() - lost > 2500);
        Headless.run(() -> {
            assertEquals(ended, ((Label) game.findActor("lbScore")).getText().toString());
            GameInput.tap(((Group) game.findActor("lose")).findActor("btRevive"));
            assertEquals(ended, ((Label) game.findActor("lbScore")).getText().toString());
        });
        Headless.waitFor(() -> game.findActor("lose") == null);
        Headless.waitFor(() -> game.findActor("lose") != null && game.findActor("lose").isTouchable());
        Headless.run(() -> {
            Group lose = game.findActor("lose");
            String score = ((Label) game.findActor("lbScore")).getText().toString();
            assertNotEquals("SCORE: 0", score);
            assertEquals(score, "SCORE: " + ((Label) lose.findActor("lbScore")).getText());
            GameInput.tap(lose.findActor("btReplay"));
            assertEquals("SCORE: 0", ((Label) game.findActor("lbScore")).getText().toString());
            // The new game starts at the first pace again: no blocks before 2 s.
            game.findActor("grView").getActions().first().act(1.995f);
            assertEquals("SCORE: 0", ((Label) game.findActor("lbScore")).getText().toString());
        });
        Headless.waitFor(() -> game.findActor("lose") == null);
        GameInput.backToMenu();
    }
}
