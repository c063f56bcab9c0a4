/*
 * Fans one body's contact callbacks out to several MyContactListeners, so a single contact
 * listener slot can serve many handlers.
 */
package extend.world.util;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.utils.Array;

/**
 * Passes each contact on to every listener in listeners, in order.
 */
public class ArrayContactListener extends MyContactListener {
    public Array<MyContactListener> listeners = new Array<>();

    @Override
    public void beginContact(Body other, Contact contact) {
        // The size is reread on each pass, so a listener added during a callback still runs this
        // time.
        for (int i = 0; i < listeners.size; i++)
            listeners.get(i).beginContact(other, contact);
    }

    @Override
    public void endContact(Body other, Contact contact) {
        for (int i = 0; i < listeners.size; i++)
            listeners.get(i).endContact(other, contact);
    }
}
