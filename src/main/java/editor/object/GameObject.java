package editor.object;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import editor.object.component.Component;

/**
 * The components of one actor. The actor holds its game object as its user object, so
 * GameObjectUtils.getGameObjectFromActor finds it.
 */
public class GameObject {
    public final Actor actor;
    public final Array<Component> components = new Array<>();

    public GameObject(Actor actor) {
        this.actor = actor;
        actor.setUserObject(this);
    }

    /**
     * The first component that is an instance of type, or null.
     */
    public <T extends Component> T getComponent(Class<T> type) {
        for (int i = 0; i < components.size; i++) {
            if (type.isInstance(components.get(i)))
                return type.cast(components.get(i));
        }
        return null;
    }

    public void addComponent(Component component) {
        components.add(component);
        component.set(this);
    }

    public void update(float delta) {
        // An index loop, as an update may add a component.
        for (int i = 0; i < components.size; i++) {
            Component component = components.get(i);
            if (component.isActive())
                component.update(delta);
        }
    }
}
