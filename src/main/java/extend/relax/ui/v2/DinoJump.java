/*
 * Runs an endless runner in which the player stays in place while the enemy group, the ground and
 * the background move left at a speed that rises over time. The score is the number of seconds
 * survived. A touch above the player's y sets a jump flag, and a touch below it sets a crouch flag
 * that holds until release; the nested Player state machine reads these flags each frame. Two
 * actions on grEnemy scroll, spawn and prune obstacles and test collisions. A hit calls lose,
 * which freezes input and offers replay, or a revive with one second of immunity.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import anim.FrameAnimAction;

import ads.AdManager;

public class DinoJump extends LoadableUI {
    GGroup grView;
    GGroup grMove;
    Image player;
    Player playerController;

    Group grEnemy, obstacle;
    /**
     * score counts seconds survived as a float; speed is the scroll speed in px per second, 700 at
     * start and raised toward MAX_SPEED.
     */
    float score, speed;
    final float MAX_SPEED = 1200;
    boolean end = false, immortal = false;

    /**
     * Static, so it is shared by every instance and by the nested Player; loadView sets it from
     * the ground's top edge.
     */
    static float groundY;
    Label lbScore;

    Actor touch;

    /**
     * Only enemies whose horizontal span crosses the player's get the box test. The player box is
     * half width, full height and centered; the enemy box is 60% of width and height, anchored at
     * the enemy's bottom left. The first hit ends the loop.
     */
    private void checkCollide() {
        if (end) {
            return;
        }
        if (immortal) {
            return;
        }

        Rectangle rectPlayer = Rectangle.tmp;
        Rectangle rectEnemy = Rectangle.tmp2;
        rectPlayer.set(player.getX(), player.getY(), player.getWidth() * .5f, player.getHeight());
        rectPlayer.setCenter(player.getX(Align.center), player.getY(Align.center));
        for (Actor actor : grEnemy.getChildren()) {
            // Adds the group's offset, because enemies sit in grEnemy's local frame while grEnemy
            // itself moves left.
            float xActor = actor.getX() + grEnemy.getX();
            if ((xActor + actor.getWidth()) > player.getX() && xActor < player.getX(Align.right)) {
                rectEnemy.set(xActor, actor.getY(), actor.getWidth() * .6f, actor.getHeight() * .6f);
                if (rectPlayer.overlaps(rectEnemy)) {
                    lose();
                    break;
                }
            }
        }
    }

    /**
     * Scans from the first child and stops at the first one not yet past -800, so it relies on
     * children being in spawn order with the leftmost first. Removal is done in a second loop so
     * the index walk is not disturbed.
     */
    private void checkRemoveObstacles() {
        Array<Actor> obstaclesRemove = new Array<>();
        for (int i = 0; i < grEnemy.getChildren().size; i++) {
            Actor enemy = grEnemy.getChild(i);
            if (enemy.getX() + grEnemy.getX() < -800f) {
                obstaclesRemove.add(enemy);
            } else {
                break;
            }
        }

        for (Actor remove : obstaclesRemove) {
            remove.remove();
        }
    }

    /**
     * grEnemy's position is not reset; new spawns still appear on screen because getXSpawn
     * converts a stage x into the group's current local frame.
     */
    private void loadLevel() {
        trackLevelStart();
        score = 0f;
        speed = 700;

        playerController.player.setY(groundY, Align.bottom);
        playerController.setState(Player.State.RUN);
        grEnemy.clearChildren();

        touch.setTouchable(Touchable.enabled);

        end = false;
        playerController.pause = false;

        // Adding zero only refreshes the label with the reset score.
        addScore(0);
    }

    private void lose() {
        EventBus.post(EventType.END_GAME);
        end = true;
        playerController.setState(Player.State.DIE);
        touch.setTouchable(Touchable.disabled);
        // Pausing the controller stops both its animation updates and its input handling until
        // revive or loadLevel clears it.
        playerController.pause = true;
        delay(.1f, () -> {
            Popup popup = Popup.showPopupWithSetting().desc("GAME OVER");
            popup.bt1("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            }).bt3("REVIVE", () -> AdManager.showRewarded(() -> popup.show(), () -> revive()));
        });
        GSound.playEffect("sfx_die");
    }

    private void onTouch(InputEvent event) {
        // Compares the touch's stage y with the player's y, so touches above the player's bottom
        // edge jump and those at or below it crouch.
        if (event.getStageY() > player.getY()) {
            playerController.inputJump = true;
        } else {
            playerController.inputCrouch = true;
        }
    }

    private void randomEnemy() {
        checkRemoveObstacles();
        // MathUtils.random(0, 4) is inclusive, so one call in five spawns a flying enemy;
        // otherwise one or two ground obstacles are cloned from random templates in the obstacle
        // group.
        if (MathUtils.random(0, 4) == 0) {
            randomFlyEnemy();
        } else {
            int amtSpawn = MathUtils.random(1, 2);
            float xSpawn = getXSpawn();

            Actor preEnemy = null;
            for (int i = 0; i < amtSpawn; i++) {
                Actor enemy = ActorParser.cloneActor(obstacle.getChildren().random());
                grEnemy.addActor(enemy);
                enemy.setX(xSpawn, Align.left);
                enemy.setY(groundY, Align.bottom);
                if (preEnemy != null) {
                    // A second obstacle goes 5 px right of the first, making one wider block.
                    enemy.setX(preEnemy.getX(Align.right) + 5, Align.left);
                }
                preEnemy = enemy;
            }
        }
    }

    void randomFlyEnemy() {
        // Flying enemies start 300 px further right and 90 px above the ground, loop frames 1 and
        // 2 of the chosen name, and move left at 300 px per second on top of the group scroll.
        float xSpawn = getXSpawn() + 300;
        int index = MathUtils.random(0, flys.length - 1);
        GActor.img(flys[index] + "1").parent(grEnemy)
                .action(new FrameAnimAction().setFrames(flys[index], 1, 2).setAlign(Align.bottom).setPlayMode(Animation.PlayMode.LOOP).setFrameDuration(.1f))
                .pos(xSpawn, groundY + 90, Align.bottom)
                .action(new Action() {
                    @Override
                    public boolean act(float v) {
                        getActor().moveBy(-v * 300, 0);
                        return false;
                    }
                })
                .get();
    }

    float getXSpawn() {
        // Converts stage x 800 into grEnemy's local x, so enemies appear at the same screen spot
        // however far the group has scrolled.
        return grEnemy.stageToLocalCoordinates(new Vector2(800, 0)).x;
    }

    private void revive() {
        playerController.pause = false;
        end = false;
        touch.setTouchable(Touchable.enabled);
        // Enemies are not cleared, so checkCollide is skipped for 1 s to let the player pass the
        // obstacle that caused the loss.
        immortal = true;
        delay(1f, () -> {
            immortal = false;
        });
        playerController.setState(Player.State.RUN);
    }

    private void addScore(float delta) {
        score += delta;
        // The label shows the truncated whole number, so 3.9 seconds shows as 3.
        lbScore.setText((int) score + "");
    }

    @Override
    public void loadView() {
        super.loadView();

        addActor(clone.findActor("ui"));
        UIUtils.rotateGame();

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        grView = findActor("grView");
        player = grView.findActor("player");
        playerController = new Player(player);
        // Drives the Player state machine once per frame through an action on the player actor.
        player.addAction(new Action() {
            @Override
            public boolean act(float v) {
                playerController.update(v);
                return false;
            }
        });
        lbScore = findActor("lbScore");

        obstacle = clone.findActor("obstacle");
        grMove = grView.findActor("grMove");
        grEnemy = grMove.findActor("grEnemy");
        grEnemy.addAction(new Action() {
            @Override
            public boolean act(float v) {
                if (end) return false;
                // Speed grows by 15 px per second each second until it reaches MAX_SPEED; from 700
                // that takes about 33 s.
                if (speed < MAX_SPEED) {
                    speed += 15 * v;
                }
                grEnemy.moveBy(-speed * v, 0);
                // Adds the frame time, so the score counts seconds while the game is not over.
                addScore(v);
                return false;
            }
        });


        Actor bg = grView.findActor("bg");
        UIUtils.setBackgroundRotate(bg);

        Actor ground = grMove.findActor("ground");
        // groundY is taken from the ground's top edge, and obstacles stand on that line.
        ground.setY(-GStage.get().halfStageW, Align.bottom);
        Actor groundScroll = UIUtils.scrollBackground(ground, true);
        groundY = ground.getY(Align.top);

        Actor bgScroll = UIUtils.scrollBackground(bg, true);

        // Added after the movement action, so it runs after it each frame and collisions use this
        // frame's enemy positions.
        grEnemy.addAction(new Action() {
            float spawnCd = 0, dis = 0;

            @Override
            public boolean act(float v) {
                if (end) return false;
                groundScroll.moveBy(-speed * v, 0);
                // The background scrolls at half the ground's speed.
                bgScroll.moveBy(-speed * v * .5f, 0);

                // dis holds seconds since the last spawn. The next delay is 600 to 900 px divided
                // by the current speed, e.g. about 0.86 to 1.29 s at speed 700. spawnCd starts at
                // 0, so the first frame spawns at once.
                dis += v;
                if (dis > spawnCd) {
                    dis = 0;
                    spawnCd = MathUtils.random(600, 900) / speed;
                    randomEnemy();
                }
                checkCollide();
                return false;
            }
        });

        // A 1280 by 1280 actor over grView catches the touches; crouch lasts only while a finger
        // is down, since touchUp clears it.
        touch = GActor.get(new Actor()).size(1280, 1280).parent(grView).pos(0, 0).addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onTouch(event);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                playerController.inputCrouch = false;
            }
        }).get();

        loadLevel();
    }

    String[] flys = new String[]{"dino_fly", "seagull_"};

    /**
     * Holds the run and crouch frame animations without adding them to the actor; update advances
     * them by hand, so pausing freezes them.
     */
    public static class Player {
        Actor player;
        State state = State.RUN;
        FrameAnimAction animRun, animCrouch;
        float initY;
        boolean pause = false;
        boolean inputJump;
        boolean inputCrouch;

        Player(Actor player) {
            this.player = player;
            animRun = new FrameAnimAction().setFrames("dino_run_", 1, 2).setPlayMode(Animation.PlayMode.LOOP).setFrameDuration(.1f).setAlign(Align.bottom);
            animRun.setActor(player);
            animCrouch = new FrameAnimAction().setFrames("dino_crouch_", 1, 2).setPlayMode(Animation.PlayMode.LOOP).setFrameDuration(.1f).setAlign(Align.bottom);
            animCrouch.setActor(player);
            initY = groundY;
        }

        /**
         * A repeat of the current state is ignored. JUMP rises 250 px over 0.3 s, comes down over
         * 0.3 s, then returns to RUN by itself.
         */
        void setState(State state) {
            if (this.state == state) return;
            this.state = state;
            if (state == State.JUMP) {
                player.addAction(Actions.sequence(
                        Actions.moveBy(0, 250, .3f, Interpolation.fastSlow),
                        Actions.moveBy(0, -250, .3f, Interpolation.slowFast),
                        Actions.run(() -> setState(State.RUN))
                ));
                GSound.playEffect("sfx_dino_jump");
            } else if (state == State.CROUCH) {
                GSound.playEffect("sfx_dino_wing");
            }
        }

        /**
         * inputJump is cleared at the end of each unpaused frame, so one touch gives at most one
         * jump, while inputCrouch stays set until touchUp. DIE has no case, so no animation
         * advances in that state.
         */
        void update(float v) {
            if (pause) return;
            switch (state) {
                case RUN:
                    // Jump is checked before crouch and wins over it. During JUMP, input is
                    // ignored.
                    if (inputJump) setState(State.JUMP);
                    else if (inputCrouch) setState(State.CROUCH);
                    animRun.act(v);
                    break;
                case JUMP:
                    animRun.act(v);
                    break;
                case CROUCH:
                    // From CROUCH a new jump touch starts a jump, and releasing the touch returns
                    // to RUN.
                    if (inputJump) setState(State.JUMP);
                    if (!inputCrouch) setState(State.RUN);
                    animCrouch.act(v);
                    break;
            }
            inputJump = false;
        }

        enum State {
            CROUCH, RUN, JUMP, DIE
        }
    }
}
