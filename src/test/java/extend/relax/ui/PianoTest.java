/*
 * Presses Piano keys with touchDown and touchUp at their centres and checks that each key swaps to
 * its pressed picture and back: white key "0" and black key "1" each have their own pair of
 * pictures. It also checks that a hit test at the centre of black key "3" returns that key and not
 * a white key under it.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.zen.game.Headless;

import org.junit.Test;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertSame;

public class PianoTest {
    static void assertShows(String image, Actor key) {
        // Regions are compared by identity, and the image name is used as the failure message.
        assertSame(image, LoaderImp.getTextureRegion(image), ((TextureRegionDrawable) ((Image) key).getDrawable()).getRegion());
    }

    /** Presses the key, checks the pressed picture, releases it and checks the raised one. */
    static void press(Actor key, String down, String up) {
        // GameInput.centre gives stage coordinates, which are used as the event position.
        Vector2 at = GameInput.centre(key);
        GameInput.fire(key, InputEvent.Type.touchDown, at.x, at.y);
        // The pressed picture must show while the key is still down, before touchUp.
        assertShows(down, key);
        GameInput.fire(key, InputEvent.Type.touchUp, at.x, at.y);
        assertShows(up, key);
    }

    @Test
    public void aPressedKeyShowsItsDownPictureUntilReleased() {
        Piano game = GameInput.open(Piano.class);
        Headless.run(() -> {
            Group notes = game.findActor("notes");
            press(notes.findActor("0"), "05_keyboard down (Pick)", "04_white keyboard up");
            press(notes.findActor("1"), "03_Black keyboard down", "02_Black keyboard up");
            // A black key lies over the white keys beside it and takes the touch.
            Vector2 at = GameInput.centre(notes.findActor("3"));
            // hit works in the notes group's local coordinates, so the stage point is converted
            // first.
            notes.stageToLocalCoordinates(at);
            assertSame(notes.findActor("3"), notes.hit(at.x, at.y, true));
        });
        GameInput.backToMenu();
    }
}
