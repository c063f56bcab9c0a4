package extend.world.box2d.joint;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.GearJointDef;

/**
 * Has no anchors, so nothing is drawn for it in the editor.
 */
public class GearJoint2D extends Joint2D {
    public boolean collideConnected;
    public float ratio;
    /**
     * Passes only the bodies, collideConnected and ratio; ratio is copied unchanged.
     */
    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        GearJointDef def = new GearJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        def.collideConnected = collideConnected;
        def.ratio = ratio;
        return def;
    }
}
