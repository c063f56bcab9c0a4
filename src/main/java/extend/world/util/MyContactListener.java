package extend.world.util;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

/**
 * The contact callbacks of one body (BodyComponent.contactListener). WorldController calls them
 * with the other body of the contact, during the world step: destroy bodies later, not here.
 */
public class MyContactListener {
    public void beginContact(Body other, Contact contact) {
    }

    public void endContact(Body other, Contact contact) {
    }
}
