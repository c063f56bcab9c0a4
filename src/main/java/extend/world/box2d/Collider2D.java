/*
 * Base for components that give a body its shape. BodyComponent.start calls setShapeAndRotation,
 * which adds the subclass's shape and then turns the body to match the actor's rotation.
 */
package extend.world.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import editor.object.component.Component;

public abstract class Collider2D extends Component
{
    public PhysicMaterial material;
    public Vector2 offset = new Vector2();

    public void setBodyRotation(Body body)
    {
        // Converts the actor's rotation from degrees to radians and keeps the body's current
        // position.
        body.setTransform(body.getPosition().x, body.getPosition().y, MathUtils.degRad* actor.getRotation());
    }

    public abstract void setShape(Body body);
    public void setShapeAndRotation(Body body){
        setShape(body);
        setBodyRotation(body);
    }
}
