/*
 * Runs an endless driving screen where the player dodges oncoming cars. One action on grView
 * scrolls the road down at speed plus time times ten, turns the distance into the score and keeps
 * a rolling set of road tiles. A second action spawns cars at random gaps, and a third checks each
 * car against the player and calls lose on a hit. The inner Player follows the touch sideways and
 * sets the shared slow flag, which both the scroll and the cars read. lose pauses and offers a
 * replay through loadLevel or a revive with a one-second shield.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import ads.AdManager;

public class Road extends LoadableUI {
    Group grCar, cars;

    Player player;
    float speed;
    float slowFactor = 0.5f;
    float time = 0;
    int score;
    /**
     * Player.steer clears this every frame and sets it again only while a touch is below the
     * player, so braking lasts as long as that touch.
     */
    boolean slow;
    /**
     * Starts true; it gates steering, collision checks and unpausing from the settings menu.
     */
    boolean end = true;
    GGroup ui, grView;

    Group grRoad, prefab;
    Label lbScore;

    //region method

    private void checkRandomRoad() {
        if (shouldRandomRoad()) {
            randomRoad();
        }
    }

    private void randomCar () {
        Actor car = ActorParser.cloneActor(cars.getChildren().random());
        // Cars sit in grCar under ui, not in grView, so they don't scroll with the road; each
        // moves itself at 1000 plus time times ten units per second, e.g. 1200 after 20 s (half
        // while braking), from y 800 until it is below y -1000.
        GActor.get(car).visible(true).parent(grCar).sclY(-1).pos(MathUtils.random(-150, 150), 800).action(Actions.sequence(new Action() {
            @Override
            public boolean act(float delta) {
                car.moveBy(0, -delta * (1000f + getSpeedByTime()) * (slow ? slowFactor : 1f));
                return car.getY() < -1000;
            }
        }, Actions.run(() -> {
            GSound.playEffect("sfx_enemyMove");
        }), Actions.removeActor()));
    }

    private void randomRoad() {
        Group group = (Group) ActorParser.cloneActor(prefab.getChildren().first());
        GActor.get(group).parent(grRoad).visible(true);

        if (grRoad.getChildren().size >= 2) {

            // Each new tile is sent to the back, so the first child is the newest earlier tile;
            // stacking 1280 above it builds the road upward, e.g. 0, 1280, 2560.
            float bot = grRoad.getChildren().first().getY();
            group.setY(bot + 1280);
        }

        GActor.img("bg_road").parent(group).pos(0,0).get().toBack();
        group.toBack();

        // The last child is the oldest tile, so no more than three tiles are kept.
        while (grRoad.getChildren().size > 3) {
            grRoad.getChildren().peek().remove();
        }
    }

    private void revive() {
        end = false;
        ui.setPause(false);
        player.shielded = true;
        // The shield is an action on this screen and lifts after one second, giving time to clear
        // the car that caused the crash.
        addAction(Actions.delay(1, Actions.run(() -> player.shielded = false)));

    }

    int getMeter () {
        // Score is in stage units, so 2500 units of scrolling reads as 2 m.
        return (int) (score * 0.001f);
    }

    float getSpeedByTime () {
        return time * 10f;
    }

    void loadLevel () {
        trackLevelStart();

        setScore(0);
        // With no tiles, shouldRandomRoad reports true until three tiles exist again.
        grRoad.clearChildren();

        grView.setY(0);

        ui.setPause(false);
        grCar.clearChildren();
        speed = 600;
        end = false;
        time = 0;

        player.reset();
        player.setX(0);
        GSound.playEffect("sfx_startCar");
    }

    private void lose () {

        end = true;
        Popup popup = Popup.showPopupWithSetting().desc("DISTANCE: " + getMeter() + " m");
        popup.bt1("REPLAY", () -> {
            loadLevel();
            AdManager.showInterstitial();
        }).bt3("REVIVE", () -> {
            // One callback shows the popup again, the other revives.
            AdManager.showRewarded(()->popup.show(), ()-> {
                revive();
            });
        });

        ui.setPause(true);
        GSound.playEffect("sfx_explosionEnemy");
        EventBus.post(EventType.END_GAME);
    }

    //endregion

    @Override
    public void loadView() {
        UIUtils.setStretchStage();
        super.loadView();

        addActor(ui = clone.findActor("ui"));

        //region setting
        GActor.get(findActor("icon_setting")).effBtn().addListener(() -> {
            ui.setPause(true);
            UIUtils.showMenuPopup(()-> {
                if (!end)
                    ui.setPause(false);
            });
        });

        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        //endregion

        lbScore = ui.findActor("lbScore");

        //getBy other
        cars = clone.findActor("cars");
        prefab = clone.findActor("prefab");

        this.grView = findActor("grView");
        // These actions read grRoad, player and lbScore, which are assigned later in this method;
        // that works because actions first run on a later act, and loadLevel at the end needs them
        // all set.
        grView.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                grView.moveBy(0, -(speed + getSpeedByTime()) * delta * (slow ? slowFactor : 1));

                setScore((int) Math.abs(grView.getY()));
                checkRandomRoad();
                time += delta;
                return false;
            }
        });
        grView.addAction(new Action() {
            // Starting at zero spawns a car on the first act; later gaps are random from 0.6 to
            // 1.5 s.
            float spawnTimer = 0;

            @Override
            public boolean act(float delta) {

                if ((spawnTimer -= delta) < 0) {
                    randomCar();
                    spawnTimer =  MathUtils.random(.6f, 1.5f);
                }
                return false;
            }
        });
        this.grRoad = GActor.group().parent(grView).get();

        //FOR LOSE

        grCar = GActor.group().parent(ui).get();

        grView.addAction(new Action() {
            Rectangle playerBox = new Rectangle(0,0,50,50);
            Rectangle carBox = new Rectangle(0,0,50,50);
            @Override
            public boolean act(float delta) {
                // Skipping while ended keeps lose from firing every frame; skipping while shielded
                // gives the revive its grace period.
                if (end || player.shielded)
                    return false;

                playerBox.setCenter(player.getX(), player.getY());
                for (Actor car : grCar.getChildren()) {
                    carBox.set(car.getX(), car.getY(), car.getWidth(), car.getHeight());

                    if (playerBox.overlaps(carBox)) {
                        lose();
                        break;
                    }
                }

                return false;
            }
        });

        player = new Player();
        GActor.get(player).parent(ui).pos(0, -200).get();

        loadLevel();
    }

    void setScore(int score) {
        this.score = score;
        lbScore.setText("DISTANCE: " + getMeter() + " m");
    }

    boolean shouldRandomRoad() {
        // The oldest tile is replaced once its bottom is more than 1280 units below the view, one
        // full tile off screen.
        if (grRoad.getChildren().size < 3) {
            return true;
        }
        Actor actor = grRoad.getChildren().peek();
        return grView.getY() + actor.getY() < -1280;
    }

    class Player extends GGroup {
        Action turnAction;
        boolean shielded = false;

        Vector2 touchPoint = new Vector2();
        Player () {
            GActor.img("super car").parent(this).sclSize(0.8f).pos(0, 0).origin(Align.center).get();
        }

        private void steer () {
            if (end)
                return;
            slow = false;

            if (Gdx.input.isTouched(0)) {
                int x = Gdx.input.getX();
                int y = Gdx.input.getY();

                getStage().screenToStageCoordinates(touchPoint.set(x, y));

                float touchedX = touchPoint.x, touchedY = touchPoint.y;

                if (touchedY < getY())
                    brake();

                final float relativeX = touchedX - getX();

                // getX plus relativeX is the touch x, so the target is the touch x clamped to the
                // -150 to 150 lane.
                float nextX = MathUtils.clamp(getX() + relativeX, -150, 150);

                float disX = nextX - getX();
                float dis = Math.abs(disX);

                int dir = disX > 0 ? 0 : 1;
                if (dis > 0) {
                    // Reissued each frame, the move chases the finger at 1000 units per second, or
                    // 500 while braking; e.g. 100 units takes 0.1 s, or 0.2 s.
                    GActor.get(this).clearAction().action(Actions.moveTo(nextX, getY(), dis / 500f * (slow ? 1f : slowFactor)));
                    // Tilt goes from 10 to 40 degrees as the gap grows to 30 units, e.g. 15 gives
                    // 25; a move to the right makes it negative.
                    float angle = MathUtils.lerp(10, 40, MathUtils.clamp(dis / 30f, 0, 1));
                    angle *= (dir == 0 ? -1 : 1);

                    if (turnAction != null)
                        removeAction(turnAction);
                    turnAction = Actions.rotateTo(angle, .1f);

                    GActor.get(this).action(turnAction);
                } else {
                    reset();
                }
            } else {
                reset();
            }
        }

        private void brake () {
            slow = true;
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            steer();
        }

        /**
         * Eases back to upright over 0.2 s; steer calls this when there is no touch or the car is
         * already at its target.
         */
        void reset () {
            turnAction = Actions.rotateTo(0, .2f);
            GActor.get(this).clearAction().action(turnAction);
        }
    }
}
