/*
 * Distance joint whose settings are edited in unscaled units. getJointDef scales both anchors by
 * PPM and copies the remaining values unchanged. In the editor it draws a line between the two
 * anchor points.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;

import static extend.world.WorldConfig.PPM;

public class DistanceJoint2D extends Joint2D {
    public Vector2 anchorA = new Vector2();
    public Vector2 anchorB = new Vector2();
    public boolean collideConnected;
    public float length;
    public float dampingRatio;
    public float frequencyHz;
    @Override
    void drawJointOnEditor(ShapeRenderer shapeRenderer) {
        drawJoint(anchorA,anchorB,shapeRenderer);
    }

    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        DistanceJointDef def = new DistanceJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        // Scales a copy so the stored anchor stays in editor units; an anchor of (80,0) becomes
        // (1,0) in the def.
        def.localAnchorA.set(new Vector2(anchorA).scl(PPM));
        def.localAnchorB.set(new Vector2(anchorB).scl(PPM));
        def.collideConnected = collideConnected;
        // The length is passed through as stored, without the PPM scaling that the anchors get.
        def.length = length;
        def.dampingRatio = dampingRatio;
        def.frequencyHz = frequencyHz;
        return def;
    }
}
