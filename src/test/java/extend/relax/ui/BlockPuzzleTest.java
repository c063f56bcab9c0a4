package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.tetris.BlockPuzzle;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BlockPuzzleTest {
    /**
     * Drags the piece so that the bottom-left cell of its box lands on board cell (a, b), or a
     * fraction of a cell up and right of it; true if placed.
     */
    static boolean place(Group piece, Actor bound, float a, float b) {
        float w = bound.getWidth() / 8, minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        for (int i = 1; i < piece.getChildren().size; i++) { // child 0 is the highlight group
            minX = Math.min(minX, piece.getChild(i).getX());
            minY = Math.min(minY, piece.getChild(i).getY());
        }
        GameInput.fire(piece.getChild(1), InputEvent.Type.touchDown, 0, 0);
        float x = bound.getX() + a * w - minX - piece.getX(), y = bound.getY() + b * w - minY - piece.getY();
        GameInput.fire(piece.getChild(1), InputEvent.Type.touchDragged, x, y);
        GameInput.fire(piece.getChild(1), InputEvent.Type.touchUp, x, y);
        return piece.getParent() == null;
    }

    @Test
    public void placingPiecesClearsFullLinesUntilNoPieceFits() {
        // A fixed deal, so that this play clears lines before it runs out of room.
        Headless.run(() -> MathUtils.random.setSeed(7));
        BlockPuzzle game = GameInput.open(BlockPuzzle.class);
        Group tray = game.findActor("grDragPiece");
        Actor bound = game.findActor("bound");
        Label score = game.findActor("lbScore");
        Headless.run(() -> {
            // Each piece goes to the first cell where it fits, until none fits anywhere.
            boolean placed = true;
            for (int moves = 0; placed && moves < 300; moves++) {
                placed = false;
                for (Actor piece : tray.getChildren().toArray())
                    for (int c = 0; c < 64 && !placed; c++)
                        placed = place((Group) piece, bound, c / 8, c % 8);
            }
            assertNotEquals("0", score.getText().toString());
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: " + score.getText(), ((Label) popup.lbDesc).getText().toString());
            GameInput.tap(popup.bt1);
            assertEquals("0", score.getText().toString());
            assertEquals(3, tray.getChildren().size);
            assertNull(GameInput.popup());
        });
        GameInput.backToMenu();
    }

    @Test
    public void aPieceLetGoUpAndRightOfACellsCentreGoesIntoThatCell() {
        BlockPuzzle game = GameInput.open(BlockPuzzle.class);
        Group tray = game.findActor("grDragPiece");
        Actor bound = game.findActor("bound");
        Headless.run(() -> assertTrue(place((Group) tray.getChild(0), bound, 2.4f, 2.4f)));
        GameInput.backToMenu();
    }
}
