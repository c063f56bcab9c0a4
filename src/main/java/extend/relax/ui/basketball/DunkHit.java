/*
 * Runs a one-tap basketball minigame. A Box2D scene is rebuilt from the "world" actor, and each
 * tap kicks the ball up toward the board's side. A sensor contact counts a basket when the ball
 * leaves it lower than it entered while falling. Each basket mirrors the hoop, moves it to a
 * random height, shortens the countdown and restarts the timer bar. When the bar's action ends,
 * lose() shows a replay/revive popup, and the end flag blocks scoring until nextLevel or revive
 * clears it.
 */
package extend.relax.ui.basketball;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;
import editor.object.GameObjectUtils;
import editor.sceneloader.Scene;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.SceneAssetLoader;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.world.WorldConfig;
import extend.world.box2d.BodyComponent;
import extend.world.util.MyContactListener;
import extend.world.util.WorldController;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import ads.AdManager;

public class DunkHit extends LoadableUI {

    Image barTime;
    Label lbScore;

    /**
     * Seconds the timer bar takes to fill. It is reset to 10 per level load and drops by 0.2 per
     * basket while above MIN_TIME, so it settles near 5 after about 25 baskets.
     */
    float time;
    float barWidth;

    BodyComponent ball, net1, net2, board;

    Scene worldScene;

    final float MIN_TIME = 5;

    int score = 0;

    boolean end;

    @Override public void loadView() {
        super.loadView();

        SceneAssetLoader.loadExtendAsset(Basketball.BASKETBALL_ASSET_PATH, this);
        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        GActor.get(findActor("touch")).visible(true).addListener(new ClickListener() {
            @Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                jump();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        {
            // The second child of the "bar" group is the fill image, and its width is captured
            // here as the full-progress width before any progress changes it.
            barWidth = (barTime = (Image) ((Group) findActor("bar")).getChild(1)).getWidth();
            lbScore = findActor("lbScore");
        }

        loadLevel();
    }

    private void loadLevel() {
        trackLevelStart();

        // nextLevel subtracts 0.2 at once, so the first round lasts 9.8 seconds.
        time = 10;

        //remove previous world
        addWorld();

        //setup object position and action
        nextLevel();

        setScore(0);
    }

    void setScore(int s) {
        score = s;
        lbScore.setText(s + "");
    }

    private void lose() {
        EventBus.post(EventType.END_GAME);
        // Setting end stops endContact from scoring while the popup is open.
        end = true;
        GSound.playEffect("sfx_die");


        Popup popup = Popup.showPopupWithSetting()
        .desc("SCORE: " + score);

        popup.bt1("REPLAY", () -> {
            loadLevel();
            //show ads
            AdManager.showInterstitial();
        })
        .bt3("REVIVE", () -> {

            //show video
            AdManager.showRewarded(() -> {

                //show popup
                popup.show();
            }, () -> {

                //revive
                revive();
            });
        });
    }

    /**
     * Restarts the countdown at the current time without moving the hoop.
     */
    private void revive() {
        //revive
        end = false;
        setTime();
    }

    private void addWorld() {
        if (worldScene != null)
            worldScene.root.remove();

        overlay.remove();

        WorldController.get().clear();

        WorldController.get().world.setGravity(new Vector2(0, -10));

        // The world is rebuilt from a JSON copy of the template actor, so every replay starts from
        // the same layout.
        worldScene = UIUtils.addSceneToWorld(ActorParser.actorToJson(clone.findActor("world")));

        ball = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("ball"))
                .getComponent(BodyComponent.class);

        float w = WorldConfig.WIDTH / 2f;
        ball.actor.addAction(new Action() {
            @Override public boolean act(float delta) {

                //wrap ball to the opposite side when it leaves the world
                if (Math.abs(ball.body.getPosition().x) > w) {
                    // With w = 5, for example, a ball at x = 5.3 jumps to -5. Returning false
                    // keeps this action running every frame.
                    ball.posX(ball.body.getPosition().x < 0 ? w : -w);
                }
                return false;
            }
        });
        // Combined with gravity of -10, the ball falls at an effective -40.
        ball.body.setGravityScale(4);
        ball.posX(0);

        ball.contactListener = new MyContactListener() {

            Vector2 contactPoint = new Vector2();

            boolean ballFalling = false;

            @Override public void beginContact(Body otherBody, Contact contact) {

                super.beginContact(otherBody, contact);

                if (contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor()) {

                    // Records whether the ball was descending when it entered the sensor, and
                    // where it entered.
                    ballFalling = false;
                    if (ball.body.getLinearVelocity().y < 0) {
                        ballFalling = true;
                        contactPoint.set(ball.body.getPosition());
                    }
                }
            }

            @Override public void endContact(Body otherBody, Contact contact) {
                super.endContact(otherBody, contact);
                if (contact.getFixtureA().isSensor() || contact.getFixtureB().isSensor()) {

                    if (!ballFalling) return;

                    if (end) return;

                        // Scores only if the ball is still falling and exits below its entry
                        // point, so a ball entering from below or bouncing back out is not
                        // counted.
                        if (ball.body.getLinearVelocity().y < 0
                                && ball.body.getPosition().y < contactPoint.y) {
                            setScore(score + 1);
                            GSound.playEffect("basketball_score_virtual");
                            // Deferred to the next frame because nextLevel moves bodies, which
                            // Box2D forbids during contact callbacks.
                            Gdx.app.postRunnable(() -> nextLevel());
                        }
                }
            }
        };

        net1 = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("net1"))
                .getComponent(BodyComponent.class);
        net2 = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("net2"))
                .getComponent(BodyComponent.class);
        board = GameObjectUtils.getGameObjectFromActor(worldScene.root.findActor("board"))
                .getComponent(BodyComponent.class);

