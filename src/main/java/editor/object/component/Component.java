package editor.object.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import editor.object.GameObject;

/**
 * A piece of behaviour on a game object. A scene stores each component as its class name and its
 * fields; actor and gameObject are set when it is added to its object.
 */
public class Component {
    public transient Actor actor;
    public transient GameObject gameObject;
    /**
     * An inactive component is skipped by update.
     */
    transient boolean active = true;

    /**
     * Called when the component is added to its game object.
     */
    public void set(GameObject gameObject) {
        this.gameObject = gameObject;
        actor = gameObject.actor;
    }

    /**
     * Called by Scene.instantiate, after the whole tree is built.
     */
    public void start() {
    }

    /**
     * Called every world step while the object is in the world (WorldController.setWorldActors).
     */
    public void update(float delta) {
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public <T extends Component> T getComponent(Class<T> type) {
        return gameObject.getComponent(type);
    }

    public void addComponent(Component component) {
        gameObject.addComponent(component);
    }

    /**
     * The actor an editor shows to edit this component; none by default.
     */
    public Actor getEditorActor(Runnable onChange) {
        return null;
    }

    /**
     * Draws editor-only marks; nothing by default.
     */
    public void onEditorDraw(Batch batch) {
    }
}
