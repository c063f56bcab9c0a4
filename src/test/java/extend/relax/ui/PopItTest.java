/*
 * Drives the PopIt game through two full levels. play drags each tray piece onto the slot with the
 * same index, slides over every bubble, then waits outside Headless.run for the end popup and
 * returns it. The test checks the completion popup's text and buttons. It then checks that
 * CONTINUE loads level 1 with its two pieces back in the tray, and that REPLAY at the next end
 * stays on level 1 and refills the tray. Game state is read and input fired only inside
 * Headless.run blocks.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PopItTest {
    /** Drags every tray piece onto its slot, then slides over every bubble; returns the popup. */
    static Popup play(PopIt game) {
        Headless.run(() -> {
            Group level = (Group) game.grLevel.getChild(0);
            Group tray = (Group) game.grLevel.getChild(1);
            Array<Actor> slots = ((Group) level.findActor("pieces")).getChildren();
            // The tray's children are copied before the loop because every dropped piece leaves
            // the tray (it is empty afterwards), which would shift the live array under the index.
            Array<Actor> copies = new Array<>(tray.getChildren());
            assertEquals(slots.size, copies.size);
            for (int i = 0; i < copies.size; i++) {
                Vector2 from = GameInput.centre(copies.get(i));
                Vector2 to = GameInput.centre(slots.get(i));
                GameInput.fire(copies.get(i), InputEvent.Type.touchDown, from.x, from.y);
                GameInput.fire(copies.get(i), InputEvent.Type.touchDragged, to.x, to.y);
                GameInput.fire(copies.get(i), InputEvent.Type.touchUp, to.x, to.y);
                // Slot and piece are paired only by index, so slot i must be where copy i belongs;
                // the slot turning fully opaque shows the drop was taken.
                assertEquals(1, slots.get(i).getColor().a, 0);
            }
            assertEquals(0, tray.getChildren().size);
            // The bubble list is copied so the loop is not affected by changes to the bubbles
            // group while popping.
            for (Actor bubble : new Array<>(((Group) level.findActor("bubbles")).getChildren())) {
                // Checked before each bubble, so a popup that opens before the last bubble is
                // popped fails the test.
                assertNull(GameInput.popup());
                GameInput.fire(bubble, InputEvent.Type.enter, bubble.getX(), bubble.getY());
                assertEquals(1, bubble.getColor().a, 0);
            }
        });
        GameInput.waitForPopup();
        // A one-element array lets the lambda hand the popup out, since a lambda cannot assign a
        // local variable.
        Popup[] popup = {null};
        Headless.run(() -> popup[0] = GameInput.popup());
        return popup[0];
    }

    @Test
    public void placingEveryPieceThenPoppingEveryBubbleCompletesTheLevel() {
        PopIt game = GameInput.open(PopIt.class);
        Popup popup = play(game);
        Headless.run(() -> {
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("CONTINUE", GameInput.caption(popup.bt1));
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals(1, game.levelId);
            // The next level starts with its pieces back in the tray.
            assertEquals(2, ((Group) game.grLevel.getChild(1)).getChildren().size);
        });
        Popup second = play(game);
        Headless.run(() -> {
            GameInput.tap(second.bt2);
            assertEquals(1, game.levelId);
            assertEquals(2, ((Group) game.grLevel.getChild(1)).getChildren().size);
        });
        GameInput.backToMenu();
    }
}
