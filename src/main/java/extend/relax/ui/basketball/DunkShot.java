/*
 * Runs a one-touch basketball game in a Box2D world: the player drags to aim the ball out of the
 * basket it rests in and releases to launch it, and landing in the next basket while falling
 * scores a point. Baskets are built from a JSON prefab and kept in grBasket in creation order. The
 * last child is always the target, and the second-to-last is the basket holding the ball. Each
 * score adds a basket, slides the background up and drags the camera and the edge body along with
 * it. Falling below the target ends the run with a replay or revive popup.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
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

import game.core.scene2d.GActor;
import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.SceneAssetLoader;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.init.GStage;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

public class DunkShot extends LoadableUI {
    BodyComponent ball;
    BodyComponent edge;
    /**
     * Child order matters throughout: peek() is the target basket and size - 2 is the basket the
     * ball sits in, so baskets must only be appended.
     */
    Group grBasket;
    Group grDot;
    Camera camera;
    Actor bg;
    Label lbScore;
    int score;
    /**
     * Built once in loadView from the template basket and deserialized again for every new basket
     * in nextLevel.
     */
    String basketPrefab;
    Array<Vector2> dots = new Array<>();
    int skinId = 0;
    Scene worldScene;
    /**
     * Holds the single per-frame action that pins the ball inside a basket; it is swapped in
     * setBallToBasket and removed when a jump fires.
     */
    Action stickBasketAction = null;
    /**
     * Used both for the real launch in jump and for the predicted arc in drawTrajectory, so the
     * dots only match the flight while both read this value.
     */
    float ballGravityScl = 4;
    /**
     * Set once a loss is reported so the per-frame fall check, which keeps firing, opens only one
     * popup.
     */
    boolean end = false;

    @Override
    public void loadView() {
        super.loadView();
        SceneAssetLoader.loadExtendAsset(Basketball.BASKETBALL_ASSET_PATH, this);
        this.addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        GActor.get(findActor("touch")).visible(true)
                .addListener(new ClickListener() {
                    BodyComponent shooter;
                    Vector2 startPos = new Vector2();
                    Vector2 dragVec = new Vector2();
                    float maxAngle = 30;

                    // Turns the touch into a launch vector, measured from the shooter basket's
                    // body position in world-stage units and scaled by 5. The vector itself is not
                    // clamped, only the basket's tilt.
                    void aimAt(InputEvent event) {
                        dragVec.set(event.getStageX(), event.getStageY());
                        UIUtils.stageToStagePos(GStage.get().getStage(), WorldController.get().worldStage, dragVec);
                        dragVec.sub(startPos);
                        dragVec.scl(5);
                        // angleDeg against +Y gives 0 to 360, so for example 350 becomes -10 and
                        // 300 becomes -60, which is then clamped to -30.
                        float angle = dragVec.angleDeg(Vector2.Y);
                        angle = angle > 180 ? angle - 360 : angle;
                        angle = MathUtils.clamp(angle, -maxAngle, maxAngle);
                        shooter.rotateDeg(angle);
                        grDot.clearChildren();
                        drawTrajectory(dragVec);
                    }

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Returning false refuses this press, so no drag or release events reach
                        // the listener for it and no jump can start while the ball is still moving.
                        if (ball.body.getLinearVelocity().len() > 0) {
                            return false;
                        }
                        // Taken at press time, so the basket the ball sits in at that moment is
                        // the one that tilts and launches it.
                        shooter = WorldCreator.getBodyComponent(grBasket.getChildren().get(grBasket.getChildren().size - 2));
                        startPos.set(shooter.body.getPosition());
                        aimAt(event);
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer) {
                        aimAt(event);
                        super.touchDragged(event, x, y, pointer);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        super.touchUp(event, x, y, pointer, button);
                        grDot.clearChildren();
                        // The last dragVec set by aimAt is used as the impulse, so a release
                        // without a drag still uses the vector from the touchDown.
                        jump(shooter, dragVec);
                    }
                });
        lbScore = findActor("lbScore");
        grDot = findActor("grDot");

        Group skinGroup = GActor.group().get();
        int skinCount = 4;
        // The bound is inclusive, so five slots are built, using dunkshot_ball_0 through
        // dunkshot_ball_4.
        for (int i = 0; i <= skinCount; i++) {
            Group slot = GActor.group().parent(skinGroup).get();
            GActor.img("dunkshot_ball_" + i).parent(slot)
                    .sclSize(0.4f).pos(0, 0)
                    .get();
        }

        new UIUtils.ScrollControl().setScroll(this, skinGroup, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id);
            }

            @Override
            public void onSetCloneItem(Group item) {

            }
        }, UserData.get().unlockSet.dunkShot);

        Group gr = clone.findActor("world");
        Actor basket = gr.findActor("basket");
        // The template basket is detached before addWorld serializes the world group, so the world
        // copy starts with no basket and every basket comes from basketPrefab.
        basket.remove();
        basketPrefab = ActorParser.actorToJson(basket);
        addWorld();
        loadLevel();
    }

    private void loadLevel() {
        trackLevelStart();
        setScore(0);
        bg.setY(0,Align.center);
        setCamera();
        // Destroyed from the end backwards so that removals cannot shift the indices still to be
        // visited.
        for (int i = grBasket.getChildren().size - 1; i >= 0; i--) {
            WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(grBasket.getChild(i)));
        }
        grBasket.clearChildren();
        // The first basket is placed alone and receives the ball, and the second call adds the
        // target. With exactly two baskets, setInitBall's size - 2 is this first one.
        nextLevel();
        setBallToBasket(WorldCreator.getBodyComponent(grBasket.getChild(0)));
        nextLevel();

        setInitBall();
        end = false;
    }

    private void addWorld() {
        if (worldScene != null) {
            worldScene.root.remove();
        }
        overlay.remove();
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        Group gr = clone.findActor("world");


        // The world is rebuilt from a fresh serialization each time, after the old root and all
        // world objects are cleared.
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(gr));
        camera = worldScene.root.getStage().getCamera();
        edge = WorldCreator.getBodyComponent(worldScene.root.findActor("edge"));
        ball = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("ball")).getComponent(BodyComponent.class);
        ball.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body body, Contact contact) {
                super.beginContact(body, contact);
                // Goes on only when at least one fixture is a sensor, so solid hits on a rim or
                // edge never score.
                if (!contact.getFixtureA().isSensor() && !contact.getFixtureB().isSensor()) {
                    return;
                }
                // Contacts with any basket other than the current target, including the one just
                // launched from, are ignored.
                if (WorldCreator.getObj(body).actor != grBasket.getChildren().peek()) {
                    return;
                }
                BodyComponent basket = WorldCreator.getObj(body);
                // A contact scores only while the ball is falling.
                if (ball.body.getLinearVelocity().y < 0) {
                    setBallToBasket(basket);
                    setScore(score + 1);
                    GSound.playEffect("basketball_score_virtual");

                    // Deferred because Box2D does not allow bodies to be created while the world
                    // is stepping, and this callback runs inside a step.
                    WorldController.get().runAfterStep(() -> nextLevel());
                }
            }
        };
        //lose
        ball.actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Checked every frame since the action returns false. The ball must be moving down
                // and more than 1 unit below the target's y.
                if (ball.body.getLinearVelocity().y < 0 && ball.body.getPosition().y < grBasket.getChildren().peek().getY() - 1) {
                    lose();
                }
                return false;
            }
        });
        ball.posX(0);
        // Assigned after the listener and action are built. This is fine because both read
        // grBasket only when they run.
        grBasket = worldScene.root.findActor("grBasket");
        bg = worldScene.root.findActor("bg");
    }

    private void revive() {
        end = false;
        setInitBall();
    }

    private void lose() {

        // Reached again on later frames while the ball keeps falling, so this flag stops repeat
        // popups and sounds.
        if (end) return;

        EventBus.post(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        end = true;

        Popup showPopupWithSetting = Popup.showPopupWithSetting();
        showPopupWithSetting.desc("SCORE: " + score)
                .bt1("REPLAY", () -> {
                    loadLevel();
                    AdManager.showInterstitial();
                })
                .bt3("REVIVE", () -> {
                    // Both the popup's show and revive are handed to the rewarded ad call.
                    AdManager.showRewarded(showPopupWithSetting::show, this::revive);
                });
    }

    /**
     * Used at level start and on revive. It drops the ball back into the second-to-last basket,
     * which after a miss is the basket it jumped from.
     */
    void setInitBall() {
        ball.velocity(0, 0).gravityScl(0);

        BodyComponent basket = WorldCreator.getBodyComponent(grBasket.getChildren().get(grBasket.getChildren().size - 2));
        setBallToBasket(basket);
        // The position is set right away as well, because setBallToBasket only pulls the ball in
        // gradually.
        ball.pos(basket.body.getPosition());
    }

    private void setCamera() {
        // The camera and the edge body both follow the background's centre, so moving bg moves the
        // whole view.
        camera.position.y = bg.getY(Align.center);

        edge.posY(camera.position.y);
    }

    private void setSkin(int skinId) {
        this.skinId = skinId;
        GActor.get(ball.actor).drawable("dunkshot_ball_" + this.skinId);
    }

    private void nextLevel() {
        Actor basket = ActorParser.jsonToActor(this.basketPrefab);
        Scene.instantiate(basket);
        UIUtils.addActorToWorld(basket);
        grBasket.addActor(basket);
        cloneNetTop((Group) basket);

        BodyComponent comp = WorldCreator.getBodyComponent(basket);
        // These values apply to the first basket only. Later ones are moved again below, relative
        // to the previous basket.
        comp.pos(MathUtils.random(1f, 3f), -4);
        if (grBasket.getChildren().size >= 2) {
            Actor lastNet = grBasket.getChildren().get(grBasket.getChildren().size - 2);
            float lastNetX = lastNet.getX(Align.center);
            int dir = lastNetX > 0 ? 1 : -1;
            // Jumps to the opposite side of the previous basket and then clamps. For example,
            // lastNetX = 2 gives 2 - 6 = -4, which is clamped to -3.
            comp.posX(MathUtils.clamp(
                    lastNetX + MathUtils.random(4f, 8f) * (dir > 0 ? -1 : 1),
                    -3, 3));

            // Each basket sits 2 to 5 units above the previous one, so the course climbs.
            comp.posY(lastNet.getY(Align.center) + MathUtils.random(2f, 5f));
        }
        // Tilts by 5 to 20 degrees, negative when the actor's x is below zero.
        comp.rotateDeg(MathUtils.random(5f, 20f) * ((comp.actor.getX() < 0) ? -1 : 1));

        basket.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Destroys the basket once it is 10 units below the camera, so old baskets are
                // released as the view climbs.
                if (basket.getY() < camera.position.y - 10) {
                    WorldController.get().destroy(comp.gameObject, true);
                }
                return false;
            }
        });

        float toY = 0;
        if (grBasket.getChildren().size >= 2) {
            Actor actor = grBasket.getChildren().peek();
            Actor actor2 = grBasket.getChild(grBasket.getChildren().size - 2);

            // The target is the midpoint of the two newest baskets plus 2. With a single basket it
            // stays at 0.
            toY = (actor.getY() + actor2.getY()) / 2f + 2;
        }

        GActor.get(bg).clearAction()
                .action(Actions.sequence(
                        Actions.delay(0.2f),
                        Actions.moveToAligned(0,
                                toY,
                                Align.center, 0.5f),
                        Actions.run(() -> {
                                    // Clearing all of bg's actions also removes the camera-follow
                                    // action added below, so the camera stops tracking once the
                                    // slide ends.
                                    bg.clearActions();
                                }
                        )
                ))
                .action(new Action() {
                    @Override
                    public boolean act(float delta) {
                        // Runs every frame during the slide, keeping the camera and edge locked to
                        // the moving background.
                        setCamera();
                        return false;
                    }
                });
    }

    /**
     * Swaps the basket's front net for a clone placed directly in the world root. This lets its
     * draw order be set against the ball, while the hidden original keeps driving its position.
     */
    void cloneNetTop(Group net) {
        Actor netTop = net.findActor("net_top_1");
        Actor netClone = ActorParser.cloneActor(netTop);
        netTop.setVisible(false);
        worldScene.root.addActor(netClone);
        // Puts the clone at the ball's z-index among the world root's children.
        netClone.setZIndex(ball.actor.getZIndex());
        netClone.setVisible(true);
        netClone.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Once the original leaves the stage with its basket, the clone removes itself.
                if (netTop.getStage() == null) {
                    netClone.remove();
                }
                GActor.get(netClone).pos(GUI.actorStagePos(netTop))
                        .rotate(UIUtils.getWorldRotation(netTop));
                return false;
            }
        });
    }

    private void setScore(int score) {
        this.score = score;
        this.lbScore.setText(this.score + "");
    }

    void setBallToBasket(BodyComponent basket) {
        // Deferred because this also runs from the contact callback, and body velocities should
        // not be changed mid-step.
        WorldController.get().runAfterStep(() -> {
            ball.velocity(0, 0)
                    .angularVelocity(0.1f)
                    .gravityScl(0);
        });

        Group basketGroup = (Group) basket.actor;
        Actor netDown = basketGroup.findActor("net_down");
        netDown.setOrigin(Align.top);
        netDown.clearActions();
        netDown.addAction(Actions.sequence(
                Actions.scaleTo(netDown.getScaleX(), 0.7f, 0.3f, Interpolation.fastSlow)));

        // Removing the old pin first keeps only one action pulling the ball. Otherwise two pins
        // would pull it toward different baskets.
        if (stickBasketAction != null) {
            ball.actor.removeAction(stickBasketAction);
        }

        stickBasketAction = new Action() {
            Vector2 offset = new Vector2();

            @Override
            public boolean act(float delta) {
                ball.velocity(0, 0);
                // The target is the bottom centre of net_down plus 0.7 along the basket's rotated
                // up axis. At a rotation of 0 that is 0.7 straight up.
                Vector2 netDownPos = netDown.localToStageCoordinates(new Vector2(netDown.getWidth() / 2, 0));
                offset.set(0, 1).rotateDeg(basketGroup.getRotation()).scl(0.7f);
                netDownPos.add(offset);

                // Moves half the remaining distance each frame. From 0 toward 2 the ball goes to
                // 1, then 1.5, then 1.75, so it settles without a jump.
                ball.pos(MathUtils.lerp(ball.body.getPosition().x, netDownPos.x, 0.5f),
                        MathUtils.lerp(ball.body.getPosition().y, netDownPos.y, 0.5f));
                return false;
            }
        };
        ball.actor.addAction(stickBasketAction);
    }

    private void jump(BodyComponent basket, Vector2 impulseDir) {
        GSound.playEffect("sfx_bask_jump");

        Group basketGroup = (Group) basket.actor;
        Actor netDown = basketGroup.findActor("net_down");
        // The net squash runs for 0.02 s before the launch, and the pin is removed only then.
        // Without that removal the pin would keep zeroing velocity and pull the ball back.
        netDown.addAction(Actions.sequence(
                Actions.scaleTo(netDown.getScaleX(), 0.3f, 0.02f, Interpolation.fastSlow),
                Actions.run(() -> {
                    if (stickBasketAction != null) {
                        ball.actor.removeAction(stickBasketAction);
                    }
                    // The impulse is applied 0.1 above the centre of mass, so a sideways component
                    // also gives the ball some spin.
                    ball.velocity(0, 0).gravityScl(ballGravityScl)
                            .impulse(impulseDir, ball.body.getWorldCenter().add(0, 0.1f));

                })
        ));
    }

    private void drawTrajectory(Vector2 imp) {
        int dotCount = getDotCountByLevel();
        dots.clear();

        float t = 0.1f;
        for (int i = 0; i < dotCount; i++) {
            Vector2 dot = new Vector2();
            dot.x = ball.body.getPosition().x + imp.x * t;
            // Points follow p + imp·t - ½·ballGravityScl·|gravity|·t², from t = 0.1 in 0.05 steps;
            // with 15 dots the last is at t = 0.8.
            dot.y = ball.body.getPosition().y + imp.y * t - ballGravityScl * WorldController.get().world.getGravity().len() * t * t / 2;

            // Points are computed in world units and converted so they can be placed as UI images
            // in grDot.
            UIUtils.worldToUIPos(dot);
            dots.add(dot);
            t += 0.05f;
        }

        grDot.clearChildren();
        Actor lastDot = null;
        for (Vector2 dot : dots) {
            Actor dotImage = GActor.img("dunkshot_dot").pos(dot).get();

            // Only dots at least 30 units from the last kept dot are added, which spaces the marks
            // evenly. The others are discarded.
            if (lastDot == null || GUI.actorPos(lastDot).dst(GUI.actorPos(dotImage)) > 30) {
                grDot.addActor(dotImage);
                lastDot = dotImage;
            }
        }
    }

    int getDotCountByLevel() {
        // Fewer aiming dots as the score rises: score 0 gives 15, score 10 gives 13, and from
        // score 65 on it stays at the minimum of 2.
        return Math.max((int) (15 - score * 0.2f), 2);
    }
}
