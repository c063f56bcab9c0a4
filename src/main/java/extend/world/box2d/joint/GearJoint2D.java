package extend.world.box2d.joint;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.GearJointDef;

import editor.actor.ReferenceObject;

/**
 * Has no anchors, so nothing is drawn for it in the editor.
 */
public class GearJoint2D extends Joint2D {
    public boolean collideConnected;
    public float ratio;
    /** The revolute or prismatic joints it links, each the first joint on its actor; they start before it. */
    public ReferenceObject<Joint2D> joint1 = new ReferenceObject<>(), joint2 = new ReferenceObject<>();
    /**
     * Passes the bodies, the two linked joints, collideConnected and ratio; ratio is copied unchanged.
     */
    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        GearJointDef def = new GearJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        def.joint1 = joint1.object.joint;
        def.joint2 = joint2.object.joint;
        def.collideConnected = collideConnected;
        def.ratio = ratio;
        return def;
    }
}
