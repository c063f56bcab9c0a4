/*
 * A bug-tapping game. loadLevel resets score and escapes and installs an overlay action that tops
 * grBug up to countSpawn bugs on every act. Each Bug moves along its own heading, picks a new
 * random heading now and then, turns back near the sides, and counts as escaped once it has
 * entered and then left the screen area. Taps on the "touch" actor kill every bug under the finger
 * and score a point each. The fourth escape ends the round with a replay popup.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.provider.ToolProvider;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GGroup;
import game.core.scene2d.GSound;
import game.core.scene2d.UI;

import ads.AdManager;

import anim.AnimatedImage;

import events.EventBus;

public class BugSmash extends LoadableUI {
    Group grBug;
    Label lbScore;
    /**
     * Bugs that left the screen this round; reaching 4 calls lose.
     */
    int countEscape;
    int score;
    /**
     * Target number of bugs in grBug; starts at 5 and grows by one every 20 points.
     */
    int countSpawn;

    private void loadLevel() {
        trackLevelStart();
        grBug.clear();
        setScore(0);
        countEscape = 0;
        countSpawn = 5;
        setTouchable(Touchable.enabled);
        // Drops the previous round's spawner first, so replays do not stack spawners.
        overlay.clearActions();
        overlay.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Returning false keeps the action running forever; dying bugs stay in grBug for
                // their 0.5 s delay, so they still count toward countSpawn until removed.
                while (grBug.getChildren().size < countSpawn) {
                    newBug(randomId());
                }
                return false;
            }
        });
    }

    private void lose() {
        setTouchable(Touchable.disabled);
        GSound.playEffect("bugsmash_over");
        // REPLAY restarts the level and then shows an interstitial ad.
        UIUtils.setPopupGoOut(Popup.showPopupWithSetting().desc("SCORE: " + score)
                .bt1("REPLAY", ()-> {
                    loadLevel();
                    AdManager.showInterstitial();
                }));
        EventBus.post(EventType.END_GAME);
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        Vector2 touchPoint = new Vector2();
        findActor("touch").addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GSound.playEffect("bugsmash_touch");
                for (Actor child : grBug.getChildren()) {
                    // Reset for each child because the conversion overwrites touchPoint;
                    // hit-testing in each bug's local space respects its rotation.
                    touchPoint.set(event.getStageX(), event.getStageY());
                    child.stageToLocalCoordinates(touchPoint);
                    // Killed bugs are untouchable, so a dying bug cannot score twice, while one
                    // tap can kill several overlapping bugs.
                    if (child.isTouchable() && child.hit(touchPoint.x, touchPoint.y, child.isTouchable()) != null) {
                        ((Bug) child).kill();
                        setScore(score + 1);

                        GSound.playEffect("counter");
                        GActor.label("+1", ToolProvider.get().getFont("font_button")).parent(UI.uiGroup).touchable(false)
                                .pos(child).action(Actions.sequence(Actions.moveBy(0, 50, 0.5f), Actions.fadeOut(0.2f), Actions.removeActor()));

                        // Checked after each point, so scores 20, 40, 60 each add one spawn slot.
                        if (score % 20 == 0) {
                            countSpawn++;
                        }
                    }
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // Looked up after the listener is attached but before loadLevel, which uses both.
        grBug = findActor("grBug");
        lbScore = findActor("lbScore");

        loadLevel();
    }

    Bug newBug(int id) {
        Bug bug = new Bug(id).randomizeSpeed();
        // Starts above the play area, with x from -300 to 300 and y from 600 to 700.
        GActor.get(bug).parent(grBug).pos(MathUtils.random(-300, 300), MathUtils.random(600, 700));

        // Unflipped bugs are mirrored below the area and head up, while flipped ones stay above
        // and head down; a centre y of 650 becomes -650.
        if (!(bug.flipped = MathUtils.randomBoolean())) {
            bug.setY(-bug.getY(Align.center), Align.center);
        }

        bug.randomizeDirection();

        return bug;
    }

    int randomId() {
        while (true) {
            // Rejects 3, so ids 0, 1, 2, 4, 5, 6 and 7 are equally likely.
            int i = MathUtils.random(0, 7);
            if (i != 3) {
                return i;
            }
        }
    }

    void setScore(int score) {
        this.score = score;
        lbScore.setText(this.score + "");
    }

    class Bug extends GGroup {
        int typeId;
        /**
         * True gives a base heading of (0,-1), downward.
         */
        boolean flipped = true;
        /**
         * Unit heading; movement per second is velocity times speed.
         */
        Vector2 velocity = new Vector2();
        float speed = 0;
        AnimatedImage animation;
        /**
         * Stays false until the bug first enters the screen area, so bugs spawned outside it are
         * not counted as escaped at once.
         */
        boolean escaping = false;

        public Bug(int typeId) {
            this.typeId = typeId;

            GActor.get(animation = new AnimatedImage()
                    .setAnimation("bugsmash_" + typeId + "_move_")
                    .setFrameDuration(0.2f)
                    .setPlayMode(Animation.PlayMode.LOOP))
                    .parent(this).pos(0, 0);

            addAction(moveAction());
            addAction(wanderAction());
            addAction(boundsAction());
        }

        private Action wanderAction() {
            return new Action() {
                float time = nextTime();

                float nextTime() {
                    // The int overload returns 2, 3 or 4, so direction changes come after whole
                    // seconds.
                    return MathUtils.random(2, 4);
                }

                @Override
                public boolean act(float delta) {
                    // Past |x| 320 the horizontal heading is reversed and the bug is nudged 20
                    // units toward the centre.
                    if (Math.abs(getX()) > 320) {
                        setDirectionXY(-velocity.x, velocity.y);
                        moveBy(getX() > 0 ? -20 : 20, 0);
                    } else if ((time -= delta) < 0) {
                        time = nextTime();
                        randomizeDirection();
                    }
                    return false;
                }
            };
        }

        Action boundsAction() {
            return new Action() {

                @Override
                public boolean act(float delta) {
                    if (!escaping) {
                        // On screen means |x| below 360 and |y| below 640.
                        if (isOnScreen()) {
                            escaping = true;
                        }
                    } else if (!isOnScreen()) {
                        escape();
                    }
                    return false;
                }
            };
        }

        public void kill() {
            // Stopping and disabling touch leaves the body visible but unscorable until it is
            // removed 0.5 s later.
            setSpeed(0);
            setTouchable(Touchable.disabled);
            animation.setAnimation("bugsmash_" + typeId + "_die");
            // toBack draws the blood under the bug animation.
            GActor.img("blood_" + MathUtils.random(0, 4)).parent(this).get().toBack();
            addAction(Actions.delay(0.5f, Actions.removeActor()));
            GSound.playEffect("antDead" + MathUtils.random(1, 3));
        }

        void escape() {
            remove();

            // Pre-increment with == calls lose exactly once, on the fourth escape; the removed bug
            // is replaced by the spawner.
            if(++countEscape==4)lose();
            GSound.playEffect("lossAnt");
        }

        public boolean isOnScreen() {
            return Math.abs(getX()) < 360 && Math.abs(getY()) < 640;
        }

        Action moveAction() {

            return new Action() {

                @Override
                public boolean act(float delta) {
                    // A speed of 100 heading straight down with delta 0.016 moves 1.6 units.
                    moveBy(velocity.x * speed * delta, velocity.y * speed * delta);
                    return false;
                }
            };
        }

        public Bug randomizeDirection() {
            // Tilts the base vertical heading by up to 60 degrees either way, so bugs keep moving
            // broadly up or down.
            setDirection(new Vector2(0, flipped ? -1 : 1).rotateDeg(MathUtils.random(-60f, 60f)));
            return this;
        }

        public Bug randomizeSpeed() {
            // The int overload yields a whole speed from 50 to 200 inclusive.
            setSpeed(MathUtils.random(50, 200));
            return this;
        }

        Bug setDirectionXY(float x, float y) {
            // Normalizing leaves pace to speed alone; subtracting 90 makes heading (0,1), angle
            // 90, give rotation 0.
            velocity.set(x, y).nor();
            setRotation(velocity.angleDeg() - 90);
            return this;
        }

        Bug setDirection(Vector2 dir) {
            setDirectionXY(dir.x, dir.y);
            return this;
        }

        Bug setSpeed(float speed) {
            this.speed = speed;
            return this;
        }
    }
}
