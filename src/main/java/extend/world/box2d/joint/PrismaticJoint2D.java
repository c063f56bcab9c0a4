/*
 * Prismatic joint whose limit, motor and collideConnected settings are copied into a
 * PrismaticJointDef. Anchors and axis are left as PrismaticJointDef sets them, and nothing is
 * drawn for it in the editor.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;

public class PrismaticJoint2D extends Joint2D {

    public float lowerTranslation;
    public float upperTranslation;
    public float motorSpeed;
    public float maxMotorForce;
    public boolean collideConnected, enableLimit, enableMotor;

    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        PrismaticJointDef def = new PrismaticJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        def.collideConnected = collideConnected;
        // The translation limits are passed without PPM scaling.
        def.lowerTranslation = lowerTranslation;
        def.upperTranslation = upperTranslation;
        def.enableLimit =enableLimit;
        def.enableMotor = enableMotor;
        def.maxMotorForce = maxMotorForce;
        def.motorSpeed = motorSpeed;
        return def;
    }
}
