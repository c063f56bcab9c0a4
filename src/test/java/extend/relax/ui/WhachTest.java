package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.v2.Whach;

import game.core.scene2d.GParticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WhachTest {
    @Test
    public void hittingWhatPopsUpScoresMolesUntilABombOrTheLastHammerEndsTheRun() {
        Whach game = GameInput.open(Whach.class);
        Group grMole = game.findActor("grMole");
        Group grLose = game.clone.findActor("grLose");
        Label lbScore = game.findActor("lbScore");
        // Every mole, rabbit, stone and bomb is hit as soon as it shows. Rabbits and stones cost
        // a hammer (of 3), a bomb ends the run at once.
        Headless.waitFor(() -> {
            for (Actor mole : grMole.getChildren())
                if (mole.getListeners().size > 0)
                    GameInput.tap(mole);
            return grLose.getStage() != null && !grLose.hasActions();
        });
        Headless.run(() -> {
            Group hammers = game.findActor("grHammer");
            // Either no hammer is left, or a bomb went off (its explosion shows in grView).
            boolean boom = false;
            for (Actor a : ((Group) game.findActor("grView")).getChildren())
                boom |= a instanceof GParticle;
            assertTrue(!hammers.getChild(0).isVisible() || boom);
            // The lose board counts the moles hit, one point each.
            assertEquals(lbScore.getText().toString(), ((Label) grLose.findActor("lbMole")).getText().toString());
            GameInput.tap(grLose.findActor("btReplay"));
            assertEquals("0", lbScore.getText().toString());
            assertTrue(hammers.getChild(2).isVisible());
        });
        GameInput.backToMenu();
    }
}
