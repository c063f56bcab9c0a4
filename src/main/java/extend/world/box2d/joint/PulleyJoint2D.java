/*
 * Pulley joint whose four anchors are scaled by PPM; lengths and ratio are copied unchanged. By
 * default the ground anchors sit one unit above the local anchors.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.PulleyJointDef;

import static extend.world.WorldConfig.PPM;

public class PulleyJoint2D extends Joint2D {

    /**
     * Stored in editor units, so (-1,1) becomes (-0.0125,0.0125) after scaling by 1/80.
     */
    public Vector2 groundAnchorA = new Vector2(-1, 1);
    public Vector2 groundAnchorB = new Vector2(1, 1);
    public Vector2 localAnchorA = new Vector2(-1, 0);
    public Vector2 localAnchorB = new Vector2(1, 0);
    public float lengthA = 0;
    public float lengthB = 0;
    /**
     * A ratio of 1 makes both sides of the rope move by the same amount.
     */
    public float ratio = 1;

    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        PulleyJointDef def = new PulleyJointDef();
        def.bodyA  = bA;
        def.bodyB = bB;
        def.groundAnchorA.set(new Vector2(groundAnchorA).scl(PPM));
        def.groundAnchorB.set(new Vector2(groundAnchorB).scl(PPM));
        def.localAnchorA.set(new Vector2(localAnchorA).scl(PPM));
        def.localAnchorB.set(new Vector2(localAnchorB).scl(PPM));
        // Both lengths are passed without scaling and default to zero.
        def.lengthA = lengthA;
        def.lengthB = lengthB;
        def.ratio = ratio;
        return def;
    }
}
