package extend.world.box2d.joint;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;

import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;

import static extend.world.WorldConfig.PPM;

/**
 * Has no anchors drawn in the editor, and the motor speed is the only motor setting that can be
 * edited.
 */
public class WheelJoint2D extends Joint2D {
    public Vector2 axis = new Vector2(), anchor = new Vector2();
    public float motorSpeed = 1;

    /**
     * The motor speed is set after creation. The cast holds only for definitions built by
     * getJointDef below.
     */
    @Override
    public Joint createJoint(JointDef def)
    {
        Joint joint =  super.createJoint(def);
        ( (WheelJoint) joint).setMotorSpeed(motorSpeed);
        return joint;
    }

    /**
     * The motor is on; frequency, damping and maximum motor torque are fixed here. The anchor is scaled by PPM; the
     * axis is a direction and is left unscaled.
     */
    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        WheelJointDef def = new WheelJointDef();
        def.frequencyHz = 1;
        def.dampingRatio = 0;
        def.enableMotor = true;
        def.maxMotorTorque = 1;
        def.initialize(bA, bB, new Vector2(anchor).scl(PPM), axis);
        return def;
    }
}
