/*
 * Motor joint whose settings are copied unchanged into a MotorJointDef. It has no anchors and does
 * not override drawJointOnEditor, so the editor draws nothing for it.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.MotorJointDef;

public class MotorJoint2D extends Joint2D {

    public float angularOffset;
    public boolean collideConnected;
    public float maxForce;
    public float correctionFactor;
    public float maxTorque;
    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        MotorJointDef def = new MotorJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        // Box2D reads angularOffset in radians, and the value is passed through without
        // conversion.
        def.angularOffset = angularOffset;
        def.collideConnected = collideConnected;
        def.maxForce = maxForce;
        def.correctionFactor = correctionFactor;
        def.maxTorque = maxTorque;
        return def;
    }
}
