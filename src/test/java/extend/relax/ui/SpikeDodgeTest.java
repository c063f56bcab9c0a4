/*
 * Starts SpikeDodge with the play button and lets the bird fall untapped onto the floor spike. It
 * then checks that the lose panel shows score 0, and that its replay button removes the panel and
 * leaves the score at 0.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.birds.SpikeDodge;

import static org.junit.Assert.assertEquals;

public class SpikeDodgeTest {
    @Test
    public void aBirdThatIsNotTappedFallsOnTheFloorSpikesAndLosesThenReplayStartsAgain() {
        SpikeDodge game = GameInput.open(SpikeDodge.class);
        Headless.run(() -> GameInput.tap(game.findActor("btPlay")));
        // The bird starts at x 0 above the floor spike in the middle and falls onto it.
        Headless.waitFor(() -> game.findActor("lose") != null && game.findActor("lose").isTouchable());
        Headless.run(() -> {
            Group lose = game.findActor("lose");
            assertEquals("0", ((Label) lose.findActor("lbScore")).getText().toString());
            GameInput.tap(lose.findActor("btReplay"));
        });
        // Replay removes the panel from the game, which is awaited across frames.
        Headless.waitFor(() -> game.findActor("lose") == null);
        Headless.run(() -> assertEquals("0", ((Label) game.findActor("lbScore")).getText().toString()));
        GameInput.backToMenu();
    }
}
