package extend.world.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;

import extend.world.util.WorldCreator;

import static extend.world.WorldConfig.PPM;

/**
 * A circle fixture. radius and offset are in editor units (scaled by PPM); a radius of 0 takes
 * half the actor's width.
 */
public class CircleCollider2D extends Collider2D {
    public float radius;

    @Override
    public void setShape(Body body) {
        CircleShape shape = new CircleShape();
        // By now BodyComponent.start has scaled the actor to world units.
        shape.setRadius(radius > 0 ? radius * PPM : actor.getWidth() / 2);
        shape.setPosition(new Vector2(offset).scl(PPM));
        WorldCreator.newFixture(body, shape, material);
    }
}
