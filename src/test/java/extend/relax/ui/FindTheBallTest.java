/*
 * Plays one round of the cup game through GameInput. It picks easy mode, waits while the cups
 * close and swap, then taps the cup that sits over the ball and checks the win popup. The one-slot
 * array picked carries the chosen cup from one Headless.run block to the later checks. region
 * reads a cup image's texture, so an open cup can be told from a closed one.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.FindTheBall;

import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class FindTheBallTest {
    @Test
    public void pickingTheCupOverTheBallAfterTheSwapsWins() {
        FindTheBall game = GameInput.open(FindTheBall.class);
        Headless.run(() -> GameInput.tap(game.findActor("btEasy")));
        // The cups are shown, closed and swapped; the game takes touches again when they stop.
        Headless.waitFor(() -> !game.findActor("ball").isVisible());
        // The wait above for a hidden ball stops this wait from passing on the ball still shown
        // before the cups close. Touchable again with the ball shown means the swaps are over.
        Headless.waitFor(() -> game.isTouchable() && game.findActor("ball").isVisible());
        // The lambda cannot assign a local variable, so this array holds the picked cup for the
        // blocks that follow.
        Actor[] picked = {null};
        Headless.run(() -> {
            Actor ball = game.findActor("ball");
            // The cup whose centre is within 1 unit of the ball's centre on x is the one over it.
            // If none matches, picked[0] stays null.
            for (Actor cup : ((Group) game.findActor("cup")).getChildren())
                if (Math.abs(cup.getX(Align.center) - ball.getX(Align.center)) < 1)
                    picked[0] = cup;
            GameInput.tap(picked[0]);
            // The pick takes touches away from the game right away, before the popup shows.
            assertEquals(Touchable.disabled, game.getTouchable());
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("WIN", ((Label) popup.lbDesc).getText().toString());
            assertEquals("CONTINUE", GameInput.caption(popup.bt1));
            assertEquals("GO OUT", GameInput.caption(popup.bt2));
            // The picked cup now shows the up texture, so it has been lifted.
            assertSame(LoaderImp.getTextureRegion("05_Paper cup_Up"), region(picked[0]));
            // CONTINUE starts the next round, which closes the cups again.
            GameInput.tap(popup.bt1);
        });
        // The same cup turning back to the down texture shows that the next round has begun.
        Headless.waitFor(() -> region(picked[0]) == LoaderImp.getTextureRegion("04_Paper cup_Down"));
        GameInput.backToMenu();
    }

    /**
     * Only works for an Image drawn with a TextureRegionDrawable; any other actor or drawable
     * throws ClassCastException.
     */
    static TextureRegion region(Actor image) {
        return ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion();
    }
}
