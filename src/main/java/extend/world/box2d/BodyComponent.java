/*
 * Ties a Box2D body to a game object's actor. start() creates the body and applies this
 * component's settings to it. It then lets each Collider2D on the same object add its shape and
 * set the body's angle, and tags the body and every fixture with this component. After that, each
 * update copies the body's position and angle onto the actor. The transform setters resync the
 * actor immediately, while velocity, impulse and gravity setters leave that to the next update.
 * body is null until start(), so every accessor depends on start having run.
 */
package extend.world.box2d;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GActor;
import editor.object.component.Component;

import extend.world.util.MyContactListener;
import extend.world.util.WorldCreator;

import game.core.util.Util;

import static extend.world.WorldConfig.PPM;

public class BodyComponent extends Component
{
    /**
     * Not transient, so the actor is scaled to world units only once even if start runs again.
     */
    private boolean started = false;
    public transient Body body = null;
    public transient MyContactListener contactListener;

    public BodyDef.BodyType bodyType;
    public float gravityScale = 1;
    public boolean fixedRotation = false;
    public boolean bullet = false;
    /**
     * Subtracted from the body position when placing the actor; see updateGameObject.
     */
    public Vector2 offset = new Vector2();

    public BodyComponent(){
        bodyType = BodyDef.BodyType.StaticBody;
    }
    public Vector2 getPos(){
        return body.getPosition();
    }
    public float getX(){
        return body.getPosition().x;
    }
    public float getY(){
        return body.getPosition().y;
    }
    public float getAngleDeg(){
        // The body angle is in radians, and this converts it for callers that work in degrees.
        return body.getAngle() * MathUtils.radDeg;
    }
    public float getAngleRad(){
        return body.getAngle();
    }
    public Vector2 velocity(){
        return body.getLinearVelocity();
    }
    public BodyComponent velocity(float x,float y){
        body.setLinearVelocity(x,y);
        return this;
    }
    public BodyComponent velocity(Vector2 vel){
        return velocity(vel.x, vel.y);
    }

    public BodyComponent rotateDeg(float deg){
        return rotateRad(deg * MathUtils.degRad);
    }
    public BodyComponent rotateRad(float rad){
        // Keeps the current position and replaces only the angle.
        Vector2 pos = body.getPosition();
        body.setTransform(pos.x,pos.y,rad);
        // Resyncs the actor now instead of waiting for the next update.
        updateGameObject();
        return this;
    }
    public BodyComponent posX(float x){
        body.setTransform(x,body.getPosition().y,body.getAngle());
        updateGameObject();
        return this;
    }
    public BodyComponent posY(float y){
        body.setTransform(body.getPosition().x,y,body.getAngle());
        updateGameObject();
        return this;
    }
    public BodyComponent pos(Vector2 vec){
        return pos(vec.x, vec.y);
    }
    public BodyComponent pos(float x,float y){
        body.setTransform(x,y, body.getAngle());
        updateGameObject();
        return this;
    }
    public BodyComponent setTranform(float x,float y,float angle){
        body.setTransform(x,y,angle);
        updateGameObject();
        return this;
    }
    /* -- set movement -- */

    public BodyComponent angularVelocity(float omega){
        body.setAngularVelocity(omega);
        return this;
    }
    public BodyComponent gravityScl(float scl){
        body.setGravityScale(scl);
        return this;
    }
    public BodyComponent impulse(Vector2 direction,Vector2 location){
        body.applyLinearImpulse(direction,location,true);
        return this;
    }

    public BodyComponent impulseCenter(Vector2 direction){
        body.applyLinearImpulse(direction, body.getWorldCenter(), true);
        return this;
    }
    public BodyComponent resetVelocity(){
         body.setLinearVelocity(0,0);
         body.setAngularVelocity(0);
         return this;
    }

    @Override
    public void start() {
        super.start();
        //create
        body = WorldCreator.newBody(WorldCreator.newBodyDef(this));
        // A new body is made on every start, so these three settings are copied onto it each time.
        body.setGravityScale(gravityScale);
        body.setFixedRotation(fixedRotation);
        body.setBullet(bullet);
        body.setUserData(this);

        if(!started)
        {
            // Shrinks the actor by PPM, so a 160-pixel-wide actor becomes 2 units wide. The origin
            // is centred again after resizing because the centre moves when the size changes.
            GActor.get(actor).origin(Align.center).sclSize(PPM).origin(Align.center);
            started = true;
        }
        //shape&rotation
        Util.foreach(gameObject.components,comp->{
            // isAssignableFrom also matches subclasses, so every concrete collider is included.
            if(Collider2D.class.isAssignableFrom(comp.getClass()))
            {
                ((Collider2D) comp).setShapeAndRotation(body);
            }
        });
        //userData
        for (Fixture fixture:
             body.getFixtureList()) {
            // Each fixture that the colliders added carries this component as user data, as the
            // body does.
            fixture.setUserData(this);
        }
        // Places the actor at the new body's pose before the first update.
        updateGameObject();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        updateGameObject();
    }

    void updateGameObject(){
        // Align.center makes the body position the actor's centre minus offset. For example, a
        // body at (2,3) with offset (0.5,0) puts the actor's centre at (1.5,3).
        actor.setPosition(body.getPosition().x-offset.x,body.getPosition().y-offset.y, Align.center);
        actor.setRotation(body.getAngle() * MathUtils.radDeg);
    }
}
