package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.zen.game.Headless;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SugarCakeTest {
    @Test
    public void droppingALiftedRunOnEqualCakesMergesThemIntoTheNextTier() {
        SugarCake game = GameInput.open(SugarCake.class);
        Headless.run(() -> {
            // The touch zones, one per column, are the last group added to grView.
            Group zones = (Group) game.grView.getChildren().peek();
            assertEquals(2, game.boards.get(0).size);
            GameInput.tap(zones.getChild(1));
            assertEquals(2, game.choosing.size);
            GameInput.tap(zones.getChild(0));
            assertEquals(0, game.boards.get(1).size);
        });
        // Four cakes of tier 0 on column 0 merge into one of tier 1, which becomes the target.
        Headless.waitFor(() -> game.boards.get(0).size == 1);
        Headless.run(() -> {
            SugarCake.Cake cake = game.boards.get(0).first();
            assertEquals(1, cake.tier);
            assertEquals("2", cake.countLabel.getText().toString());
            assertEquals(1, game.maxId);
        });
        Headless.waitFor(() -> game.demo.countLabel.getText().toString().equals("2"));
        GameInput.backToMenu();
    }
}
