package editor.actor;

import editor.object.GameObject;
import editor.object.component.Component;

/**
 * A component of another game object in the same scene. The scene stores only the name of that
 * object's actor; ActorParser finds the actor and its component of type T after building the tree.
 */
public class ReferenceObject<T extends Component> {
    public String name;
    public transient T object;

    /**
     * The referenced component's game object, or null while it is not found.
     */
    public GameObject getGameObject() {
        return object == null ? null : object.gameObject;
    }
}
