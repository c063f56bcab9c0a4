/*
 * Clears MemoryCard's first board of 8 cards by finding each card's twin by the texture on its
 * face and tapping the two in a row. The cards only take taps once grView becomes touchable. After
 * the completion popup, its first button must deal 10 cards.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.board.MemoryCard;
import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;

public class MemoryCardTest {
    /** The picture on a card's face: the card's second child (the face) holds it second. */
    static Texture item(Actor card) {
        // This depends on the card's layout: child 1 of the card is the face group, and child 1 of
        // that is the picture.
        Image image = (Image) ((Group) ((Group) card).getChild(1)).getChild(1);
        // Textures are compared by identity, so the two cards of a pair must share the same
        // Texture object.
        return ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture();
    }

    @Test
    public void turningEveryPairCompletesTheLevelAndContinueDealsTheNext() {
        MemoryCard game = GameInput.open(MemoryCard.class);
        Group grView = game.findActor("grView");
        // The cards are shown for 3 s, then hidden and open to taps.
        Headless.waitFor(grView::isTouchable);
        Headless.run(() -> {
            // Cards are removed from this copy as they are matched, while the board itself is left
            // unchanged.
            Array<Actor> cards = new Array<>(grView.getChildren());
            assertEquals(8, cards.size);
            while (cards.notEmpty()) {
                Actor a = cards.pop();
                Actor b = null;
                // If more than one card shared a texture, the last one found would be taken as the
                // twin.
                for (Actor c : cards)
                    if (item(c) == item(a))
                        b = c;
                // identity = true removes this exact actor, not one that is merely equal to it.
                cards.removeValue(b, true);
                GameInput.tap(a);
                GameInput.tap(b);
            }
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            // bt2 is REPLAY, so bt1 is the other button, and it deals the next level.
            GameInput.tap(popup.bt1);
            // The second level is 5 rows of 2.
            assertEquals(10, grView.getChildren().size);
        });
        GameInput.backToMenu();
    }
}
