package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import com.zen.game.Headless;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;

public class HanoiTowerTest {
    @Test
    public void draggingEveryBlockOntoTheLastLineCompletesTheLevelAndContinueAddsABlock() {
        HanoiTower game = GameInput.open(HanoiTower.class);
        Headless.run(() -> {
            // The first line starts shuffled; a search finds legal moves (a block goes on an empty
            // line or on a lower id) that put all three on the last line.
            Map<String, String> from = new HashMap<>();
            ArrayDeque<String> queue = new ArrayDeque<>();
            String start = key(game.array), goal = null;
            from.put(start, null);
            queue.add(start);
            while (goal == null) {
                String s = queue.poll();
                String[] lines = s.split("\\|", -1);
                for (int a = 0; a < 3; a++)
                    for (int b = 0; b < 3; b++) {
                        if (a == b || lines[a].isEmpty()) continue;
                        char top = lines[a].charAt(lines[a].length() - 1);
                        if (!lines[b].isEmpty() && lines[b].charAt(lines[b].length() - 1) >= top) continue;
                        String[] n = lines.clone();
                        n[a] = n[a].substring(0, n[a].length() - 1);
                        n[b] = n[b] + top;
                        String next = String.join("|", n);
                        if (from.containsKey(next)) continue;
                        from.put(next, s);
                        queue.add(next);
                        if (n[2].length() == 3) goal = next;
                    }
            }
            List<String> path = new java.util.ArrayList<>();
            for (String s = goal; s != null; s = from.get(s)) path.add(0, s);
            for (int i = 1; i < path.size(); i++) {
                String[] a = path.get(i - 1).split("\\|", -1), b = path.get(i).split("\\|", -1);
                int src = 0, dst = 0;
                for (int l = 0; l < 3; l++) {
                    if (b[l].length() < a[l].length()) src = l;
                    if (b[l].length() > a[l].length()) dst = l;
                }
                Actor wheel = game.array.get(src).peek();
                GameInput.fire(wheel, InputEvent.Type.touchDown, 0, 0);
                GameInput.fire(wheel, InputEvent.Type.touchUp, game.lineArray.get(dst).getX(Align.center), 0);
                assertEquals(b[2].length(), game.array.get(2).size);
            }
            assertEquals(path.size() - 1 + "", game.lbClock.getText().toString());
        });
        Headless.waitFor(() -> GameInput.popup() != null && !GameInput.popup().hasActions());
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("COMPLETED", ((Label) popup.lbDesc).getText().toString());
            assertEquals("REPLAY", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals(4, game.array.first().size);
            UIUtils.setNormalStage();
        });
        GameInput.backToMenu();
    }

    static String key(Array<Array<Actor>> array) {
        StringBuilder s = new StringBuilder();
        for (Array<Actor> line : array) {
            if (s.length() > 0) s.append('|');
            for (Actor wheel : line) s.append(wheel.getName());
        }
        return s.toString();
    }
}
