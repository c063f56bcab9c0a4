/*
 * Plays one round of the flappy game. It starts with the play button, taps until the bird climbs,
 * then lets the bird fall to the ground and lose. After replay it checks that the score reads zero
 * again.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.birds.FlappyBird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FlappyBirdTest {
    @Test
    public void aTapFlapsTheBirdUpAndFallingToTheGroundLosesThenReplayStartsAgain() {
        FlappyBird game = GameInput.open(FlappyBird.class);
        Actor bird = ((Group) game.findActor("grView")).getChild(0);
        Headless.run(() -> GameInput.tap(game.findActor("btPlay")));
        // The round starts with the bird at y 200; taps send it up.
        Headless.waitFor(() -> {
            // The wait condition taps on every check, so the bird flaps again each frame until it
            // passes y 250.
            GameInput.tap(game.findActor("touch"));
            return bird.getY() > 250;
        });
        // Without more taps it falls to the ground, which ends the round.
        Headless.waitFor(() -> game.findActor("lose") != null && game.findActor("lose").isTouchable());
        Headless.run(() -> {
            Group lose = game.findActor("lose");
            assertEquals("0", ((Label) lose.findActor("lbScore")).getText().toString());
            GameInput.tap(lose.findActor("btReplay"));
        });
        // Replay removes the lose group, so its absence marks the new round.
        Headless.waitFor(() -> game.findActor("lose") == null);
        Headless.run(() -> assertEquals("0", ((Label) game.findActor("lbScore")).getText().toString()));
        GameInput.backToMenu();
    }
}
