package editor.sceneloader;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.object.GameObject;
import editor.object.GameObjectUtils;
import editor.object.component.Component;

import extend.world.box2d.joint.Joint2D;

/**
 * Actors built from a scene item json, with their components started.
 */
public class Scene {
    public Group root;

    public Scene(String json) {
        root = (Group) ActorParser.jsonToActor(json);
        instantiate(root);
    }

    /**
     * Starts the components of the actor and of all its children, as parsing and cloning do not.
     * Joints start last, since they need the bodies of both their objects.
     */
    public static void instantiate(Actor actor) {
        Array<Component> joints = new Array<>();
        for (GameObject gameObject : GameObjectUtils.getGameObjects(actor)) {
            // An index loop, as a component's start may loop over the same array.
            for (int i = 0; i < gameObject.components.size; i++) {
                Component component = gameObject.components.get(i);
                if (component instanceof Joint2D)
                    joints.add(component);
                else
                    component.start();
            }
        }
        for (Component joint : joints)
            joint.start();
    }
}
