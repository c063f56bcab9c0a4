/*
 * Revolute joint edited with anchors in editor units and angles in degrees. getJointDef scales the
 * anchors by PPM and converts the angle limits to radians, and the editor draws a line between the
 * anchors.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import static extend.world.WorldConfig.PPM;

public class RevoluteJoint2D extends Joint2D {
    public Vector2 anchorA = new Vector2();
    public Vector2 anchorB = new Vector2();
    public boolean collideConnected;
    /**
     * Kept in degrees and converted to radians only when the def is built.
     */
    public float lowerAngle, upperAngle;
    public boolean enableLimit, enableMotor;
    public float maxMotorTorque, motorSpeed;

    @Override
    void drawJointOnEditor(ShapeRenderer shapeRenderer) {
        drawJoint(anchorA,anchorB,shapeRenderer);
    }

    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        RevoluteJointDef def = new RevoluteJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        def.localAnchorA.set(new Vector2(anchorA).scl(PPM));
        def.localAnchorB.set(new Vector2(anchorB).scl(PPM));
        def.collideConnected = collideConnected;
        // For example, a lowerAngle of 90 becomes about 1.571 radians.
        def.lowerAngle = lowerAngle * MathUtils.degRad;
        def.upperAngle = upperAngle * MathUtils.degRad;
        def.enableLimit = enableLimit;
        def.enableMotor = enableMotor;
        def.maxMotorTorque = maxMotorTorque;
        // The motor speed and torque are passed without conversion.
        def.motorSpeed = motorSpeed;
        return def;
    }
}
