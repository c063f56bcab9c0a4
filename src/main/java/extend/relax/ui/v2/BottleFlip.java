/*
 * Runs a side-scrolling jump game. A tap is converted to world coordinates, and jump throws the
 * bottle body toward it with a spin, allowing at most two jumps before it rests. addWorld builds
 * the scene and installs the bottle's contact listener that calls lose. It also attaches a
 * per-frame action that keeps camera, ground and background under the bottle, tops up obstacles
 * ahead and updates the distance score, plus a repeated action that prunes obstacles left behind.
 * loadLevel, also the restart listener, clears obstacles and resets the bottle; lose offers a
 * revive that returns the bottle to its last take-off point.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;
import extend.world.util.WorldCreator;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import game.core.init.GStage;

import events.EventBus;

import ads.AdManager;
import util.MoveActionFactory;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class BottleFlip extends LoadableUI {
    Scene world;
    Actor player;
    BodyComponent bodyComp;

    int score;
    Label lbScore;
    Group grObstacles;
    Group grObstaclePrefab;

    int jumpCount = 0;
    Vector2 lastPos = new Vector2();
    float force = 7f;
    boolean end;
    BodyComponent groundBodyComp;

    /**
     * Spawns one obstacle from a random prefab child, sitting on top of the ground. The first goes
     * at the bottle's x; later ones go right of the last obstacle with a 2 to 3 unit gap between
     * edges, e.g. last at x 10 and width 2, new width 1, gap 2.5 gives 10 + 1 + 2.5 + 0.5 = 14.
     */
    private void addObstacles() {
        Actor obstacle = ActorParser.cloneActor(grObstaclePrefab.getChildren().random());
        Scene.instantiate(obstacle);
        UIUtils.addActorToWorld(obstacle);
        BodyComponent bodyObstacle = GameObjectUtils.getGameObjectFromActor(obstacle).getComponent(BodyComponent.class);

        float obs_x = bodyComp.body.getPosition().x;
        if (grObstacles.getChildren().size > 0) {
            Actor topObs = grObstacles.getChildren().peek();
            BodyComponent topObsComp = GameObjectUtils.getGameObjectFromActor(topObs).getComponent(BodyComponent.class);
            obs_x = topObsComp.body.getPosition().x + topObsComp.actor.getWidth() / 2 + MathUtils.random(2f, 3f) + bodyObstacle.actor.getWidth() / 2;
        }
        bodyObstacle.pos(obs_x, groundBodyComp.actor.getY(Align.top) + bodyObstacle.actor.getHeight() / 2);

        grObstacles.addActor(obstacle);
    }

    /**
     * Keeps adding obstacles until the newest one's center lies at least 10 units right of the
     * bottle, creating a first one if the group is empty.
     */
    private void checkAddObstacles() {
        float bot_x = bodyComp.body.getPosition().x;
        while (true) {
            if (grObstacles.getChildren().size == 0) addObstacles();
            BodyComponent topObsBody = GameObjectUtils.getGameObjectFromActor(grObstacles.getChildren().peek())
                    .getComponent(BodyComponent.class);
            if (topObsBody.body.getPosition().x - bot_x >= 10) break;
            addObstacles();
        }
    }

    private void checkRemoveObstacles() {
        // Actors are gathered first and destroyed afterwards so the index loop never walks a
        // children array that destroy is changing.
        Array<Actor> cacheRemove = new Array<>();
        for (int i = 0; i < grObstacles.getChildren().size; i++) {
            Actor actor = grObstacles.getChildren().get(i);
            // Compared against the left edge of the camera, which follows the bottle, or the
            // take-off point where that is further left: revive puts the bottle back there.
            if (actor.getX(Align.right) < Math.min(lastPos.x, WorldController.get().worldStage.getCamera().position.x - WorldConfig.WIDTH / 2f))
                cacheRemove.add(actor);
        }
        for (Actor actor : cacheRemove) {
            WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(actor), true);
        }
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        GActor.get(findActor("touch"))
                .visible(true)
                .addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // The tap arrives in UI stage coordinates; going through screen
                        // coordinates maps it into the world stage where the bottle's body lives.
                        Vector2 loc = new Vector2(event.getStageX(), event.getStageY());
                        getStage().stageToScreenCoordinates(loc);
                        WorldController.get().worldStage.screenToStageCoordinates(loc);
                        jump(loc);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
        lbScore = findActor("lbScore");

        Group grSkins = GActor.group().get();
        for (int i = 1; i <= 8; i++) {
            Group grSkin = GActor.group().parent(grSkins).get();
            GActor.img("ic_bottle_" + i).parent(grSkin).get();
        }
        new UIUtils.ScrollControl().setScroll(this, grSkins, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                // Scroll ids start at 0 while the bottle images are numbered 1 to 8.
                setSkin(id + 1);
            }

            @Override
            public void onSetCloneItem(Group itemTemplate) {

            }
        }, UserData.get().unlockSet.bottleFlip);
        addWorld();
        GStage.get().setRestartListener(this::loadLevel);
    }

    void setScore(int score) {
        this.score = score;
        lbScore.setText("Distance: " + this.score + " m");
    }

    private void jump(Vector2 pos) {
        GSound.playEffect("sfx_flip");

        // The impulse points from the bottle to the tap and is capped at length 6, so taps further
        // away give the same jump.
        Vector2 vec = new Vector2(pos).sub(bodyComp.body.getPosition());
        if (vec.len() > 6) vec.nor().scl(6);

        // Counts as grounded only when body.getLinearVelocity() has exactly zero length. The takeoff point is
        // saved for revive.
        boolean onGround = bodyComp.body.getLinearVelocity().len2() == 0;
        if (onGround) {
            jumpCount = 0;
            lastPos.set(bodyComp.body.getPosition());
        } else if (jumpCount == 2) return;

        jumpCount++;
        // Clearing actions cancels a previous spin and pending gravity change; zeroing velocity
        // makes an air jump replace the current motion instead of adding to it.
        bodyComp.actor.clearActions();
        bodyComp.body.setGravityScale(1);
        bodyComp.body.setLinearVelocity(0, 0);
        bodyComp.body.applyLinearImpulse(vec, bodyComp.body.getWorldCenter(), true);
        // Gravity stays at 1 for 0.2 seconds of the rise, then triples for the fall.
        bodyComp.actor.addAction(sequence(Actions.delay(0.2f), run(() -> bodyComp.body.setGravityScale(3))));

        float currentRotation = bodyComp.body.getAngle() * MathUtils.radiansToDegrees;
        if (currentRotation < 0) currentRotation += 360;

        // Ground jumps spin once and air jumps twice. Duration grows with jump strength and is not
        // clamped: length 2.5 gives 0.45 s, the capped length 6 gives 0.94 s.
        int rot = onGround ? 1 : 2;
        float endAngle = 360 * rot;
        float duration = MathUtils.lerp(0.1f, 0.8f, vec.len() / 5);
        float startAngle = currentRotation;

        TemporalAction rotAction = new TemporalAction(duration) {
            @Override
            protected void update(float percent) {
                // Negating the angle makes the spin run clockwise, and normalizing keeps it in 0
                // to 360 before converting to radians.
                float angle = -MathUtils.lerp(startAngle, endAngle, percent);
                angle = normalizeAngle(angle);
                bodyComp.rotateRad(MathUtils.degreesToRadians * angle);
            }
        };

        // Once the spin ends the bottle is set upright.
        bodyComp.actor.addAction(sequence(rotAction, run(() -> bodyComp.rotateRad(0))));
    }

    public float normalizeAngle(float angle) {
        // Java's % keeps the sign of the dividend, so -400 becomes -40 and then 320.
        angle = angle % 360;
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    private void lose() {
        // The contact listener calls this on every losing contact, so the flag keeps the popup and
        // END_GAME event to one per run.
        if (end) return;
        EventBus.post(EventType.END_GAME);
        end = true;
        Popup.showPopupWithSetting()
                .desc("GAME OVER")
                .bt1("REPLAY", this::loadLevel)
                .bt3("REVIVE", () -> {
                    // revive is passed as the second callback of AdManager.showRewarded.
                    AdManager.showRewarded(() -> {

                    }, this::revive);
                });
    }

    private void revive() {
        end = false;
        // Drops the bottle 2 units above its last take-off point, upright and moving slowly
        // downward, and clears its actions so an old spin or gravity change does not carry over.
        bodyComp.setTranform(lastPos.x, lastPos.y + 2, 0)
                .velocity(0, -1);
        bodyComp.actor.clearActions();
    }

    private void setSkin(int id) {
        GActor.get(player).drawable("bottle_" + id);
    }

    void addWorld() {
        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        overlay.remove();
        String worldData = ActorParser.actorToJson(clone.findActor("world"));
        world = UIUtils.addSceneToWorld(worldData);
        player = world.root.findActor("bottle");

        bodyComp = GameObjectUtils.getGameObjectFromActor(player).getComponent(BodyComponent.class);
        bodyComp.contactListener = new MyContactListener() {
            @Override
            public void beginContact(Body body, Contact contact) {
                super.beginContact(body, contact);

                // Losing happens on ground contact or when body.getAngle() exceeds the threshold in
                // either direction. The hit sound plays on every contact, including the losing
                // one.
                if (WorldCreator.getObj(body).actor == groundBodyComp.actor
                        || Math.abs(body.getAngle()) > 572.95776f) {
                    lose();
                }
                GSound.playEffect("bottle_hit");
            }
        };


        Camera worldCam = WorldController.get().worldStage.getCamera();
        Actor bgActor = world.root.findActor("bg");
        Actor groundActor = world.root.findActor("bottleflip_ground");
        groundBodyComp = GameObjectUtils.getGameObjectFromActor(world.root.findActor("ground")).getComponent(BodyComponent.class);
        // Runs every frame and never finishes because act returns false. The camera leads the
        // bottle by 3 units and the ground body follows the bottle's x, so the ground never runs
        // out; the score is the bottle's center x, truncated.
        world.root.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                worldCam.position.x = bodyComp.body.getPosition().x + 3;
                groundBodyComp.posX(bodyComp.body.getPosition().x);
                bgActor.setX(worldCam.position.x, Align.center);
                groundActor.setX(worldCam.position.x, Align.center);
                checkAddObstacles();
                setScore((int) player.getX(Align.center));
                return false;
            }
        });

        world.root.addAction(MoveActionFactory.repeat(3, () -> {
            checkRemoveObstacles();
        }));


        // These are assigned after the actions are attached; that works because the actions only
        // run once the stage acts.
        grObstacles = world.root.findActor("grObstacles");
        grObstaclePrefab = clone.findActor("grObstacle");
    }

    void loadLevel() {
        trackLevelStart();
        end = false;
        setScore(0);
        // clear old
        for (int i = grObstacles.getChildren().size - 1; i >= 0; i--) {
            WorldController.get().destroy(GameObjectUtils.getGameObjectFromActor(grObstacles.getChild(i)));
        }
        grObstacles.clearChildren();

        // The bottle is reset upright before spawning so the first obstacle lines up with x 0.
        bodyComp.setTranform(0, 5, 0).velocity(0, -1);

        addObstacles();
        checkAddObstacles();
    }
}
