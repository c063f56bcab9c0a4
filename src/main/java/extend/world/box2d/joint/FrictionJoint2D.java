/*
 * Friction joint between two bodies. getJointDef scales both anchors by PPM and copies the maximum
 * force, maximum torque and collideConnected unchanged. In the editor it draws a line between the
 * two anchor points.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;

import static extend.world.WorldConfig.PPM;

public class FrictionJoint2D extends Joint2D {
    public Vector2 anchorA = new Vector2();
    public Vector2 anchorB = new Vector2();
    public float maxForce;
    public float maxTorque;
    public boolean collideConnected;
    @Override
    void drawJointOnEditor(ShapeRenderer shapeRenderer) {
        drawJoint(anchorA,anchorB,shapeRenderer);
    }

    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        FrictionJointDef def = new FrictionJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        // Works on a copy, so the stored anchors remain in editor units across repeated starts.
        def.localAnchorA.set(new Vector2(anchorA).scl(PPM));
        def.localAnchorB.set(new Vector2(anchorB).scl(PPM));
        def.collideConnected = collideConnected;
        def.maxForce = maxForce;
        def.maxTorque = maxTorque;
        return def;
    }
}
