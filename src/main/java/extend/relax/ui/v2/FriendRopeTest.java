/*
 * Builds a Box2D demo in the shared WorldController world: a static ground strip, a static
 * obstacle, a 15-segment rope of small boxes chained by distance joints, and two heavier character
 * boxes tied to the rope's two ends. Category and mask bits decide which of these four groups
 * touch. Each frame an action on the root stage centres the camera between the characters and,
 * while the screen is touched, kicks whichever one is behind. A click listener on the world stage
 * lets a character be dragged by a mouse joint anchored to the ground body, so show must run test,
 * which creates ground, before addMouseJoint.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import extend.world.util.WorldController;
import extend.world.util.WorldDebug;

import game.core.init.GStage;
import game.core.scene2d.UI;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.QueryCallback;

import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;

public class FriendRopeTest extends UI
{
    Body character1;
    Body character2;
    Body ground;
    World world;

    int CATEGORY_GROUND=1;
    int CATEGORY_ROPE=2;
    int CATEGORY_PLAYER=4;
    int CATEGORY_OBSTACLE=8;

    //地面仅会和人物接触
    int MASK_GROUND=CATEGORY_PLAYER;

    //绳子仅会和障碍物接触
    int MASK_ROPE=CATEGORY_OBSTACLE; //没有地面
    /**
     * Box2D lets two fixtures collide only when each mask holds the other's category. Player 4 and
     * ground both match, since the ground mask is 4 and the player mask is 1|8=9. Rope 2 and
     * ground fail on the rope mask 8, so the rope hangs through the floor, and rope segments never
     * hit each other or the characters.
     */
    int MASK_PLAYER=CATEGORY_GROUND|CATEGORY_OBSTACLE;
    int MASK_OBSTACLE=CATEGORY_ROPE|CATEGORY_PLAYER;
    private void createGround()
    {
        // Static body, since no type is set; the box spans x from -50 to 50 at y=-5.
        BodyDef def=new BodyDef();
        def.position.set(new Vector2(0,-5));
        ground=world.createBody(def);

        PolygonShape shape=new PolygonShape();
        shape.setAsBox(50,0.5f);

        FixtureDef f=new FixtureDef();
        f.filter.categoryBits=(short)CATEGORY_GROUND;
        f.filter.maskBits=(short)MASK_GROUND;
        f.shape=shape;
        ground.createFixture(f);
        shape.dispose();
    }

    Vector2 target = new Vector2();
    MouseJoint mouseJoint = null;
    Body hitBody = null;
    void addMouseJoint()
    {
        World physicsWorld = WorldController.get().world;
        final Vector2 point = new Vector2();
        // Stops the query at the first fixture that really contains the point, because an AABB
        // overlap alone is not enough.
        QueryCallback callback=fixture -> {
            if (fixture.testPoint(point.x, point.y)) {
                hitBody = fixture.getBody();
                return false;
            }
            return true;
        };
        WorldController.get().worldStage.addListener(new ClickListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // Returning false means scene2d sends no drag or up events for this touch.
                if (!isTouchable())
                    return false;
                point.set(x, y);

                hitBody = null;
                // Searches a 0.2 by 0.2 box around the touch, using the stage coordinates directly
                // as world units.
                physicsWorld.QueryAABB(callback,
                        point.x - 0.1f, point.y - 0.1f, point.x + 0.1f, point.y + 0.1f);
                // Only bodies with user data can be grabbed, and here those are the two
                // characters. Ground is excluded because it anchors the joint.
                if (hitBody != null &&hitBody!=ground&&hitBody.getUserData()!= null)
                {
                    MouseJointDef def = new MouseJointDef();
                    def.bodyA=ground;
                    def.bodyB = hitBody;
                    def.collideConnected = true;
                    def.target.set(point.x, point.y);
                    // A character box is 0.6 by 0.6 at density 10, so its mass is 3.6 and maxForce
                    // is 360.
                    def.maxForce = 100.0f * hitBody.getMass();
                    def.dampingRatio = 1.0f;
                    mouseJoint = (MouseJoint)physicsWorld.createJoint(def);
                    hitBody.setAwake(true);
                }
                return true;
            }
            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                if (mouseJoint != null) {
                    point.set(x, y);
                    mouseJoint.setTarget(target.set(point.x, point.y));
                }
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Destroying the joint lets the body fall freely, and the next touch can create a
                // new one.
                if (mouseJoint != null) {
                    physicsWorld.destroyJoint(mouseJoint);
                    mouseJoint = null;
                }
            }
        });
    }

    private void move()
    {
        Body body=getBehindCharacter();
        // Applies an impulse of (8,24) at the centre, giving a forward and upward hop with no
        // spin.
        body.applyLinearImpulse(new Vector2(1,3).scl(8),body.getWorldCenter(),true);
    }
    /**
     * Joins the new box's centre to previouseBody's centre at a fixed distance; the spawn at the
     * origin is overwritten later by setTransform.
     */
    Body createCharacter(Body previouseBody,float length)
    {
        BodyDef def=new BodyDef();
        def.type= BodyDef.BodyType.DynamicBody;
        def.position.set(new Vector2(0,0));
        Body body=world.createBody(def);

        PolygonShape shape=new PolygonShape();
        shape.setAsBox(0.3f,0.3f);

        FixtureDef f=new FixtureDef();
        f.filter.categoryBits=(short)CATEGORY_PLAYER;
        f.filter.maskBits=(short)MASK_PLAYER;
        f.shape=shape;
        f.density=10.0f;
        f.friction=1.0f;
        body.createFixture(f);
        shape.dispose();

        DistanceJointDef df=new DistanceJointDef();
        df.bodyA=previouseBody;
        df.bodyB=body;
        df.localAnchorA.set(0,0);
        df.localAnchorB.set(0,0);
        df.length=length;
        df.collideConnected=true;
        world.createJoint(df);

        // This is the tag the mouse-joint listener checks before it allows dragging.
        body.setUserData("Character");
        return body;
    }

    void createObstacle()
    {
        BodyDef def=new BodyDef();
        def.position.set(new Vector2(5,-3));
        Body obstacle=world.createBody(def);

        PolygonShape shape=new PolygonShape();
        shape.setAsBox(1,2);

        FixtureDef f=new FixtureDef();
        f.filter.categoryBits=(short)CATEGORY_OBSTACLE;
        f.filter.maskBits=(short)MASK_OBSTACLE;
        f.shape=shape;
        obstacle.createFixture(f);
        shape.dispose();
    }
    //获取当前落后的人物
    Body getBehindCharacter()
    {
        // On a tie in x, character1 is returned.
        return character1.getPosition().x>character2.getPosition().x?character2:character1;
    }

    void test()
    {
        world=WorldController.get().world;
        createGround();
        createObstacle();


        Array<Body> list=new Array<Body>();
        int bodyCount=15;
        for(int i=0;i<bodyCount;i++)
        {
            BodyDef def=new BodyDef();
            def.type= BodyDef.BodyType.DynamicBody;
            // Segment i starts at y=-0.2i, and each box is 0.4 tall.
            def.position.set(new Vector2(0,-i*0.2f));
            Body body=world.createBody(def);

            PolygonShape shape=new PolygonShape();
            shape.setAsBox(0.1f,0.2f);

            FixtureDef f=new FixtureDef();
            f.filter.categoryBits=(short)CATEGORY_ROPE;
            f.filter.maskBits=(short)MASK_ROPE;
            f.shape=shape;
            f.density=1.0f;
            body.createFixture(f);
            shape.dispose();

            list.add(body);
            if(list.size>1)
            {
                DistanceJointDef df=new DistanceJointDef();
                df.bodyA=list.get(list.size-2);
                df.bodyB=body;
                // At spawn these anchors coincide (for i=1, both at y=-0.1), so the 0.2 length
                // spreads the chain out.
                df.localAnchorA.set(0,-0.1f);
                df.localAnchorB.set(0,0.1f);
                df.length=0.2f;
                df.collideConnected=true;
                world.createJoint(df);
            }
        }

        // The first segment and the last one, from peek, each get a character.
        character1=createCharacter(list.first(),0.2f);
        character2=createCharacter(list.peek(),0.2f);
        // The characters move after the joints exist, so the fixed 0.2 joints pull them back
        // toward the rope's ends.
        character1.setTransform(-4,-4,0);
        character2.setTransform(-2,-4,0);
        Camera camera= WorldController.get().worldStage.getCamera();
        GStage.get().getStage().getRoot().addAction(new Action(){
            @Override
            public boolean act(float dt) {
                camera.position.x=(character1.getPosition().x+character2.getPosition().x)/2f;
                // Any touch, including a mouse-joint drag, also applies the hop on every frame it
                // lasts.
                if(Gdx.input.isTouched())
                    move();
                // Returning false keeps the action attached so it runs every frame.
                return false;
            }
        });
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    public void show() {
        super.show();
        // Removes existing UI actors before the physics scene is built.
        getStage().getRoot().clearChildren();
        WorldDebug.get().active(true);
        test();
        addMouseJoint();
    }
}
