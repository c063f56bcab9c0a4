/*
 * A zero-gravity physics toy. loadLevel clears the world controller, adds the "world" scene and
 * spawns one magnet and 100 boxes. The magnet can be dragged, and a double tap toggles isAbsorb.
 * Every box carries a component that, on each update, sets its velocity to 5 units per second
 * toward the magnet, or away from it while isAbsorb is false. The magnet and box templates are
 * kept as JSON strings so each spawn parses a fresh actor.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.object.component.Component;
import editor.sceneloader.Scene;

import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;

import game.core.scene2d.GActor;

public class Magnet extends LoadableUI {
    Group grView;
    String magnet, box;
    boolean isAbsorb;

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(GActor.get(findActor("icon_setting")).get());
        grView = findActor("grView");
        // Serialised once here so loadLevel can rebuild fresh copies with jsonToActor on every
        // load.
        magnet = ActorParser.actorToJson(clone.findActor("magnet"));
        box = ActorParser.actorToJson(clone.findActor("box"));
        overlay.remove();
        loadLevel();
    }

    private void loadLevel() {
        WorldController.get().clear();
        // Gravity is zeroed so the per-box velocity component is what moves the boxes.
        WorldController.get().world.setGravity(new Vector2(0, 0));
        UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));

        Actor a = ActorParser.jsonToActor(magnet);
        Scene.instantiate(a);
        UIUtils.addActorToWorld(a);
        BodyComponent magnetBody = GameObjectUtils.getGameObjectFromActor(a).getComponent(BodyComponent.class);
        isAbsorb = true;
        a.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                x = event.getStageX();
                y = event.getStageY();
                // The limits are half the world size minus half the magnet size. x / |x| keeps
                // only the sign, so an out-of-range x becomes plus or minus wUnit; x = 0 never
                // reaches the division. Stage coordinates are used directly as the body position.
                float wUnit = WorldConfig.WIDTH / 2 - a.getWidth() / 2;
                float hUnit = WorldConfig.HEIGHT / 2 - a.getHeight() / 2;
                if (Math.abs(x) > wUnit) {
                    x = x / Math.abs(x) * wUnit;
                }

                if (Math.abs(y) > hUnit) {
                    y = y / Math.abs(y) * hUnit;
                }
                magnetBody.body.setTransform(x, y, 0);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Velocity is reset when the drag ends, so the magnet comes to rest at its last
                // position.
                magnetBody.body.setLinearVelocity(0, 0);

            }
        });
        a.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                // Only the second tap of a sequence toggles attraction; a third tap, with count 3,
                // does nothing.
                if (count == 2)
                    isAbsorb = !isAbsorb;
            }
        });

        for (int i = 0; i < 100; i++) {
            Actor b = ActorParser.jsonToActor(box);
            Scene.instantiate(b);
            UIUtils.addActorToWorld(b);
            GameObject gameObjectFromActor = GameObjectUtils.getGameObjectFromActor(b);
            BodyComponent boxBody = gameObjectFromActor.getComponent(BodyComponent.class);
            // Start positions are random integers within [-3, 3] by [-6, 6], so several boxes can
            // begin at the same point.
            boxBody.body.setTransform(MathUtils.random(-3, 3), MathUtils.random(-6, 6), 0);

            gameObjectFromActor.addComponent(new Component() {
                Vector2 velocity = new Vector2();

                @Override
                public void update(float deltaTime) {
                    super.update(deltaTime);
                    // The direction is the magnet position minus the box position, normalised,
                    // scaled to 5 and negated when repelling. With the magnet at (0, 0) and a box
                    // at (3, 4), the box gets velocity (-3, -4); if both are at the same point,
                    // the zero vector stays zero.
                    velocity.set(magnetBody.body.getPosition().sub(boxBody.body.getPosition())).nor().scl(5).scl(isAbsorb ? 1 : -1);
                    boxBody.body.setLinearVelocity(velocity);
                }
            });
        }
    }
}
