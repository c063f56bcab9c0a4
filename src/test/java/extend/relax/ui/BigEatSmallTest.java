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

public class BigEatSmallTest {
    BigEatSmall game;

    /** Drags a waiting piece of the player (top or bottom row of pieces) with that scale onto a square. */
    void drag(boolean top, float scale, String square) {
        Group pieces = null;
        for (Actor a : game.getChildren())
            if (a instanceof Group && ((Group) a).getChildren().size == 12)
                pieces = (Group) a;
        for (Actor p : pieces.getChildren()) {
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
            GameInput.tap(game.findActor("btPlayer"));
            drag(true, 0.4f, "0");
            // The other player's largest piece covers it, then takes the diagonal.
            drag(false, 0.6f, "0");
            drag(true, 0.4f, "1");
            drag(false, 0.5f, "4");
            drag(true, 0.5f, "2");
            drag(false, 0.5f, "8");
            for (int i = 0; i < 20; i++)
                stage.act(0.1f);
            Popup popup = GameInput.popup();
            assertEquals("PLAYER 2 WIN", ((Label) popup.lbDesc).getText().toString());
            assertEquals(1f, game.findActor("8").getColor().a, 0);
            GameInput.tap(popup.bt1);
            assertEquals(0f, game.findActor("8").getColor().a, 0);
        });
        GameInput.backToMenu();
    }
}
