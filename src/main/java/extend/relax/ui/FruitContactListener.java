/*
 * Watches one fruit's collisions. A touch with a fruit in grFruit that has the same actor name,
 * which is the fruit id, queues a merge. The fruit's first contact of any kind queues watchFruit.
 * Both are posted with Gdx.app.postRunnable because Box2D does not allow bodies to be created or
 * destroyed inside contact callbacks.
 */
package extend.relax.ui;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

import editor.object.GameObject;

import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldCreator;

import com.badlogic.gdx.Gdx;

class FruitContactListener extends MyContactListener {
    boolean firstContact = true;
    final FruitMerge merge;
    final GameObject gameObject;
    final BodyComponent component;

    FruitContactListener(FruitMerge merge, GameObject gameObject, BodyComponent component) {
        this.merge = merge;
        this.gameObject = gameObject;
        this.component = component;
    }

    private void watchFruit(BodyComponent fruit) {
        if (merge.currentFruit == null)
            merge.newDropFruit();
        fruit.actor.addAction(new OverflowAction(this, fruit));
    }

    @Override
    public void beginContact(Body other, Contact contact) {
        super.beginContact(other, contact);
        BodyComponent target = WorldCreator.getObj(other);
        // Both fruits of an equal pair receive this callback, so collect can be posted twice for
        // one pair. collect runs stage and active-body checks before it merges.
        if (target.actor.getParent() == merge.grFruit && target.actor.getName().equals(gameObject.actor.getName()) )
            Gdx.app.postRunnable(() -> merge.collect(component, target));
        if (firstContact) {
            firstContact = false;
            Gdx.app.postRunnable(()-> watchFruit(component));
        }
    }
}
