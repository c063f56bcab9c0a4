package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;
import extend.relax.ui.v2.BuildingBlock;
import extend.world.util.WorldController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BuildingBlockTest {
    @Test
    public void aBlockDroppedOnTheTowerScoresAndOneDroppedBesideItEndsTheRun() {
        BuildingBlock game = GameInput.open(BuildingBlock.class);
        Actor touch = game.findActor("touch");
        Label lbScore = game.findActor("lbScore");
        Group root = WorldController.get().worldStage.getRoot();
        Group hook = root.findActor("hook");
        Group grBlocks = root.findActor("grBlocks");
        // Dropped while the hook passes over the base, the block lands on it.
        Headless.waitFor(() -> Math.abs(hook.getX()) < 0.3f);
        Headless.run(() -> GameInput.tap(touch));
        Headless.waitFor(() -> !lbScore.getText().toString().equals("0"));
        String score = lbScore.getText().toString();
        // One point, or two when it sits within 0.1 m of the block below.
        assertTrue(score, score.equals("1") || score.equals("2"));
        // The hook refills at the far edge; dropped there, the block misses the tower.
        Headless.waitFor(() -> hook.findActor("block").isVisible() && Math.abs(hook.getX()) > 4);
        Headless.run(() -> GameInput.tap(touch));
        GameInput.waitForPopup();
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            assertEquals("SCORE: " + score, ((Label) popup.lbDesc).getText().toString());
            assertEquals("GO OUT", GameInput.caption(popup.bt2));
            GameInput.tap(popup.bt1);
            assertEquals("0", lbScore.getText().toString());
            assertEquals(1, grBlocks.getChildren().size);
        });
        GameInput.backToMenu();
    }
}
