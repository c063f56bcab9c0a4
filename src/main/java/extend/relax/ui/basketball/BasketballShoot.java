/*
 * Runs a slingshot-style shooting game: the player presses on the "touch" area and drags back, and
 * the opposite of the drag, scaled by 10 in world units, becomes the aim. While dragging, dots
 * show the predicted path. A release with a valid aim while the ball rests at gravity scale 0
 * fires an impulse. The sensor contact listener sets success, and a per-frame action ends the shot
 * once the ball drops below y -3. Rising scores shorten the dotted preview and widen the ball's
 * spawn range.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.core.scene2d.GActor;
import editor.object.ActorParser;
import editor.sceneloader.Scene;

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

public class BasketballShoot extends LoadableUI {
    Actor touch;

    BodyComponent ball;
    Actor board;
    Group grDot;

    Scene worldScene;

    Label lbScore;
    int score, skinId;

    Array<Vector2> dots = new Array<>();
    /**
     * Eight colours map to skins 0 to 7. Skin 8, the last of the nine built in loadView, equals
     * dotColors.length and selects the rainbow cycle.
     */
    Color[] dotColors = {Color.ORANGE, Color.RED, Color.YELLOW, Color.PINK, Color.GREEN, Color.SKY, Color.RED, Color.PURPLE};

    boolean success = false;
    /**
     * Used both by shoot and by drawTrajectory, so the preview and the real flight share one
     * gravity scale.
     */
    float ballGravityScl = 4;

    @Override
    public void loadView() {
        super.loadView();
        SceneAssetLoader.loadExtendAsset(Basketball.BASKETBALL_ASSET_PATH, this);

        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        lbScore = findActor("lbScore");
        grDot = findActor("grDot");

        Group list = GActor.group().get();
        for (int i = 0; i <= 8; i++) {
            Group dummy = GActor.group().parent(list).get();
            GActor.img("bkbs_ball_" + i).parent(dummy).get();
        }
        UIUtils.ScrollControl scrollControl = new UIUtils.ScrollControl();
        scrollControl.setScroll(this, list, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int index) {
                setSkin(index);
            }
            @Override
            public void onSetCloneItem(Group dummy) {
            }
        }, UserData.get().unlockSet.basketballShoot);

        scrollControl.table.getParent().setY(-360, Align.bottom);

        touch = GActor.get(findActor("touch")).visible(true).addListener(new ClickListener() {
            Vector2 startPos = new Vector2(), currentPos = new Vector2(), aimVector = new Vector2();
            boolean isAimValid() {
                // A valid aim needs a length above 10 and an upward component, which means the
                // player dragged downward.
                return aimVector.len() > 10 && aimVector.y > 0;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                aimVector.setZero();
                startPos.set(event.getStageX(), event.getStageY());
                // Converting to world-stage coordinates puts the aim vector in world units.
                UIUtils.stageToStagePos(getStage(), WorldController.get().worldStage, startPos);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                grDot.clearChildren();
                currentPos.set(event.getStageX(), event.getStageY());
                UIUtils.stageToStagePos(getStage(), WorldController.get().worldStage, currentPos);
                currentPos.sub(startPos);
                // The drag is reversed and scaled by 10. A drag of (-0.5, -2) world units gives an
                // aim of (5, 20), with length about 20.6, which is valid.
                aimVector.set(currentPos).scl(-10);
                if (isAimValid()) {
                    drawTrajectory(aimVector);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                grDot.clearChildren();
                // A release with an invalid aim does nothing, which also covers plain taps; nor does
                // one while the ball is still in flight.
                if (!isAimValid() || ball.body.getGravityScale() > 0) return;

                shoot(aimVector);
            }
        }).get();

        addWorld();
        loadLevel();
        UIUtils.rotateGame();
    }

    private void setSkin(int index) {
        skinId = index;
        GActor.get(ball.actor).drawable("bkbs_ball_" + skinId);
    }

    private void loadLevel() {
        trackLevelStart();
        setScore(0);
        nextLevel();
    }

    private void addWorld() {
        if (worldScene != null) worldScene.root.remove();
        overlay.remove();

        WorldController.get().clear();
        WorldController.get().world.setGravity(new Vector2(0, -10));
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));
        ball = WorldCreator.getBodyComponent(worldScene.root.findActor("ball"));
        board = worldScene.root.findActor("board");

        grDot.setTouchable(Touchable.disabled);
        Stage stage = worldScene.root.getStage();
        // Sets the background's width to the stage height and its height to the stage width.
        GActor.get(worldScene.root.findActor("bg")).size(stage.getHeight(), stage.getWidth()).pos(0, 0);

        ball.contactListener = new MyContactListener() {
            @Override
            public void endContact(Body b, Contact contact) {
                super.endContact(b, contact);
                if (contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor()) {
                    if (ball.body.getLinearVelocity().y < 0) {
                        GSound.playEffect("basketball_score_real");
                        setScore(score + 1);
                        success = true;
                    }
                }
            }
        };
    }

    private void setScore(int score) {
        this.score = score;
        lbScore.setText(this.score +"");
    }

    private void shoot(Vector2 dragVector) {
        GSound.playEffect("sfx_bask_jump");
        success = false;
        ball.body.setGravityScale(ballGravityScl);
        // The impulse is the raw aim vector, not normalised, so a longer drag makes a stronger
        // shot.
        ball.body.applyLinearImpulse(dragVector, ball.body.getWorldCenter(), true);

        ball.actor.addAction(new Action() {
            @Override
            public boolean act(float v) {
                // The shot ends once the ball's y is below -3. success decides between next level
                // and game over.
                if (ball.body.getPosition().y < -3) {
                    if (success) nextLevel();
                    else lose();
                    return true;
                }
                return false;
            }
        });
    }

    private void revive() {
        nextLevel();
    }

    private void lose() {
        EventBus.post(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        Popup popup = Popup.showPopupWithSetting().desc("SCORE: " + score);
        popup.bt1("REPLAY", () -> {
            loadLevel();
            AdManager.showInterstitial();
        }).bt3("REVIVE", () -> AdManager.showRewarded(() -> popup.show(), () -> revive()));
    }

    /**
     * Stops the ball and floats it at y -1, at a random x between -3 and getMaxXByLevel.
     */
    private void nextLevel() {
        ball.body.setGravityScale(0);
        ball.body.setLinearVelocity(0, 0);
        ball.body.setAngularVelocity(0);
        ball.pos(MathUtils.random(-3, getMaxXByLevel()), -1);
    }

    /**
     * Treats the aim vector as the initial velocity and samples dotCount points from t = 0.1 in
     * steps of 0.05, converting each from world to UI coordinates.
     */
    private void drawTrajectory(Vector2 velocity) {
        int dotCount = getDotCountByLevel();
        dots.clear();

        float t = .1f;
        final float DELTA_TIME = 0.05f;

        for (int i = 0; i < dotCount; i++) {
            Vector2 p = new Vector2();
            p.x = ball.body.getPosition().x + velocity.x * t;
            // This is projectile motion: start + v·t, minus half of ballGravityScl times the
            // length of world.getGravity() times t². Gravity is always applied straight down.
            p.y = ball.body.getPosition().y + (velocity.y * t) - (ballGravityScl * WorldController.get().world.getGravity().len() * t * t / 2);

            // Converts p in place.
            worldToUIPos(p);
            dots.add(p);
            t += DELTA_TIME;
        }

        grDot.clearChildren();
        // the skin after the last color cycles through all colors
        boolean rainbow = skinId == dotColors.length;
        int colorIndex = rainbow ? 0 : skinId;
        for (Vector2 dot : dots) {
            // For a non-rainbow skin, colorIndex stays at skinId, so every dot shares one colour.
            GActor.img("bkbs_dot").parent(grDot).pos(dot).get().setColor(dotColors[colorIndex]);
            if (rainbow) {
                colorIndex++;
                if (colorIndex >= dotColors.length) colorIndex = 0;
            }
        }
    }

    int getDotCountByLevel() {
        // Score 0 gives 15 dots, score 10 gives 13, and from score 65 the count stays at the
        // minimum of 2.
        return Math.max((int) (15 - score * 0.2f), 2);
    }

    /**
     * Goes from world stage to screen to UI stage. The argument is changed in place and also
     * returned.
     */
    Vector2 worldToUIPos(Vector2 worldPos) {
        WorldController.get().worldStage.stageToScreenCoordinates(worldPos);
        GStage.get().getStage().screenToStageCoordinates(worldPos);
        return worldPos;
    }

    float getMaxXByLevel() {
        // Score 0 gives -1 and score 20 gives 3, and the cap of 5 is reached at score 30.
        return Math.min(-1 + score * 0.2f, 5);
    }
}
