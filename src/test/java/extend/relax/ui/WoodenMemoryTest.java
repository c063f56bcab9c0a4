/*
 * Plays a two-player game to its end inside one Headless.run. Each turn steps the stage in
 * 0.1-second ticks until the pieces take taps, reads the dice face, then taps a remaining piece
 * whose dice_ region is that face, or the first remaining piece when none matches. Play stops once
 * a popup appears. The two scores must then add up to all 12 pieces, the popup must name the
 * winner they imply, and bt1 must reset scores and pieces.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.board.WoodenMemory;
import extend.relax.ui.popup.Popup;

import game.core.init.GStage;
import game.core.load.LoaderImp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WoodenMemoryTest {
    @Test
    public void matchingEveryPieceToTheDiceEndsTheGameWithTheWinner() {
        WoodenMemory game = GameInput.open(WoodenMemory.class);
        Headless.run(() -> {
            Stage stage = GStage.get().getStage();
            Group grPieces = game.findActor("grPieces");
            Image dice = game.findActor("dice");
            Label[] scores = {game.findActor("lbScore0"), game.findActor("lbScore1")};
            // A copy, so that dropping matched pieces leaves grPieces itself unchanged.
            Array<Actor> left = new Array<>(grPieces.getChildren());
            assertEquals(12, left.size);
            while (GameInput.popup() == null) {
                // Time runs until the dice has landed and the pieces take a tap.
                for (int i = 0; i < 100 && !grPieces.isTouchable(); i++)
                    stage.act(0.1f);
                TextureRegion face = ((TextureRegionDrawable) dice.getDrawable()).getRegion();
                // Falls back to the first remaining piece so the turn is still played when no
                // piece shows the face.
                Actor pick = left.first();
                for (Actor piece : left)
                    if (LoaderImp.getTextureRegion("dice_" + piece.getName()) == face)
                        pick = piece;
                // Checked again because pick may be the fallback; only a real match leaves the
                // list.
                if (LoaderImp.getTextureRegion("dice_" + pick.getName()) == face)
                    left.removeValue(pick, true);
                GameInput.tap(pick);
                // Waits at most 30 ticks, 3 seconds, stopping early once a popup shows or the
                // pieces take taps again.
                for (int i = 0; i < 30 && GameInput.popup() == null && !grPieces.isTouchable(); i++)
                    stage.act(0.1f);
            }
            int left0 = Integer.parseInt(scores[0].getText().toString());
            int right = Integer.parseInt(scores[1].getText().toString());
            // Each piece scores once for one player, so the two totals make 12.
            assertEquals(12, left0 + right);
            Popup popup = GameInput.popup();
            // For example, scores 7 and 5 give LEFT PLAYER WIN, and 6 and 6 give DRAW.
            String winner = left0 == right ? "DRAW" : left0 > right ? "LEFT PLAYER WIN" : "RIGHT PLAYER WIN";
            assertEquals(winner, ((Label) popup.lbDesc).getText().toString());
            // Gives the stage one more second, ten ticks, before the popup's button is tapped.
            for (int i = 0; i < 10; i++)
                stage.act(0.1f);
            GameInput.tap(popup.bt1);
            assertEquals("0", scores[0].getText().toString());
            assertEquals(12, grPieces.getChildren().size);
            assertFalse(popup.isTouchable());
        });
        GameInput.backToMenu();
    }
}
