package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.board.caro.Caro;
import extend.relax.ui.popup.Popup;

import game.core.init.GStage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CaroTest {
    @Test
    public void threeMarksInARowWinTheThreeByThreeBoard() {
        Caro game = GameInput.open(Caro.class);
        Headless.run(() -> {
            Stage stage = GStage.get().getStage();
            stage.act(0.5f);
            GameInput.tap(game.findActor("btPlayer"));
            stage.act(0.5f);
            GameInput.tap(game.findActor("bt3"));
            // The board is the group of the 3 x 3 board; its last 9 children are the cells, row by row.
            Group board = (Group) game.<Group>findActor("grView").findActor("bound").getParent();
            Actor[] cells = new Actor[9];
            for (int i = 0; i < 9; i++)
                cells[i] = board.getChild(board.getChildren().size - 9 + i);
            // Whoever starts takes the top row while the other fills the middle one.
            for (int i : new int[]{0, 3, 1, 4, 2})
                GameInput.tap(cells[i]);
            // The won board takes no more pieces.
            GameInput.tap(cells[8]);
            for (int i = 0; i < 20; i++)
                stage.act(0.1f);
            Popup popup = GameInput.popup();
            String desc = ((Label) popup.lbDesc).getText().toString();
            assertTrue(desc, desc.equals("PLAYER 1 WIN") || desc.equals("PLAYER 2 WIN"));
            String score = game.<Label>findActor("lbScore").getText().toString();
            assertEquals(desc.startsWith("PLAYER 1") ? "1 - 0" : "0 - 1", score);
            GameInput.tap(popup.bt2);
            assertEquals("CHANGE MODE", GameInput.caption(popup.bt2));
            assertTrue(game.findActor("playerMode").isVisible());
        });
        GameInput.backToMenu();
    }

    @Test
    public void aNewBoardStartedWhileTheComputerThinksGetsNoMoveFromIt() {
        Caro game = GameInput.open(Caro.class);
        Actor turn = game.<Group>findActor("p1").findActor("turn");
        // A board against the computer, and at once a two-player board, until PLAYER 1 (the
        // computer's seat) begins the new one.
        Headless.waitFor(() -> {
            Stage stage = GStage.get().getStage();
            for (String mode : new String[]{"btPc", "btPlayer"}) {
                GameInput.tap(game.findActor("Mode_btn"));
                stage.act(0.5f);
                GameInput.tap(GameInput.popup().bt1);
                stage.act(0.5f);
                GameInput.tap(game.findActor(mode));
                stage.act(0.5f);
                GameInput.tap(game.findActor("bt3"));
            }
            return turn.hasActions();
        });
        long started = System.currentTimeMillis();
        Headless.waitFor(() -> System.currentTimeMillis() - started > 2000);
        // No piece came from the computer: it is still PLAYER 1's turn.
        Headless.run(() -> assertTrue(turn.hasActions()));
        GameInput.backToMenu();
    }
}
