package editor.object;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

public class GameObjectUtils {
    /**
     * The actor's game object, or null when the actor has no components.
     */
    public static GameObject getGameObjectFromActor(Actor actor) {
        Object object = actor.getUserObject();
        return object instanceof GameObject ? (GameObject) object : null;
    }

    /**
     * The game objects of the actor and of all its children, parents first.
     */
    public static Array<GameObject> getGameObjects(Actor actor) {
        Array<GameObject> objects = new Array<>();
        addGameObjects(actor, objects);
        return objects;
    }

    static void addGameObjects(Actor actor, Array<GameObject> objects) {
        GameObject gameObject = getGameObjectFromActor(actor);
        if (gameObject != null)
            objects.add(gameObject);
        if (actor instanceof Group) {
            Array<Actor> children = ((Group) actor).getChildren();
            for (int i = 0; i < children.size; i++)
                addGameObjects(children.get(i), objects);
        }
    }
}
