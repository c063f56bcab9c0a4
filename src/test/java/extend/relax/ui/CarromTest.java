package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.carrom.Carrom;
import extend.relax.ui.popup.Popup;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CarromTest {
    @Test
    public void pottingTheRedAndAllNineOfYourPiecesWinsTheGame() {
        Carrom game = GameInput.open(Carrom.class);
        Headless.run(() -> {
            // The world scene is the world stage's one actor; the pieces are its last group.
            Group world = (Group) WorldController.get().worldStage.getRoot().getChild(0);
            Group pieces = (Group) world.getChildren().peek();
            Actor striker = world.findActor("chessPlayer");
            float x = striker.getX(Align.center), y = striker.getY(Align.center);
            // Pulled back upwards and released: the striker shoots down into the near cushion.
            GameInput.fire(striker, InputEvent.Type.touchDown, x, y);
            GameInput.fire(striker, InputEvent.Type.touchDragged, x, y + 2);
            GameInput.fire(striker, InputEvent.Type.touchUp, x, y + 2);
            // While it runs, the red and the nine white pieces roll into the four pockets.
            int i = 0;
            for (Actor piece : pieces.getChildren()) {
                if (piece.getName().equals("black"))
                    continue;
                float s = 3.45f;
                WorldCreator.getBodyComponent(piece).body.setTransform(i % 2 == 0 ? s : -s, i / 2 % 2 == 0 ? s : -s, 0);
                i++;
            }
            assertEquals(10, i);
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("WHITE WIN", ((Label) popup.lbDesc).getText().toString());
            assertEquals("9", ((Label) game.findActor("lbScore0")).getText().toString());
            GameInput.tap(popup.bt1);
            assertEquals("0", ((Label) game.findActor("lbScore0")).getText().toString());
        });
        GameInput.backToMenu();
    }

    @Test
    public void aShotComesToRestWithinSecondsAndTheNextTurnBegins() {
        GameInput.open(Carrom.class);
        Actor[] striker = {null};
        Headless.run(() -> {
            striker[0] = ((Group) WorldController.get().worldStage.getRoot().getChild(0)).findActor("chessPlayer");
            float x = striker[0].getX(Align.center), y = striker[0].getY(Align.center);
            // Pulled straight down and released at full power: the striker breaks the pack.
            GameInput.fire(striker[0], InputEvent.Type.touchDown, x, y);
            GameInput.fire(striker[0], InputEvent.Type.touchDragged, x, y - 3);
            GameInput.fire(striker[0], InputEvent.Type.touchUp, x, y - 3);
        });
        long shot = System.currentTimeMillis();
        Headless.waitFor(() -> striker[0].isTouchable());
        assertTrue(System.currentTimeMillis() - shot < 8000);
        // Placed on the bar by its body; the actor follows on the next world step.
        Vector2 placed = new Vector2();
        Headless.run(() -> placed.set(WorldCreator.getBodyComponent(striker[0]).body.getPosition()));
        long turn = System.currentTimeMillis();
        Headless.waitFor(() -> System.currentTimeMillis() - turn > 1000);
        // The striker waits where it was placed for the next shot, which a tap without a pull
        // does not fire.
        Headless.run(() -> {
            assertTrue(striker[0].isVisible());
            assertTrue(placed.epsilonEquals(GameInput.centre(striker[0]), 0.01f));
            GameInput.tap(striker[0]);
            assertTrue(striker[0].isTouchable());
        });
        GameInput.backToMenu();
    }

    @Test
    public void aStrikerInAPocketIsNotTheRed() {
        GameInput.open(Carrom.class);
        Actor[] striker = {null};
        Headless.run(() -> {
            Group world = (Group) WorldController.get().worldStage.getRoot().getChild(0);
            Group pieces = (Group) world.getChildren().peek();
            striker[0] = world.findActor("chessPlayer");
            float x = striker[0].getX(Align.center), y = striker[0].getY(Align.center);
            GameInput.fire(striker[0], InputEvent.Type.touchDown, x, y);
            GameInput.fire(striker[0], InputEvent.Type.touchDragged, x, y + 2);
            GameInput.fire(striker[0], InputEvent.Type.touchUp, x, y + 2);
            // While it runs, the nine black pieces and then the striker itself roll into pockets.
            int i = 0;
            for (Actor piece : pieces.getChildren()) {
                if (!piece.getName().equals("black"))
                    continue;
                float s = 3.45f;
                WorldCreator.getBodyComponent(piece).body.setTransform(i % 2 == 0 ? s : -s, i / 2 % 2 == 0 ? s : -s, 0);
                i++;
            }
            WorldCreator.getBodyComponent(striker[0]).body.setTransform(3.45f, 3.45f, 0);
        });
        // The red is still on the board, so after the foul the game goes on.
        Headless.waitFor(() -> striker[0].isTouchable() || GameInput.popup() != null);
        Headless.run(() -> assertNull(GameInput.popup()));
        GameInput.backToMenu();
    }
}
