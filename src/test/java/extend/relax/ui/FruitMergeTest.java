/*
 * Drops two fruits of kind 0 at the same x through the game's touch actor. It then waits for them
 * to merge into one fruit of kind 1 while a new waiting fruit is ready. count tallies the fruits
 * of one name on grFruit, leaving out the one being dragged.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import com.zen.game.Headless;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class FruitMergeTest {
    /** Drags the waiting fruit to x (metres) and lets it go. */
    static void drop(FruitMerge game, float x) {
        // Down at 0, then drag and release at x; x goes in as the stage x of the event.
        GameInput.fire(game.touch, InputEvent.Type.touchDown, 0, 0);
        GameInput.fire(game.touch, InputEvent.Type.touchDragged, x, 0);
        GameInput.fire(game.touch, InputEvent.Type.touchUp, x, 0);
    }

    static int count(FruitMerge game, String id) {
        int n = 0;
        // The fruit held by currentDrag is skipped, so the waiting fruit is never counted as
        // dropped.
        for (Actor fruit : game.grFruit.getChildren())
            if (fruit.getName().equals(id) && fruit != game.currentDrag.actor)
                n++;
        return n;
    }

    @Test
    public void twoFruitsOfOneKindMergeIntoTheNextKind() {
        FruitMerge game = GameInput.open(FruitMerge.class);
        Headless.run(() -> {
            assertEquals("0", game.currentFruit.actor.getName());
            // setNextId(0) makes the following fruit kind 0 as well, so the two can merge.
            game.setNextId(0);
            drop(game, 1);
        });
        // The next fruit waits once the first one lands.
        Headless.waitFor(() -> game.currentFruit != null);
        Headless.run(() -> {
            assertEquals("0", game.currentFruit.actor.getName());
            drop(game, 1);
        });
        // One kind 1 fruit with no kind 0 left, checked below, shows the two have merged.
        Headless.waitFor(() -> count(game, "1") == 1);
        Headless.run(() -> {
            assertEquals(0, count(game, "0"));
            assertNotNull(game.currentFruit);
        });
        GameInput.backToMenu();
    }
}
