/*
 * Runs a flick-to-jump basketball game on a Box2D world built from the "world" actor. loadView
 * sets up the UI and the skin scroller, then calls addWorld and loadLevel. A drag on the ball
 * calls jump, which pushes the ball and adds per-frame watchers. One watcher reactivates the net
 * as the ball falls, and another ends the shot through nextLevel or lose according to success,
 * which the sensor contact listener sets. The score feeds speed and decides when randomNet starts
 * moving the net along a random waypoint path.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;
import util.MoveActionFactory;

public class Basketball extends LoadableUI {
    /**
     * BasketballShoot also loads its extra assets from this path.
     */
    public static String BASKETBALL_ASSET_PATH = "games/basketball/sound";
    Actor board;
    BodyComponent ball, net;
    /**
     * Cleared at every jump and set by a falling sensor contact, then read once when the shot
     * ends.
     */
    boolean success = false;
    /**
     * speed is passed to MoveActionFactory.moveTo for the net. It starts at INIT_SPEED and gains
     * DELTA_SPEED per point while it is below MAX_SPEED.
     */
    static final float INIT_SPEED = 1, MAX_SPEED = 10, DELTA_SPEED = .1f;
    /**
     * The net stays at its initial position until the score reaches this value.
     */
    static final int LEVEL_START_MOVE = 3;
    float speed;
    int score, skinId;
    Label lbScore;
    Vector2 initNetPos;

    Group path;

    Scene worldScene;

    /**
     * Discards any previous world scene and rebuilds it from a JSON copy of the "world" actor.
     * Ball, net and board must be looked up only after addSceneToWorld, because they belong to the
     * new scene.
     */
    private void addWorld() {
        if (worldScene != null) worldScene.root.remove();
        overlay.remove();

        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));
        ball = WorldCreator.getBodyComponent(worldScene.root.findActor("ball"));
        net = WorldCreator.getBodyComponent(worldScene.root.findActor("net"));
        // A copy, so later net moves do not change the stored start position.
        initNetPos = new Vector2(net.body.getPosition());
        board = worldScene.root.findActor("board");
        ball.contactListener = new MyContactListener() {
            @Override
            public void endContact(Body b, Contact contact) {
                super.endContact(b, contact);
                // A point counts only when contact ends while the ball is falling. success then
                // routes the landing to nextLevel instead of lose.
                if (contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor()) {
                    if (ball.body.getLinearVelocity().y < 0) {
                        setScore(score + 1);
                        GSound.playEffect("basketball_score_real");

                        if (speed < MAX_SPEED) speed += DELTA_SPEED;

                        success = true;
                    }
                }
            }
        };

        ball.actor.addListener(new ClickListener() {
            // The drag vector is the stage-space difference from press to release.
            Vector2 touchDownPos = new Vector2(), touchUpPos = new Vector2(), dragVector = new Vector2();
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchDownPos.set(event.getStageX(), event.getStageY());
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                touchUpPos.set(event.getStageX(), event.getStageY());
                dragVector.set(touchUpPos).sub(touchDownPos);
                jump(dragVector);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        board.addAction(new Action() {
            // The offset is measured once when the action is attached. Because act returns false,
            // the action runs every frame and keeps the board at that offset from the net's top.
            Vector2 boardOffset = GUI.actorPos(board).sub(GUI.actorPos(net.actor));
            @Override
            public boolean act(float v) {
                GActor.get(board).pos(net.body.getPosition().x, net.body.getPosition().y, Align.top).moveBy(boardOffset.x, boardOffset.y);
                return false;
            }
        });

        path = worldScene.root.findActor("path");
        path.setVisible(false);

    }

    /**
     * Score and speed are reset before nextLevel, because randomNet reads score.
     */
    private void loadLevel() {
        trackLevelStart();
        setScore(0);
        speed = INIT_SPEED;
        nextLevel();
    }

    void setScore(int score) {
        this.score = score;
        lbScore.setText(this.score +"");
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        lbScore = findActor("lbScore");
        Group list = GActor.group().get();
        // Builds five skin entries, indices 0 to 4.
        for (int i = 0; i <= 4; i++) {
            Group dummy = GActor.group().parent(list).get();
            GActor.img("bkb_ball_" + i).parent(dummy).sclSize(.4f).pos(0, 0).get();
        }
        new UIUtils.ScrollControl().setScroll(this, list, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int index) {
                setSkin(index);
            }
            @Override
            public void onSetCloneItem(Group dummy) {
            }
        }, UserData.get().unlockSet.basketballShoot);

        addWorld();

        loadLevel();
    }

    private void setSkin(int index) {
        skinId = index;
        GActor.get(ball.actor).drawable("bkb_ball_" + skinId);
    }

    private void jump(Vector2 dragVector) {
        // Drags shorter than 1 stage unit, such as taps, are ignored.
        if (dragVector.len() < 1) return;
        GSound.playEffect("sfx_bask_jump");
        success = false;
        ball.body.setGravityScale(8);
        // nor() gives the impulse a fixed magnitude of 150, so only the drag's direction matters,
        // not its length.
        ball.body.applyLinearImpulse(dragVector.nor().scl(150), ball.body.getWorldCenter(), true);
        // The spin direction follows the sign of the horizontal drag.
        ball.body.applyAngularImpulse((dragVector.x > 0 ? 1 : -1) * 10, true);
        ball.actor.addAction(Actions.scaleTo(.65f, .65f, .5f, Interpolation.fastSlow));

        // The net's body stays inactive until the ball starts falling. Then it is switched back
        // and the ball takes the net's z-index.
        net.body.setActive(false);
        ball.actor.addAction(new Action() {
            @Override
            public boolean act(float v) {
                if (ball.body.getLinearVelocity().y < 0) {
                    net.body.setActive(true);
                    ball.actor.setZIndex(net.actor.getZIndex());
                    return true;
                }
                return false;
            }
        });

        // This ends the shot once the ball is falling and below y 0. Returning true removes the
        // action so it fires once.
        ball.actor.addAction(new Action() {
            @Override
            public boolean act(float v) {
                if (ball.body.getLinearVelocity().y < 0 && ball.body.getPosition().y < 0) {
                    if (success) nextLevel();
                    else lose();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Unlike loadLevel, this keeps the score and speed and only resets the ball and net.
     */
    private void revive() {
        nextLevel();
    }

    private void lose() {
        EventBus.post(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        // REPLAY restarts from score 0. REVIVE hands showRewarded two callbacks: one re-shows this
        // popup and the other calls revive.
        Popup popup = Popup.showPopupWithSetting().desc("SCORE: " + score);
        popup.bt1("REPLAY", () -> {
            loadLevel();
            AdManager.showInterstitial();
        }).bt3("REVIVE", () -> AdManager.showRewarded(() -> popup.show(), () -> revive()));
    }

    void nextLevel() {
        // Clearing the ball's actions also removes any watchers left from the previous jump. The
        // ball is then parked at (0, -4) with gravity scale 0 so it floats until the next jump.
        GActor.get(ball.actor).clearAction().scl(.95f);
        ball.pos(0, -4);
        ball.actor.toFront();
        ball.body.setGravityScale(0);
        ball.body.setAngularVelocity(0);
        ball.body.setLinearVelocity(0, 0);

        randomNet();
    }

    /**
     * Below LEVEL_START_MOVE the net returns to its start and stops. Otherwise a random child
     * group of "path" supplies the waypoints, one per child actor position.
     */
    private void randomNet() {
        if (score < LEVEL_START_MOVE) {
            net.pos(initNetPos);
            net.actor.clearActions();
            return;
        }
        Group group = (Group) path.getChildren().random();
        Array<Vector2> array = new Array<>();
        for (Actor actor : group.getChildren()) {
            array.add(GUI.actorPos(actor));
        }
        setNetPath(array, 0);
    }

    /**
     * Moves to waypoint startIndex, then recurses with the next index, wrapping to 0 past the end,
     * so with 3 waypoints the net visits 0, 1, 2, 0 and so on. clearActions at each step drops the
     * previous follower, which leaves one follower at a time.
     */
    private void setNetPath(Array<Vector2> array, int startIndex) {
        if (startIndex >= array.size) {
            startIndex = 0;
        }
        net.actor.clearActions();
        // An effectively final copy for the Actions.run lambda.
        int index = startIndex;
        net.actor.addAction(Actions.sequence(MoveActionFactory.moveTo(net.actor, array.get(startIndex), speed), Actions.run(() -> setNetPath(array, index + 1))));

        net.actor.addAction(new Action() {
            @Override
            public boolean act(float v) {
                // The actor is animated and the body follows it, with the body moved to the
                // actor's centre every frame.
                net.pos(net.actor.getX(Align.center), net.actor.getY(Align.center));
                return false;
            }
        });
    }
}
