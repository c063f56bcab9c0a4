package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.popup.Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrafficTest {
    @Test
    public void aCarSentIntoASpringEndsTheRunAndReviveKeepsTheScore() {
        Traffic game = GameInput.open(Traffic.class);
        Actor touch = game.findActor("touch");
        Label lbScore = game.findActor("lbScore");
        // Each tap sends the waiting car up through the springs, until one of them hits it.
        Headless.waitFor(() -> {
            if (touch.isTouchable())
                GameInput.tap(touch);
            Popup popup = GameInput.popup();
            return popup != null && !popup.hasActions();
        });
        String[] score = {null};
        Headless.run(() -> {
            Popup popup = GameInput.popup();
            score[0] = lbScore.getText().toString();
            assertTrue(score[0], score[0].matches("SCORE: \\d+"));
            assertEquals(score[0], ((Label) popup.lbDesc).getText().toString());
            assertEquals("REVIVE", GameInput.caption(popup.bt3));
            // After the rewarded ad a new car waits and the score stays.
            GameInput.tap(popup.bt3);
        });
        Headless.waitFor(touch::isTouchable);
        Headless.run(() -> assertEquals(score[0], lbScore.getText().toString()));
        GameInput.backToMenu();
    }
}
