/*
 * Solves the first HanoiTower level by playing it: a breadth-first search over string-encoded
 * states finds a shortest move list, and each move is replayed as a touchDown on the top block of
 * its source line and a touchUp over the destination line. Before that, each block's number label
 * is checked to be the next child after the block in grFront and to let touches through. The clock
 * label must end up showing the move count, and the popup's first button must deal a fourth block.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.zen.game.Headless;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HanoiTowerTest {
    @Test
    public void draggingEveryBlockOntoTheLastLineCompletesTheLevelAndContinueAddsABlock() {
        HanoiTower game = GameInput.open(HanoiTower.class);
        Headless.run(() -> {
            // Each block's number is drawn right over it, and a press on the number reaches the
            // block.
            for (Actor wheel : game.array.first()) {
                // Block and label are siblings in grFront, so a child at z-index + 1 must exist,
                // and it must not be another block.
                assertTrue(wheel.getZIndex() + 1 < game.grFront.getChildren().size);
                assertFalse(game.array.first().contains(game.grFront.getChild(wheel.getZIndex() + 1), true));
                Vector2 at = GameInput.centre(wheel);
                // A hit test at the block's centre must return the block itself and not the label
                // drawn over it.
                assertSame(wheel, game.getStage().hit(at.x, at.y, true));
            }
            // The first line starts shuffled. A search over "line|line|line" states (block ids,
            // bottom first) finds legal moves, each onto an empty line or a lower id, that put
            // all three blocks on the last line; each move is then dragged as a player would.
            StringBuilder start = new StringBuilder();
            // Block names are single characters, and the search compares them as chars, so their
            // order stands for block size.
            for (Actor wheel : game.array.first()) start.append(wheel.getName());
            // from maps each reached state to the state it was reached from; the start maps to "",
            // which ends the walk back.
            Map<String, String> from = new HashMap<>();
            ArrayDeque<String> queue = new ArrayDeque<>();
            from.put(start + "||", "");
            queue.add(start + "||");
            String goal = null;
            while (goal == null) {
                String s = queue.poll();
                // The -1 limit keeps trailing empty strings, so "213||" splits into three lines,
                // not one.
                String[] l = s.split("\\|", -1);
                for (int a = 0; a < 3; a++)
                    for (int b = 0; b < 3; b++) {
                        if (a == b || l[a].isEmpty()) continue;
                        char top = l[a].charAt(l[a].length() - 1);
                        // A block may not go onto a line whose top char is greater than its own.
                        if (!l[b].isEmpty() && l[b].charAt(l[b].length() - 1) > top) continue;
                        String[] n = l.clone();
                        n[a] = n[a].substring(0, n[a].length() - 1);
                        n[b] += top;
                        String next = String.join("|", n);
                        // putIfAbsent returns null only for a state not seen before, so each state
                        // is queued once.
                        if (from.putIfAbsent(next, s) == null) queue.add(next);
                        // The search stops once any new state holds three blocks on the last line,
                        // so this relies on the level starting with three.
                        if (n[2].length() == 3) goal = next;
                    }
            }
            LinkedList<String> path = new LinkedList<>();
            // Walks back from the goal to the "" marker, so path runs from the start state to the
            // goal.
            for (String s = goal; !s.isEmpty(); s = from.get(s)) path.addFirst(s);
            for (int i = 1; i < path.size(); i++) {
                String[] a = path.get(i - 1).split("\\|", -1), b = path.get(i).split("\\|", -1);
                int src = 0, dst = 0;
                for (int l = 0; l < 3; l++) {
                    // From one state to the next, exactly one line loses a block (the source) and
                    // one gains it (the destination).
                    if (b[l].length() < a[l].length()) src = l;
                    if (b[l].length() > a[l].length()) dst = l;
                }
                // peek gives the top of the source line, the block the move lifts.
                Actor wheel = game.array.get(src).peek();
                GameInput.fire(wheel, InputEvent.Type.touchDown, 0, 0);
                GameInput.fire(wheel, InputEvent.Type.touchUp, game.lineArray.get(dst).getX(Align.center), 0);
                // After each drag, the last line's block count must match the planned state.
                assertEquals(b[2].length(), game.array.get(2).size);
            }
            // path holds the start state too, so a path of 8 states is 7 moves and the clock must
            // read "7".
            assertEquals(path.size() - 1 + "", game.lbClock.getText().toString());
        });
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            // bt1 is not the REPLAY button, and tapping it deals four blocks onto the first line.
            assertEquals(4, game.array.first().size);
        });
        GameInput.backToMenu();
    }
}
