package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.zen.game.Headless;

import org.junit.Test;

import extend.save.UserData;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class DiscTest {
    @Test
    public void draggingTurnsADiscAndALockedSkinUnlocksThroughAnAd() {
        Disc disc = GameInput.open(Disc.class);
        Actor outer = disc.grDisc.getChild(0);
        Headless.run(() -> {
            // A quarter turn counterclockwise around the disc's centre.
            Vector2 c = GameInput.centre(outer);
            GameInput.turn(outer, c, 90);
            GameInput.fire(outer, InputEvent.Type.touchUp, c.x, c.y + 150);
            assertEquals(90, outer.getRotation(), 0.5f);
            assertEquals(0, disc.grDisc.getChild(1).getRotation(), 0);

            Table strip = (Table) ((ScrollPane) disc.findActor("scroll")).getActor();
            GameInput.tap(strip.getChild(2));
        });
        Headless.waitFor(() -> UserData.get().unlockSet.disc.contains(2));
        Headless.run(() -> {
            assertSame(LoaderImp.getTextureRegion("disc_2_0"),
                    ((TextureRegionDrawable) ((Image) outer).getDrawable()).getRegion());
            assertEquals(0, outer.getRotation(), 0);
        });
        GameInput.backToMenu();
    }
}
