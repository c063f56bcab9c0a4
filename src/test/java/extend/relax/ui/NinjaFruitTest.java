/*
 * Tests slicing in NinjaFruit. swipe fires a horizontal drag 200 units long across a fruit's
 * centre. The first test stops the game's own throws with end, spawns a fruit and then a bomb with
 * initFruit, cuts both, and checks the score, the lives and the popup's replay. The second test
 * spawns a bomb, leaves it uncut until it falls off the board, and checks that no life is lost.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NinjaFruitTest {
    /** A swipe across the fruit, from left to right. */
    static void swipe(Actor touch, Actor fruit) {
        // The game cuts around the fruit's unrotated centre.
        Vector2 c = fruit.getParent().localToStageCoordinates(new Vector2(fruit.getX(Align.center), fruit.getY(Align.center)));
        // The swipe starts 100 units left of the centre and ends 100 units right of it.
        GameInput.fire(touch, InputEvent.Type.touchDown, c.x - 100, c.y);
        GameInput.fire(touch, InputEvent.Type.touchDragged, c.x + 100, c.y);
        GameInput.fire(touch, InputEvent.Type.touchUp, c.x + 100, c.y);
    }

    @Test
    public void slicingFruitScoresAndSlicingABombEndsTheGame() {
        NinjaFruit game = GameInput.open(NinjaFruit.class);
        Actor touch = game.findActor("touch");
        Headless.run(() -> {
            game.end = true; // no fruit of its own while the test throws them
            game.grFruit.clearChildren();
            // initFruit returns the actor it adds, which the swipe then aims at.
            Actor fruit = game.initFruit(3);
            swipe(touch, fruit);
            // A cut fruit is removed from grFruit at once.
            assertFalse(game.grFruit.getChildren().contains(fruit, true));
            assertEquals("1", game.lbScore.getText().toString());
            game.end = false;
            swipe(touch, game.initFruit(game.BOMB_ID));
            // Cutting a bomb takes the lives straight to 0.
            assertEquals(0, game.live);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            // The popup shows a score of 2 after one fruit and the bomb have been cut.
            assertEquals("SCORE: 2", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            assertEquals("0", game.lbScore.getText().toString());
            // Replay resets the score to "0" and the lives to 3.
            assertEquals(3, game.live);
        });
        GameInput.backToMenu();
    }

    @Test
    public void aBombNobodyCutsLeavesTheBoardOnceItFallsOffTheBottom() {
        NinjaFruit game = GameInput.open(NinjaFruit.class);
        Actor[] bomb = {null};
        Headless.run(() -> {
            game.end = true; // no fruit of its own while the test throws one
            game.grFruit.clearChildren();
            bomb[0] = game.initFruit(game.BOMB_ID);
        });
        // Waits until the game has removed the bomb from its parent.
        Headless.waitFor(() -> bomb[0].getParent() == null);
        // Lives are still 3, so a bomb that falls off uncut costs no life.
        Headless.run(() -> assertEquals(3, game.live));
        GameInput.backToMenu();
    }
}