        setNetOnBorder();
    }

    private void setNetOnBorder() {

        float w = WorldController.get().worldStage.getWidth() / 2;

        // Each part shifts by half the stage width minus half the configured width. For example, a
        // stage width of 12 and a WIDTH of 10 move each part +1, keeping the hoop at the screen
        // edge.
        net1.posX(net1.body.getPosition().x + w - WorldConfig.WIDTH / 2f);
        net2.posX(net2.body.getPosition().x + w - WorldConfig.WIDTH / 2f);
        board.posX(board.body.getPosition().x + w - WorldConfig.WIDTH / 2f);
    }

    void setBarProgress(float p) {
        GUI.setProgress(barTime, p, barWidth);
    }

    void jump() {

        // Taps are ignored while the ball is above half the world height.
        if (ball.body.getPosition().y > WorldConfig.HEIGHT / 2f) return;
        GSound.playEffect("sfx_drunk_jump");

        // Zeroing motion makes every tap give the same kick.
        ball.body.setLinearVelocity(0, 0);
        ball.body.setAngularVelocity(0);

        int xdir = board.actor.getX() > 0 ? 1 : -1;
        // The impulse is (±3, 19.5), applied 0.1 above the centre, which also adds some spin.
        ball.body.applyLinearImpulse(new Vector2(2 * xdir, 13).scl(1.5f), ball.body.getWorldCenter().add(0, 0.1f), true);
    }

    void nextLevel() {
        end = false;

        if (time > MIN_TIME)
            time -= 0.2f;

        // The hoop is mirrored, then raised, then the countdown restarts with the new time.
        reverseBasket();
        setBasketYRandom();
        setTime();
    }

    void reverseBasket() {

        reverseBasket(net1);
        reverseBasket(net2);
        reverseBasket(board);
    }

    void reverseBasket(BodyComponent part) {
        // Mirrors the position about x = 0 and flips the sprite horizontally.
        part.posX(-part.body.getPosition().x);
        part.actor.setScaleX(part.actor.getScaleX() * -1);
    }

    void setBasketYRandom() {
        // Target height for net1, in world units between 0 and 4.
        setBasketY(MathUtils.random(0f, 4f));
    }

    void setBasketY(float y) {
        // Converts the target into an offset so all three parts keep their spacing. For example,
        // net1 at 1.5 with a target of 3 moves every part up 1.5.
        moveBasketY(y - net1.body.getPosition().y);
    }

    void moveBasketY(float y) {

        moveBasketY(net1, y);
        moveBasketY(net2, y);
        moveBasketY(board, y);
    }

    void moveBasketY(BodyComponent part, float y) {

        part.posY(part.body.getPosition().y + y);
    }

    void setTime() {

        // Clearing the previous sequence keeps its pending lose() from firing.
        barTime.clearActions();
        barTime.addAction(Actions.sequence(new TemporalAction(time) {
            @Override
            protected void update(float percent) {
                // percent runs from 0 to 1 over time seconds, and lose() runs once it completes.
                setBarProgress(percent);
            }
        }, Actions.run(() -> lose())));
    }
}
