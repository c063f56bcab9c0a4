package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

import com.zen.game.Headless;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FidgetTest {
    @Test
    public void aDragThenAFlingSpinsTheFidget() {
        Fidget fidget = GameInput.open(Fidget.class);
        Group spinner = (Group) fidget.grLevel.getChild(0);
        Headless.run(() -> {
            // Drag a quarter turn counterclockwise around the screen centre, then let go with a
            // fling of speed 1000: 1000^2 * 0.0001 = 100 degrees more, in the drag's direction.
            // (The headless input has no event clock, so the fling is handed to the gesture
            // listener as its detector would.)
            GameInput.turn(spinner, new Vector2(), 90);
            assertEquals(90, spinner.getRotation(), 0.5f);
            for (EventListener l : spinner.getListeners())
                if (l instanceof ActorGestureListener)
                    ((ActorGestureListener) l).fling(new InputEvent(), 1000, 0, 0);
        });
        Headless.waitFor(() -> spinner.getActions().size == 0);
        Headless.run(() -> assertEquals(190, spinner.getRotation(), 0.5f));
        GameInput.backToMenu();
    }
}
