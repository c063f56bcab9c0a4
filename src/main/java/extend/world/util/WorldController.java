package extend.world.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.object.component.Component;

import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;

import game.core.init.GStage;
import game.core.init.IStageUpdate;

/**
 * The Box2D world and the stage that shows it, in world units (WorldConfig: 9 by 16, camera
 * centred on 0,0). Added to GStage's updates on creation, so every frame it steps the world,
 * updates the components of the game objects put in it (setWorldActors), and draws the stage.
 */
public class WorldController implements IStageUpdate {
    static final float STEP = 1 / 60f;
    private static WorldController instance;

    public final World world;
    public final Stage worldStage;
    final Array<GameObject> gameObjects = new Array<>();
    final Array<Runnable> afterStep = new Array<>();
    boolean pause;
    float accumulator;

    public static WorldController get() {
        if (instance == null)
            instance = new WorldController();
        return instance;
    }

    private WorldController() {
        Box2D.init();
        world = new World(new Vector2(0, -10), true);
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                Body a = contact.getFixtureA().getBody();
                Body b = contact.getFixtureB().getBody();
                MyContactListener listenerA = getListener(a), listenerB = getListener(b);
                if (listenerA != null)
                    listenerA.beginContact(b, contact);
                if (listenerB != null)
                    listenerB.beginContact(a, contact);
            }

            @Override
            public void endContact(Contact contact) {
                Body a = contact.getFixtureA().getBody();
                Body b = contact.getFixtureB().getBody();
                MyContactListener listenerA = getListener(a), listenerB = getListener(b);
                if (listenerA != null)
                    listenerA.endContact(b, contact);
                if (listenerB != null)
                    listenerB.endContact(a, contact);
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {
            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
            }
        });

        worldStage = new Stage(new ExtendViewport(WorldConfig.WIDTH, WorldConfig.HEIGHT), GStage.get().getStage().getBatch());
        worldStage.getCamera().position.set(0, 0, 0);
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        GStage.get().updates.add(this);
        // After the main stage, so UI on top of the world takes touches first.
        Gdx.app.postRunnable(() -> ((InputMultiplexer) Gdx.input.getInputProcessor()).addProcessor(worldStage));
    }

    static MyContactListener getListener(Body body) {
        Object data = body.getUserData();
        return data instanceof BodyComponent ? ((BodyComponent) data).contactListener : null;
    }

    /**
     * Puts the game objects of the actor and its children in the world, so their components are
     * updated every step. The actor itself is placed by the caller.
     */
    public void setWorldActors(Actor actor) {
        for (GameObject gameObject : GameObjectUtils.getGameObjects(actor)) {
            if (!gameObjects.contains(gameObject, true))
                gameObjects.add(gameObject);
        }
    }

    public void destroy(GameObject gameObject) {
        destroy(gameObject, false);
    }

    /**
     * Destroys the bodies (and with them their joints) of the game object and of its children's,
     * and takes them out of the world's updates; with removeActor the actor also leaves its
     * parent. Not during a world step: from a contact callback, post it.
     */
    public void destroy(GameObject gameObject, boolean removeActor) {
        if (gameObject == null)
            return;
        for (GameObject object : GameObjectUtils.getGameObjects(gameObject.actor)) {
            gameObjects.removeValue(object, true);
            destroyBodies(object);
        }
        if (removeActor)
            gameObject.actor.remove();
    }

    void destroyBodies(GameObject gameObject) {
        for (int i = 0; i < gameObject.components.size; i++) {
            Component component = gameObject.components.get(i);
            if (component instanceof BodyComponent) {
                BodyComponent bodyComponent = (BodyComponent) component;
                if (bodyComponent.body != null) {
                    world.destroyBody(bodyComponent.body);
                    bodyComponent.body = null;
                }
            }
        }
    }

    /**
     * Destroys every body and joint, forgets every game object and every runnable waiting for a
     * step, and removes every actor, action and listener of the world stage. Gravity is kept.
     */
    public void clear() {
        Array<Body> bodies = new Array<>();
        world.getBodies(bodies);
        for (Body body : bodies) {
            if (body.getUserData() instanceof BodyComponent)
                ((BodyComponent) body.getUserData()).body = null;
            world.destroyBody(body);
        }
        gameObjects.clear();
        afterStep.clear();
        worldStage.clear();
        accumulator = 0;
    }

    /**
     * Runs the runnable after the world's next step, when bodies may be changed and destroyed
     * again (not during a contact callback).
     */
    public void runAfterStep(Runnable runnable) {
        afterStep.add(runnable);
    }

    /**
     * While paused the world does not step and its stage does not act; it is still drawn.
     */
    public void setPause(boolean pause) {
        this.pause = pause;
    }

    @Override
    public void update(float delta) {
        if (!pause) {
            step(delta);
            worldStage.act(delta);
        }
        worldStage.getViewport().apply();
        worldStage.draw();
        WorldDebug.get().render(world, worldStage.getCamera());
    }

    /**
     * Steps the world in fixed steps of 1/60 s (at most 4 a frame), runs what waited for the step,
     * then updates the components of the game objects whose actor is on a stage.
     */
    void step(float delta) {
        accumulator = Math.min(accumulator + delta, 4 * STEP);
        while (accumulator >= STEP) {
            world.step(STEP, 8, 3);
            accumulator -= STEP;
        }
        while (afterStep.size > 0)
            afterStep.removeIndex(0).run();
        // An index loop, as an update may destroy game objects.
        for (int i = gameObjects.size - 1; i >= 0; i--) {
            if (i >= gameObjects.size)
                continue;
            GameObject gameObject = gameObjects.get(i);
            if (gameObject.actor.getStage() != null)
                gameObject.update(delta);
        }
    }

    @Override
    public void resize(int width, int height) {
        worldStage.getViewport().update(width, height);
    }
}
