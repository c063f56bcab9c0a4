package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.zen.game.Headless;

import org.junit.Test;

import java.util.Random;

import editor.object.GameObjectUtils;

import extend.relax.ui.v2.BottleFlip;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;

import game.core.init.GStage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BottleFlipTest {
    BottleFlip game;
    Actor touch;
    Body body;

    @Test
    public void aJumpTowardsTheTouchLandsOnTheNextTableAndTouchingTheFloorEndsTheRun() {
        openAtRest();
        Actor[] first = {null};
        Headless.run(() -> first[0] = ((Group) WorldController.get().worldStage.getRoot().findActor("grObstacles")).getChild(0));
        // A touch up and ahead (6 m at most) flips it onto the next table, 4 to 5 m on.
        Headless.run(() -> touchWorld(touch, body.getPosition().x + 4, body.getPosition().y + 4));
        Headless.waitFor(() -> body.getLinearVelocity().isZero() && body.getPosition().x > 3);
        Headless.run(() -> {
            assertNull(GameInput.popup());
            assertTrue(((Label) game.findActor("lbScore")).getText().toString().matches("Distance: [345] m"));
        });
        // Short hops ahead, each from rest, soon drop it into a gap, onto the floor.
        Headless.waitFor(() -> {
            if (GameInput.popup() == null && body.getLinearVelocity().isZero())
                touchWorld(touch, body.getPosition().x + 2.5f, body.getPosition().y);
            return GameInput.popup() != null && !GameInput.popup().hasActions();
        });
        Headless.run(() -> assertEquals("GAME OVER", ((Label) GameInput.popup().lbDesc).getText().toString()));
        // The first table, now far behind, goes within the 3 s sweep, which runs while the popup
        // shows.
        Headless.waitFor(() -> first[0].getParent() == null);
        Headless.run(() -> {
            GameInput.tap(GameInput.popup().bt1);
            assertEquals(0, body.getPosition().x, 0.01f);
            assertEquals("Distance: 0 m", ((Label) game.findActor("lbScore")).getText().toString());
        });
        // REPLAY's first table outlasts a sweep, though the last run's take-off point is further on.
        long swept = System.currentTimeMillis() + 3500;
        Headless.waitFor(() -> System.currentTimeMillis() > swept && body.getLinearVelocity().isZero());
        Headless.run(() -> {
            assertTrue(body.getPosition().y > -2);
            assertNull(GameInput.popup());
        });
        leave();
    }

    @Test
    public void reviveAfterAFallIntoAGapPutsTheBottleBackOnItsTakeOffTable() {
        everyGapWidest(this::revive);
    }

    @Test
    public void replayAfterAFallOnItsSideStartsUpright() {
        everyGapWidest(() -> {
            openAtRest();
            // A strong jump up ahead drops it into the gap. A fall can leave it on its side: lay it so.
            Headless.run(() -> touchWorld(touch, body.getPosition().x + 6, body.getPosition().y + 1));
            GameInput.waitForPopup();
            Headless.waitFor(() -> body.getLinearVelocity().isZero());
            Headless.run(() -> {
                body.setTransform(body.getPosition(), -MathUtils.HALF_PI);
                GameInput.tap(GameInput.popup().bt1);
            });
            // It comes down upright on the new first table, and a jump up and ahead lands.
            Headless.waitFor(() -> body.getLinearVelocity().isZero());
            Headless.run(() -> {
                assertEquals(0, body.getAngle(), 0.01f);
                touchWorld(touch, body.getPosition().x + 4, body.getPosition().y + 4);
            });
            long landed = System.currentTimeMillis() + 300;
            Headless.waitFor(() -> System.currentTimeMillis() > landed && body.getLinearVelocity().isZero());
            Headless.run(() -> {
                assertTrue(body.getPosition().x > 3 && body.getPosition().y > -2);
                assertNull(GameInput.popup());
            });
        });
    }

    /** Plays the steps with every gap the widest, 3 m: the next table spans 4 to 6 m. */
    static void everyGapWidest(Runnable steps) {
        Random random = MathUtils.random;
        MathUtils.random = new RandomXS128(7) {
            @Override
            public float nextFloat() {
                return 0.999f;
            }
        };
        try {
            steps.run();
        } finally {
            MathUtils.random = random;
        }
        leave();
    }

    void revive() {
        openAtRest();
        Vector2 rest = new Vector2();
        // A strong jump up ahead hits the next table's side and drops into the gap, over 2.5 m on.
        Headless.run(() -> {
            rest.set(body.getPosition());
            touchWorld(touch, rest.x + 6, rest.y + 1);
        });
        GameInput.waitForPopup();
        Headless.run(() -> assertTrue(body.getPosition().x > 2.5f));
        // The 3 s sweep runs while the popup shows.
        long swept = System.currentTimeMillis() + 3500;
        Headless.waitFor(() -> System.currentTimeMillis() > swept);
        Headless.run(() -> GameInput.tap(GameInput.popup().bt3));
        // Revived above the take-off table, it comes to rest on it and play goes on.
        Headless.waitFor(() -> body.getLinearVelocity().isZero());
        Headless.run(() -> {
            assertEquals(rest.x, body.getPosition().x, 0.1f);
            assertEquals(rest.y, body.getPosition().y, 0.1f);
            assertNull(GameInput.popup());
        });
    }

    void openAtRest() {
        game = GameInput.open(BottleFlip.class);
        touch = game.findActor("touch");
        Actor bottle = WorldController.get().worldStage.getRoot().findActor("bottle");
        body = GameObjectUtils.getGameObjectFromActor(bottle).getComponent(BodyComponent.class).body;
        // The headless screen has no size: give both stages the window's, so a touch maps into
        // the world as on the desktop.
        Headless.run(() -> {
            GStage.get().getStage().getViewport().update(360, 640);
            WorldController.get().resize(360, 640);
        });
        // The bottle drops onto the first table and comes to rest.
        Headless.waitFor(() -> body.getLinearVelocity().isZero() && body.getPosition().y > -5);
    }

    static void leave() {
        Headless.run(() -> {
            GStage.get().getStage().getViewport().update(0, 0);
            WorldController.get().resize(0, 0);
        });
        GameInput.backToMenu();
    }

    /** A finger put down on the screen where the world point shows. */
    static void touchWorld(Actor touch, float x, float y) {
        Vector2 at = UIUtils.stageToStagePos(WorldController.get().worldStage, GStage.get().getStage(), new Vector2(x, y));
        GameInput.fire(touch, InputEvent.Type.touchDown, at.x, at.y);
    }
}
