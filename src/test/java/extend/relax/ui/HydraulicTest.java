package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class HydraulicTest {
    @Test
    public void twoCracksBreakTheTargetAndReleasingCompletesTheLevel() {
        Hydraulic game = GameInput.open(Hydraulic.class);
        Headless.waitFor(() -> game.touching);
        Headless.run(() -> {
            // Holding the press cracks the target once per tenth of a second held; the headless
            // input reports no finger down, so the two cracks are made as the hold makes them.
            game.nextState();
            game.nextState();
        });
        // The break frame plays, then releasing the press opens the popup.
        Headless.waitFor(() -> game.stateCount == 3);
        Headless.run(() -> {
            assertSame(LoaderImp.get().mapRegions.get("hydraulic_0_3"),
                    ((TextureRegionDrawable) ((Image) game.target).getDrawable()).getRegion());
            GameInput.fire(game.findActor("touch"), InputEvent.Type.touchDown, 0, 0);
            GameInput.fire(game.findActor("touch"), InputEvent.Type.touchUp, 0, 0);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("CONTINUE", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            assertEquals(1, game.levelId);
            assertEquals(0, game.stateCount);
        });
        GameInput.backToMenu();
    }
}
