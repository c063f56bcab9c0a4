/*
 * A physics sandbox screen where the player drags bodies. loadView converts the "world" actor to
 * JSON, and loadLevel sets downward gravity and adds that scene to the shared Box2D world. A touch
 * on the world stage looks for the fixture under the finger and joins its body to the "bound" body
 * with a mouse joint. The joint target follows the drag, and the joint is destroyed on release.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;

import game.core.scene2d.GActor;

import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;

import com.badlogic.gdx.physics.box2d.QueryCallback;

public class Block extends LoadableUI {
    /**
     * JSON form of the "world" actor, set in loadView before loadLevel reads it.
     */
    String world;

    private void loadLevel() {
        WorldController.get().world.setGravity(new Vector2(0, -10));
        addMouseJoint(UIUtils.addSceneToWorld(world));
    }

    /**
     * Reused on every drag event so no Vector2 is created per move; mouseJoint is non-null only
     * while a body is held, and hitBody is written by the query callback.
     */
    Vector2 target = new Vector2();
    MouseJoint mouseJoint = null;
    Body hitBody = null;

    void addMouseJoint(Scene scene) {
        World physicsWorld = WorldController.get().world;

        // Shared by the query callback and the listener; each touch writes its coordinates here
        // before querying.
        Vector2 point = new Vector2();

        // Stops the query at the first fixture containing the touch point
        QueryCallback queryCallback = (fixture-> {
            if (fixture.testPoint(point.x, point.y)) {
                hitBody = fixture.getBody();
                return false;
            }
            return true;
        });

        // The body of the "bound" actor is bodyA of every joint and is excluded from grabbing.
        Body boundBody = GameObjectUtils.getGameObjectFromActor(scene.root.findActor("bound"))
                .getComponent(BodyComponent.class).body;

        // Stage touch coordinates are used unchanged as Box2D coordinates for the query and joint
        // target.
        WorldController.get().worldStage.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false means this touch sends no drag or release events to this
                // listener. A second finger is refused while a body is held, so the held joint is
                // the one the first finger's release destroys.
                if(!isTouchable() || mouseJoint != null) return false;
                point.set(x, y);
                hitBody = null;
                // Queries a 0.2 by 0.2 box around the touch; the callback then keeps only a
                // fixture that truly contains the point, so touching only a fixture's bounding box
                // grabs nothing.
                physicsWorld.QueryAABB(queryCallback, point.x - 0.1f, point.y - 0.1f, point.x + 0.1f, point.y + 0.1f);
                if (hitBody != null && hitBody != boundBody) {
                    MouseJointDef def = new MouseJointDef();
                    def.bodyA = boundBody;
                    def.bodyB = hitBody;
                    def.collideConnected = true;
                    def.target.set(point.x, point.y);
                    // Scaling by mass caps the pull at the same acceleration for every body, 100
                    // units per second squared; a 2 kg body gets maxForce 200.
                    def.maxForce = 100.0f * hitBody.getMass();
                    def.dampingRatio = 1.0f;
                    mouseJoint = (MouseJoint) physicsWorld.createJoint(def);
                    // Wakes the body so a sleeping one reacts to the joint at once.
                    hitBody.setAwake(true);
                }
                // Returns true even on a miss, so this touch's drag and release still reach the
                // listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (mouseJoint != null) {
                    point.set(x, y);
                    // The joint receives the reused target vector, which is copied from point.
                    mouseJoint.setTarget(target.set(point.x, point.y));
                }
            };

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (mouseJoint != null) {
                    physicsWorld.destroyJoint(mouseJoint);
                    // Clearing the field lets the next touchDown grab again.
                    mouseJoint = null;
                }
            }
        });
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(GActor.get(findActor("icon_setting")).get());
        overlay.remove();
        // Must run before loadLevel, which hands this JSON to UIUtils.addSceneToWorld.
        world = ActorParser.actorToJson(clone.findActor("world"));

        loadLevel();
    }
}
