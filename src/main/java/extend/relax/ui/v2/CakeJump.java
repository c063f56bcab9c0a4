/*
 * Runs a cake-stacking game in which a player actor jumps on tap and must land on a cake that
 * slides back and forth beside the top of the stack. The touch listener starts a rise, and a
 * per-frame action on the player applies gravity and tests against the last child of grCake, which
 * is always the current target cake. A landing stops that cake, scores, and calls newCake to spawn
 * the next faster one. A miss or a hit from below calls lose, which offers replay or revive. The
 * flags fall and end are shared between the listener, the player action and these methods.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;
import game.core.util.CollectionUtil;

import events.EventBus;

import ads.AdManager;

public class CakeJump extends LoadableUI {

    Actor player, wood_bar;
    Group grCake, grView;
    Actor touch;

    /**
     * Horizontal speed of the moving cake in pixels per second; loadLevel sets it to 400.
     */
    float cakeSpeed;
    /**
     * True while the player drops under the gravity step in the player action; false while rising
     * from a tap or standing on a cake.
     */
    boolean fall = false;

    Label lbScore;
    int score;
    boolean end = false;
    final float MAX_SPEED = 1200;
    /**
     * Side the newest cake entered from, -1 or 1; it stays 0 until the first newCake, so the wood
     * bar has zero horizontal scale until then.
     */
    int dirRandom;
    String[] cakes = new String[]{"cake", "pie", "donut"};

    @Override
    public void loadView() {
        super.loadView();

        addActor(clone.findActor("ui"));

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        grView = findActor("grView");
        grCake = grView.findActor("grCake");
        player = grView.findActor("player");
        wood_bar = grView.findActor("wood_bar");
        // Each frame the bar follows the top cake's y, is mirrored by dirRandom, and is pinned to
        // the cake's right edge when the cake came from the left, otherwise to its left edge;
        // returning false keeps it running.
        wood_bar.addAction(new Action() {
            @Override
            public boolean act(float v) {
                Actor lastcake = grCake.getChildren().peek();
                wood_bar.setY(lastcake.getY());
                wood_bar.setScaleX(dirRandom);
                if (dirRandom == -1) {
                    wood_bar.setX(lastcake.getX(Align.right), Align.right);
                } else {
                    wood_bar.setX(lastcake.getX(Align.left), Align.left);
                }
                return false;
            }
        });

        touch = GActor.get(findActor("touch")).get();
        touch.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Touch stays disabled until the next landing re-enables it, so a second tap
                // cannot start another jump in mid-air.
                touch.setTouchable(Touchable.disabled);
                fall = false;
                GActor.get(player).drawableResize("mouse_lump");
                GSound.playEffect("sfx_cake_jump");

                // Only when the 200 px rise ends does fall become true, which hands vertical
                // motion to the gravity step below.
                player.addAction(Actions.sequence(
                        Actions.moveBy(0, 200, .2f, Interpolation.fastSlow),
                        Actions.run(() -> {
                            fall = true;
                            GActor.get(player).drawableResize("mouse");
                        })
                ));
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        player.addAction(new Action() {
            // These are libGDX's shared static scratch rectangles, so both are fully set again
            // every frame before they are read.
            Rectangle playerBox = Rectangle.tmp;
            Rectangle cakeBox = Rectangle.tmp2;

            @Override
            public boolean act(float v) {
                Actor cake = grCake.getChildren().peek();
                // The player box is a 5 by 10 strip centered on the player's middle x, so only the
                // feet count; the cake box is 80% as wide and 50 px shorter, also centered.
                playerBox.set(player.getX(), player.getY(), 5, 10);
                playerBox.setX(player.getX(Align.center) - playerBox.getWidth() / 2);
                cakeBox.set(cake.getX(), cake.getY(), cake.getWidth() * .8f, cake.getHeight() - 50);
                cakeBox.setX(cake.getX(Align.center) - cakeBox.getWidth() / 2);
                if (!end) {
                    if (fall && playerBox.getY() < cakeBox.getY()) {
                        lose();
                        return false;
                    }

                    if (playerBox.overlaps(cakeBox)) {
                        // Touching the cake while still rising means it was hit from below; fall
                        // is forced true so the player keeps dropping after the loss.
                        if (!fall) {
                            fall = true;
                            lose();
                            return false;
                        }
                        touch.setTouchable(Touchable.enabled);
                        // Clearing actions stops the cake's sliding so it stays put as part of the
                        // stack.
                        cake.clearActions();
                        fall = false;

                        // This puts the player's feet on the top of the cake's box.
                        player.addAction(Actions.moveToAligned(player.getX(Align.center), cakeBox.getY() + cakeBox.getHeight(), Align.bottom, .1f));

                        boolean isHigh = isHighScore();
                        if (isHigh) {
                            effectHighScore();
                        }
                        // The first landing after loadLevel is on the lone base cake and scores
                        // nothing; later landings score 1, or 2 when aligned.
                        if (grCake.getChildren().size > 1) {
                            setScore(score + (isHigh ? 2 : 1));

                        }
                        newCake();

                        return false;
                    }
                }
                // Falls at 1000 px per second; this also runs after end is set, so the player
                // keeps dropping after a loss.
                if (fall) {
                    player.moveBy(0, -1000 * v);
                }
                return false;
            }
        });

        lbScore = findActor("lbScore");

        loadLevel();
    }

    private void effectHighScore() {
        GActor.get(grCake.getChildren().peek()).action(Actions.sequence(
                Actions.color(Color.RED, .1f),
                Actions.delay(.2f),
                Actions.color(Color.WHITE, .1f)
        ));
        GSound.playEffect("sfx_cake_match");
    }

    /**
     * Aligned means the top two centers differ by under 20 px, e.g. 310 and 295 differ by 15.
     */
    private boolean isHighScore() {
        int size = grCake.getChildren().size;
        if (size < 2) {
            return false;
        }
        Actor lastCake = grCake.getChildren().peek();
        Actor pre = grCake.getChildren().get(grCake.getChildren().size - 2);
        if (Math.abs(lastCake.getX(Align.center) - pre.getX(Align.center)) < 20)
            return true;
        return false;
    }

    /**
     * Places one base cake at (0, -400) and starts the player at y 200 with fall true, so the
     * first landing comes from gravity, not a tap.
     */
    private void loadLevel() {
        trackLevelStart();
        fall = true;
        end = false;

        grCake.clearChildren();
        GActor.get(randomCake()).pos(0, -400);
        player.setY(200);
        grView.setY(0);
        setScore(0);

        cakeSpeed = 400;
    }

    Actor randomCake() {
        String key = CollectionUtil.randomFromArray(cakes);
        return GActor.img(key + "_" + MathUtils.random(1, 5)).parent(grCake).get();
    }

    private void lose() {
        EventBus.post(EventType.END_GAME);
        end = true;
        // Of the two callbacks given to showRewarded, the first shows the popup again and the
        // second runs revive.
        delay(1, () -> {
            Popup popup = Popup.showPopupWithSetting().desc("SCORE: " + score);
            popup.bt1("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            }).bt3("REVIVE", () -> AdManager.showRewarded(() -> popup.show(), () -> revive()));
        });
        GSound.playEffect("sfx_die");
    }

    /**
     * Removes the top cake and puts the player 400 px above where it sat; fall is still true from
     * the loss, so the player drops onto the cake below.
     */
    private void revive() {
        if (score > 0) score--;
        end = false;
        player.setY(grCake.getChildren().peek().getY() + 400);
        grCake.getChildren().peek().remove();
    }

    private void setScore(int value) {
        score = value;
        lbScore.setText(score + "");
    }

    void newCake() {
        if (GUI.actorStagePos(player).y > 0) {
            // Moves grView so the player's center ends at y 0 in grView's parent.
            grView.addAction(Actions.sequence(Actions.moveTo(0, -player.getY(Align.center), .3f)));
        }
        Actor lastcake = grCake.getChildren().peek();
        Actor newcake = randomCake();
        dirRandom = !MathUtils.randomBoolean() ? -1 : 1;

        // The new cake's bottom sits 100 px below the last cake's top, and its x starts at 600 on
        // the side chosen by dirRandom.
        newcake.setY(lastcake.getY(Align.top) - 100, Align.bottom);
        newcake.setX(600 * dirRandom);
        GActor.get(newcake).action(new Action() {
            // Captured once, so it starts toward the middle and turns when its center passes 450
            // on the side it heads for, e.g. from 600 heading left it turns below -450.
            int direction = -dirRandom;

            @Override
            public boolean act(float delta) {
                getActor().moveBy(direction * delta * cakeSpeed, 0);
                if (getActor().getX(Align.center) * direction > 450) {
                    direction *= -1;
                }
                return false;
            }
        });

        // From 400 in steps of 20, the speed reaches exactly 1200 after 40 cakes and then stays
        // there.
        if (cakeSpeed < MAX_SPEED) {
            cakeSpeed = cakeSpeed + 20;
        }
    }
}
