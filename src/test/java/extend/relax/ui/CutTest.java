package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class CutTest {
    @Test
    public void tappingCutsEverySliceAndALockedKnifeUnlocksThroughAnAd() {
        Cut cut = GameInput.open(Cut.class);
        Headless.run(() -> {
            // Level 0: a board and two slices, so two taps.
            assertEquals(2, cut.cutId);
            GameInput.tap(cut.findActor("touch"));
            assertNull(GameInput.popup());
            GameInput.tap(cut.findActor("touch"));
            assertEquals(0, cut.cutId);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals(1, cut.levelId);
            assertEquals(3, cut.cutId);

            Group knifeScroll = cut.findActor("knifeScroll");
            Table strip = (Table) ((ScrollPane) knifeScroll.findActor("scroll")).getActor();
            GameInput.tap(strip.getChild(1));
        });
        Headless.waitFor(() -> UserData.get().unlockSet.cut.contains(1));
        Headless.run(() -> assertSame(LoaderImp.getTextureRegion("cut_knife_1"),
                ((TextureRegionDrawable) ((Image) cut.knife).getDrawable()).getRegion()));
        GameInput.backToMenu();
    }
}
