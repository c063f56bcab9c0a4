/*
 * Plays the big-eats-small tic-tac-toe game by dragging pieces. One two-player game ends in a win,
 * one in a draw, and one game against the computer ends in its win. Moves are named by side and
 * piece scale. The GStage is acted by hand, so popups appear within one render-thread task.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.board.tictactoe.BigEatSmall;
import extend.relax.ui.popup.Popup;

import game.core.init.GStage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BigEatSmallTest {
    BigEatSmall game;

    /** The group of all twelve pieces. */
    Group pieces() {
        // The last direct child that is a group of exactly twelve children is returned; with none,
        // the result is null.
        Group pieces = null;
        for (Actor a : game.getChildren())
            if (a instanceof Group && ((Group) a).getChildren().size == 12)
                pieces = (Group) a;
        return pieces;
    }

    /** Drags a waiting piece of the player (top or bottom row of pieces) with that scale onto a square. */
    void drag(boolean top, float scale, String square) {
        for (Actor p : pieces().getChildren()) {
            // Waiting pieces sit more than 250 above or below the board. Size is told by scale,
            // matched within 0.01. The first match is dragged; if none matches, nothing happens.
            if ((top ? p.getY() > 250 : p.getY() < -250) && Math.abs(p.getScaleX() - scale) < 0.01f) {
                Vector2 to = GameInput.centre(game.findActor(square));
                GameInput.fire(p, InputEvent.Type.touchDown, p.getX(), p.getY());
                GameInput.fire(p, InputEvent.Type.touchDragged, to.x, to.y);
                GameInput.fire(p, InputEvent.Type.touchUp, to.x, to.y);
                return;
            }
        }
    }

    @Test
    public void aBigPieceCoversASmallOneAndThreeInARowWins() {
        game = GameInput.open(BigEatSmall.class);
        Headless.run(() -> {
            Stage stage = GStage.get().getStage();
            stage.act(0.5f);
            // btPlayer makes the test move for both sides, alternating and starting with the top
            // row.
            GameInput.tap(game.findActor("btPlayer"));
            drag(true, 0.4f, "0");
            // The other player's largest piece covers it, then takes the diagonal.
            drag(false, 0.6f, "0");
            // Top's pieces on 1 and 2 leave 0, 4 and 8 to the bottom side, whose 0.6 on 0 covers
            // top's 0.4 there. Bottom, player 2, thus completes the diagonal.
            drag(true, 0.4f, "1");
            drag(false, 0.5f, "4");
            drag(true, 0.5f, "2");
            drag(false, 0.5f, "8");
            for (int i = 0; i < 20; i++)
                stage.act(0.1f);
            Popup popup = GameInput.popup();
            assertEquals("PLAYER 2 WIN", ((Label) popup.lbDesc).getText().toString());
            // Square 8 is fully opaque after the win, and REPLAY puts it back to alpha 0 within
            // the same tap.
            assertEquals(1f, game.findActor("8").getColor().a, 0);
            GameInput.tap(popup.bt1);
            assertEquals(0f, game.findActor("8").getColor().a, 0);
        });
        GameInput.backToMenu();
    }

    @Test
    public void whenThePlayerToMoveHasNoPieceLeftTheGameIsADraw() {
        game = GameInput.open(BigEatSmall.class);
        Headless.run(() -> {
            Stage stage = GStage.get().getStage();
            stage.act(0.5f);
            GameInput.tap(game.findActor("btPlayer"));
            // Four covers leave a square empty once all twelve pieces are down, with no line.
            drag(true, 0.4f, "0");
            drag(false, 0.5f, "0");
            drag(true, 0.6f, "0");
            drag(false, 0.4f, "4");
            drag(true, 0.5f, "4");
            drag(false, 0.6f, "4");
            drag(true, 0.4f, "8");
            drag(false, 0.4f, "2");
            drag(true, 0.5f, "6");
            drag(false, 0.5f, "3");
            drag(true, 0.6f, "5");
            drag(false, 0.6f, "7");
            // Top ends on 0, 8, 6 and 5, bottom on 4, 2, 3 and 7, and square 1 stays empty, so no
            // line is one side's. Both sides have placed their six pieces, two of each scale, so
            // the side to move has none left.
            for (int i = 0; i < 20; i++)
                stage.act(0.1f);
            assertNotNull(GameInput.popup());
            assertEquals("DRAW", ((Label) GameInput.popup().lbDesc).getText().toString());
        });
        GameInput.backToMenu();
    }

    @Test
    public void afterTheComputersWinningMoveNoPieceTakesATouch() {
        game = GameInput.open(BigEatSmall.class);
        Headless.run(() -> {
            Stage stage = GStage.get().getStage();
            stage.act(0.5f);
            // btPc gives the bottom row to the computer, so only top pieces are dragged.
            GameInput.tap(game.findActor("btPc"));
            // The computer answers each move at once, and takes a line with its third.
            drag(true, 0.4f, "0");
            drag(true, 0.4f, "8");
            drag(true, 0.5f, "2");
            // Its waiting pieces are no longer there for a finger.
            for (Actor p : pieces().getChildren()) {
                Vector2 at = GameInput.centre(((Group) p).getChild(0));
                Actor hit = stage.hit(at.x, at.y, true);
                assertTrue(p.getY() > -250 || hit == null || !hit.isDescendantOf(pieces()));
            }
            for (int i = 0; i < 20; i++)
                stage.act(0.1f);
            assertEquals("COMPUTER WIN", ((Label) GameInput.popup().lbDesc).getText().toString());
        });
        GameInput.backToMenu();
    }
}
