/*
 * Rope joint that caps the distance between two anchor points. Anchors are scaled by PPM and the
 * maximum length is copied unchanged, and the editor draws a line between the anchors.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;

import static extend.world.WorldConfig.PPM;

public class RopeJoint2D extends Joint2D {
    public Vector2 anchorA = new Vector2();
    public Vector2 anchorB = new Vector2();
    public float max_length;
    public boolean collideConnected;
    @Override
    void drawJointOnEditor(ShapeRenderer shapeRenderer) {
        drawJoint(anchorA,anchorB,shapeRenderer);
    }

    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        RopeJointDef def = new RopeJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        def.localAnchorA.set(new Vector2(anchorA).scl(PPM));
        def.localAnchorB.set(new Vector2(anchorB).scl(PPM));
        // max_length is passed without PPM scaling, unlike the anchors.
        def.maxLength = max_length;
        def.collideConnected = collideConnected;
        return def;
    }
}
