/*
 * Weld joint that holds two bodies together at the given anchors. Anchors are scaled by PPM and
 * frequency and damping are copied unchanged, and the editor draws a line between the anchors.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.JointDef;

import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

import static extend.world.WorldConfig.PPM;

public class WeldJoint2D extends Joint2D {
    public Vector2 anchorA = new Vector2();
    public Vector2 anchorB = new Vector2();
    public float dampingRatio, frequencyHz;

    @Override
    void drawJointOnEditor(ShapeRenderer shapeRenderer) {
        drawJoint(anchorA,anchorB,shapeRenderer);
    }

    @Override
    public JointDef getJointDef(Body bA, Body bB)
    {
        WeldJointDef def = new WeldJointDef();
        def.bodyA = bA;
        def.bodyB = bB;
        def.localAnchorA.set(new Vector2(anchorA).scl(PPM));
        def.localAnchorB.set(new Vector2(anchorB).scl(PPM));
        // collideConnected is not set here, so the def keeps its default value.
        def.dampingRatio = dampingRatio;
        def.frequencyHz = frequencyHz;
        return def;
    }
}
