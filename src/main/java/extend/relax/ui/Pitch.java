/*
 * A pitch level where the player drags a physics ball below a rope line and releases it to throw
 * it, and hitting the body named "center" wins. loadView builds the menu buttons and a skin
 * scroller, snapshots the level layout as JSON and calls loadLevel. Each loadLevel call clears the
 * shared WorldController world and rebuilds the scene from that snapshot plus the rope layout for
 * the current level. It then attaches the ball's contact and touch listeners. A win disables input
 * and shows a popup whose buttons call nextLevel or loadLevel again.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import com.badlogic.gdx.physics.box2d.QueryCallback;

import ads.AdManager;

public class Pitch extends LoadableUI{

    Actor ball;
    /**
     * JSON snapshot of the clone's grView, taken once in loadView. Each loadLevel rebuilds the
     * base scene from it, so every attempt starts from the same layout.
     */
    String grViewJson;

    /**
     * Stage Y limit for dragging, set in loadLevel to the rope actor's Y plus 1.5. A touch must
     * start at or below it, and drag moves only apply strictly below it.
     */
    float yDrag;
    @Override
    public void loadView() {
        super.loadView();

        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"),this);
        UIUtils.btFavorite(findActor("btn_heart"),this);
        overlay.remove();

        // Serialized before any level is loaded, so later loads rebuild from the untouched clone
        // rather than from a played scene.
        grViewJson = ActorParser.actorToJson(clone.findActor("grView"));

        Group grSkin = GActor.group().get();

        // Five skin entries, pitch_0 to pitch_4, each in its own group. The scroll's selected id
        // goes to setSkin, so id 3 means the image pitch_3.
        for (int i =0;i<=4;i++){
            Group grItem = GActor.group().parent(grSkin).get();
            GActor.img("pitch_"+i).parent(grItem).get();
        }

        UIUtils.setScroll(this, grSkin, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id);
            }

            @Override
            public void onSetCloneItem(Group group) {

            }
        });
        level=0;
        loadLevel();
    }

    int skin = 0;
    /**
     * Keeps the id in skin so loadLevel can reapply it to each new ball, and swaps the drawable of
     * the current ball.
     */
    private void setSkin(int id) {
        skin = id;
        GActor.get(ball).drawable("pitch_"+skin);
    }


    int level =0;

    Vector2 target = new Vector2();
    MouseJoint mouseJoint = null;
    Body hitBody = null;

    void addMouseJoint(Scene scene) {
        World world = WorldController.get().world;
        Vector2 point =new Vector2();
        QueryCallback callback = fixture -> {
            if (fixture.testPoint(point.x, point.y)) {
                hitBody = fixture.getBody();
                return false;
            }
            return true;
        };

        Actor cage = scene.root.findActor("desk");
        Body body = GameObjectUtils.getGameObjectFromActor(cage).getComponent(BodyComponent.class).body;
    }


    /**
     * Destroys the held mouse joint and nulls the field, so a second call does nothing.
     */
    void destroyJoint()
    {
        if (mouseJoint != null) {
            WorldController.get().world.destroyJoint(mouseJoint);
            mouseJoint = null;
        }

    }

    /**
     * Rebuilds the level from scratch with downward gravity of 10. It is called from loadView,
     * nextLevel and the REPLAY button, and touch is re-enabled here after win disabled it.
     */
    void loadLevel(){
        trackLevelStart();
        setTouchable(Touchable.enabled);
        // Clearing first removes bodies from the previous attempt, so a replay does not add a
        // second set to the world.
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0,-10f));

        Scene scene = UIUtils.addSceneToWorld(grViewJson);
        ball = scene.root.findActor("ball");
        // The rope layout is the clone's child named by the level number, for example "0" or "1".
        String json = ActorParser.actorToJson(clone.findActor(""+level));

        Scene sceneRope = UIUtils.addSceneToWorld(json);
        // The ball is moved into the rope scene's root, and setZIndex(1) puts it second in that
        // root's draw order.
        sceneRope.root.addActor(ball);

        ball.setZIndex(1);
        // The ball is a new actor on each load, so the chosen skin has to be applied again.
        setSkin(skin);

        yDrag = scene.root.findActor("rope").getY()+1.5f;

        BodyComponent com = GameObjectUtils.getGameObjectFromActor(ball).getComponent(BodyComponent.class);

        com.contactListener = new MyContactListener(){

            private void winFromCenter(Body body) {
                body.setActive(false);
                destroyJoint();
                win();
            }


            @Override
            public void beginContact(Body bodyA, Contact contact) {
                super.beginContact(bodyA, contact);

                // The other body's user data is cast to BodyComponent, and only a contact with the
                // actor named "center" counts as a win.
                if (((BodyComponent)bodyA.getUserData()).actor.getName().equals("center")) {
                    // Deferred with postRunnable because Box2D locks the world during contact
                    // callbacks. Deactivating the body or destroying a joint has to wait until the
                    // step ends.
                    Gdx.app.postRunnable(() -> winFromCenter(bodyA));
                }
            }
        };

        // Leaves the drag listener below as the ball's only listener.
        ball.clearListeners();
        ball.addListener(new ClickListener(){
            // Holds the last accepted stage point while dragging, then is reused as the impulse
            // vector on release.
            Vector2 onTouch = new Vector2();

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // only touches below the rope line start a drag
                if (event.getStageY()<=yDrag) {
                    onTouch.set(event.getStageX(), event.getStageY());
                    return super.touchDown(event, x, y, pointer, button);
                }
                return false;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // Velocity is zeroed on every drag event, so gravity does not carry the ball away
                // between placements.
                com.body.setLinearVelocity(0,0);
                // Points at or above yDrag are ignored, so the ball cannot be pulled past the
                // rope. onTouch keeps the last point that was accepted.
                if (event.getStageY()<yDrag) {
                    com.body.setTransform(event.getStageX(), event.getStageY(), com.body.getAngle());
                    onTouch.set(event.getStageX(), event.getStageY());
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // The impulse is the release point minus the last accepted point, scaled by 30 and
                // capped at length 100. A 2-unit pull gives 60, while a 5-unit pull gives 150 and
                // is cut to 100 in the same direction.
                onTouch.set(event.getStageX() - onTouch.x, event.getStageY() - onTouch.y);
                onTouch.scl(30);

                float len = onTouch.len();
                float limit = 100;

                if (len > limit) onTouch.nor().scl(100);

                com.body.applyLinearImpulse(onTouch, com.body.getWorldCenter(), true);
            }
        });
    }



    /**
     * Wraps to 0 when level reaches 2, so play alternates between rope layouts "0" and "1".
     */
    void nextLevel(){
        level++;
        if (level==2) level=0;

        loadLevel();
    }



    /**
     * Touch is disabled so the ball cannot be thrown while the popup is open. END_GAME is posted,
     * and RateController counts it toward its rating prompt.
     */
    void win(){
        setTouchable(Touchable.disabled);
        GSound.playEffect("pitch_win");
        Popup.showPopupWithSetting().desc("COMPLETED").bt1("CONTINUE",() ->{
            nextLevel();
            AdManager.showInterstitial();
        }).bt2("REPLAY",()->{
            loadLevel();
            AdManager.showInterstitial();
        });
        EventBus.post(EventType.END_GAME);
    }
}
