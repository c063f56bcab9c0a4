package extend.world.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import extend.world.util.WorldCreator;

import static extend.world.WorldConfig.PPM;

/**
 * A box fixture. width, height and offset are in editor units (scaled by PPM); a width or height
 * of 0 takes the actor's.
 */
public class BoxCollider2D extends Collider2D {
    public float width;
    public float height;

    @Override
    public void setShape(Body body) {
        PolygonShape shape = new PolygonShape();
        // By now BodyComponent.start has scaled the actor to world units.
        float w = width > 0 ? width * PPM : actor.getWidth();
        float h = height > 0 ? height * PPM : actor.getHeight();
        shape.setAsBox(w / 2, h / 2, new Vector2(offset).scl(PPM), 0);
        WorldCreator.newFixture(body, shape, material);
    }
}
