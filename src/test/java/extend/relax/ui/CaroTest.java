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

}
