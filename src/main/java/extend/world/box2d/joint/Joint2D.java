/*
 * Base for joint components. On start it takes the Box2D bodies of the two referenced
 * BodyComponents, asks the subclass for a JointDef and creates the joint in WorldController's
 * world, keeping it in joint. Both referenced body components must have started first, or their
 * body is still null. In the editor, onEditorDraw pauses the batch, lets the subclass draw green
 * lines in drawJointOnEditor, then restores the color and resumes the batch.
 */
package extend.world.box2d.joint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;

import editor.actor.ReferenceObject;
import editor.object.GameObject;
import editor.object.component.Component;
import editor.util.GUI;

import extend.world.box2d.BodyComponent;
import extend.world.util.WorldController;

import game.core.init.GStage;

public abstract class Joint2D extends Component
{
    public ReferenceObject<BodyComponent> bodyA = new ReferenceObject<>();
    public ReferenceObject<BodyComponent> bodyB = new ReferenceObject<>();
    /** The joint made on start. */
    public transient Joint joint;

    public Joint createJoint(JointDef def){
        return WorldController.get().world.createJoint(def);
    }

    protected JointDef getJointDef(Body bodyA , Body bodyB)
    {
        // Returns a bare JointDef; each concrete joint overrides this with its own def.
        return new JointDef();
    }
    void drawJoint(Vector2 anchorA,Vector2 anchorB,ShapeRenderer shapeRenderer)
    {
        // Each of the guards in this method returns without drawing when a reference, its game
        // object or its body component is missing.
        if(bodyA == null || bodyB == null) return;

        GameObject go1 = bodyA.getGameObject();
        GameObject go2 = bodyB.getGameObject();
        if(go1 == null || go2 == null) return;

        BodyComponent bcc1 = go1.getComponent(BodyComponent.class);
        BodyComponent bcc2 = go2.getComponent(BodyComponent.class);
        if(bcc1 == null || bcc2 == null) return;

        // Starts from the actor's stage position, then adds the body offset and the anchor, all in
        // unscaled editor units.
        Vector2 v1 = GUI.actorStagePos(bcc1.actor).add(bcc1.offset).add(anchorA);
        Vector2 v2 = GUI.actorStagePos(bcc2.actor).add(bcc2.offset).add(anchorB);
        shapeRenderer.line(v1.x,v1.y,v2.x,v2.y);
    }
    void drawJointOnEditor(ShapeRenderer shapeRenderer){

    }
    @Override
    public void onEditorDraw(Batch batch)
    {
        super.onEditorDraw(batch);
        GStage.get();
        ShapeRenderer shapeRenderer = GStage.shapeRenderer;
        // Copied so the saved color is not overwritten by the setColor call below.
        Color prevColor = new Color(shapeRenderer.getColor());

        shapeRenderer.setColor(Color.GREEN);
        // The batch and the shape renderer cannot draw at the same time, so the batch ends here
        // and begins again after the lines are drawn.
        batch.end();
        shapeRenderer.setAutoShapeType(true);
        shapeRenderer.begin();
        shapeRenderer.set(ShapeRenderer.ShapeType.Line);
        // Uses the batch's matrices so the lines land in the same coordinates as the sprites.
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());

        drawJointOnEditor(shapeRenderer);


        shapeRenderer.end();

        shapeRenderer.setColor(prevColor);
        batch.begin();
    }

    @Override
    public void start() {
        // Reads each referenced component's body, which exists only after that BodyComponent's
        // start.
        joint = createJoint(getJointDef(bodyA.object.body,bodyB.object.body));
    }
}
