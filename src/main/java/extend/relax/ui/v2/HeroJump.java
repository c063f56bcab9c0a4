/*
 * A vertical endless-jump minigame screen: loadView wires prefabs, scrolling layers, a tap
 * listener and a skin picker, then loadLevel resets the run. A per-frame action on grEnemy spawns
 * enemies and occasional items and derives the distance score from how far bg has moved since
 * initY. Each tap calls jump, which sends the player to the mirrored X 100 units higher, after
 * which moveCamera shifts grView to follow. Enemies and items carry collider actions that test
 * overlap with the player's first child every frame. Touching an enemy while landed and unshielded
 * calls lose, which pauses and offers replay or revive.
 */
package extend.relax.ui.v2;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import anim.FrameAnimAction;

import ads.AdManager;
import util.MoveActionFactory;

public class HeroJump extends LoadableUI {
    Group grView, grEnemy, grItem, grPlayer;
    Actor bg;
    Label lbScore;
    Group enemyPrefab, itemPrefab;
    float initY;
    /**
     * Shared scroll speed in units per second, read every frame by each scroll action; loadLevel
     * resets it to 500 and randomEnemy raises it.
     */
    float speed;
    int score;
    FrameAnimAction fbfAction;

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        enemyPrefab = clone.findActor("enemy");
        itemPrefab = clone.findActor("item");
        grView = findActor("grView");
        lbScore = findActor("lbScore");
        grEnemy = grView.findActor("grEnemy");
        grItem = grView.findActor("grItem");
        grPlayer = grView.findActor("grPlayer");
        // The player's starting X, kept so loadLevel can put the player back on the same wall.
        leftX = grPlayer.getX();

        // Auto-remove is off so this action stays attached and setSkin can swap its frame prefix
        // later.
        fbfAction = new FrameAnimAction().setFrames("skin_0_", 0, 1).setPlayMode(Animation.PlayMode.LOOP).setFrameDuration(0.1f).setRepeat(4).setAutoRemove(false);
        GActor.get(grPlayer.getChild(0)).action(fbfAction);


        Group bamboo = UIUtils.scrollBackgroundVer(findActor("grBamboo"), false);
        bg = UIUtils.scrollBackgroundVer(findActor("bg"), false);
        // All four layers read the same speed field, so each increase in randomEnemy speeds them
        // up together.
        scroll(bamboo);
        scroll(bg);
        scroll(grEnemy);
        scroll(grItem);

        // spawns enemies/items once the last enemy has scrolled far enough and updates the distance
        grEnemy.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (checkSpawnEnemy()) {
                    randomEnemy();
                    // random(0, 4) is inclusive, so an item comes with roughly one enemy in five.
                    if (MathUtils.random(0, 4) == 0) {
                        randomItem();
                    }
                    nextDst = MathUtils.random(200, 500);
                }
                // Example: if bg has moved 2500 units down from initY, 2500 * 0.001 = 2.5,
                // truncated to a shown distance of 2 m.
                setScore((int) Math.abs((bg.getY() - initY) * 0.001f));

                // Returning false keeps this action attached for the life of grEnemy.
                return false;
            }
        });
        GActor.get(findActor("touch")).visible(true).addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                jump();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        Group skinList = GActor.group().get();
        // The bound is inclusive, so SKIN_COUNT + 1 skin images are built.
        for (int i = 0; i <= StickHero.SKIN_COUNT; i++) {
            Group skinItem = GActor.group().parent(skinList).get();
            GActor.img("skin_" + i).parent(skinItem).get();
        }
        new UIUtils.ScrollControl().setScroll(this, skinList, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id);
            }

            @Override
            public void onSetCloneItem(Group cloneItem) {

            }
        }, UserData.get().unlockSet.stickHero);

        loadLevel();
    }

    void setSkin(int id) {
        fbfAction.setFrames("skin_" + id + "_", 0, 1);
    }

    float leftX;

    private void loadLevel() {
        // The baseline for the score is taken here, so each new run starts counting from the
        // current bg position.
        initY = bg.getY();
        speed = 500;
        // Must be set before jump() below, since jump returns at once while canJump is false; that
        // call launches the player off the starting wall.
        canJump = true;
        grPlayer.setX(leftX);

        // Removing the children also drops their collider and cleanup actions with them.
        grEnemy.clearChildren();
        grItem.clearChildren();
        shield(false);
        jump();


        setScore(0);
    }

    float nextDst = 0;

    private boolean checkSpawnEnemy() {
        if (grEnemy.getChildren().size == 0) {
            return true;
        }
        // peek returns the most recently added enemy; a new one spawns once it has fallen below
        // stage y -nextDst, so with nextDst 300 the newest enemy must first scroll from y 700 down
        // past -300.
        Vector2 pos = GUI.actorStagePos(grEnemy.getChildren().peek());

        return pos.y < -nextDst;
    }

    boolean canJump = false;

    private void jump() {
        if (!canJump) return;
        GSound.playEffect("sfx_hero_jump");
        canJump = false;
        float posX = grPlayer.getX();
        // The player is on the left wall when X is negative; the angle and horizontal flip then
        // face the right wall for the jump.
        boolean flip = posX < 0;
        float angle = flip ? 90 : 270;
        float scaleX = flip ? 1 : -1;

        // Moving to -posX mirrors across x = 0, so from -250 the player lands at 250; canJump
        // becomes true only when the 0.3 s move finishes, so taps during flight are ignored.
        GActor.get(grPlayer).sclX(scaleX).action(Actions.sequence(Actions.moveTo(-posX, grPlayer.getY() + 100, 0.3f),
                Actions.run(() -> {
                    canJump = true;
                    moveCamera();
                })
        )).action(Actions.rotateTo(angle, 0.2f));
    }

    private void randomItem() {
        // Stage y 700 is converted into grItem's local space, because grItem has scrolled and its
        // local origin no longer matches the stage.
        float worldY = grItem.stageToLocalCoordinates(new Vector2(0, 700)).y;
        Actor item = GActor.get(ActorParser.cloneActor(itemPrefab.getChildren().get(0))).parent(grItem).pos(
                MathUtils.random(-300, 300),
                worldY + MathUtils.random(100, 200)
        ).get();
        item.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Items that scroll below stage y -700 are dropped so grItem does not keep
                // growing.
                if (GUI.actorStagePos(item).y < -700) {
                    item.remove();
                }
                return false;
            }
        });
        setItem(item);
    }

    private void revive() {
        shield(true);
    }

    private void setItem(Actor actor) {
        // Only the name "i1" gets behaviour; other item names are added with no collider.
        switch (actor.getName()) {
            case "i1":
                // The pickup collider sits on child 1; it grants the shield and removes the item,
                // so the callback does not repeat on later frames.
                addCollider(((Group) actor).getChild(1), () -> {
                    shield(true);
                    GSound.playEffect("sfx_hero_jump_point");
                    actor.remove();
                });
                break;
        }
    }

    private void setScore(int value) {
        score = value;
        lbScore.setText("DIST: " + score + " m");
    }

    void moveCamera() {
        // Moves grView so the player ends 200 units below grView's origin in its parent; since
        // each jump raises the player 100, grView drops 100 per jump.
        grView.addAction(Actions.moveTo(0, -grPlayer.getY() - 200, 0.5f));
    }

    void randomEnemy() {
        // Each spawned enemy adds 5 to speed, so after 20 enemies the layers scroll at 600.
        speed += 5;
        Group enemy = (Group) ActorParser.cloneActor(enemyPrefab.getChildren().random());
        grEnemy.addActor(enemy);
        enemy.setY(grEnemy.stageToLocalCoordinates(new Vector2(0, 700)).y);
        // The side sign mirrors both the prefab's X and its facing, putting the enemy on either
        // wall.
        int side = MathUtils.randomBoolean() ? 1 : -1;
        enemy.setX(enemy.getX() * side);
        enemy.setScaleX(side);
        enemy.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (GUI.actorStagePos(this.getActor()).y < -1000) {
                    enemy.remove();
                }
                return false;
            }
        });

        setEnemy(enemy);
    }

    void scroll(Actor actor) {
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                this.getActor().moveBy(0, -speed * delta);
                return false;
            }
        });
    }

    boolean isShield() {
        return getShield().isVisible();
    }

    Actor getShield() {
        return grPlayer.getChild(1);
    }

    void setEnemy(Group enemy) {
        // e1 is a runner that paces sideways, e2 is a static obstacle, e3 throws shurikens and e4
        // flies while its eye and wing blink.
        switch (enemy.getName()) {
            case "e1":
                Actor run = enemy.findActor("enemyRun");
                run.addAction(new FrameAnimAction().setFrames("herojump_enermy2_run", 1, 2).setPlayMode(Animation.PlayMode.LOOP).setRepeat(4).setFrameDuration(0.1f));
                moveEnemy(run, 600, 360);
                setEnemyCollide(run);
                GSound.playEffect("enemy_squirrel");
                break;
            case "e2":
                setEnemyCollide(enemy.getChild(0));
                break;
            case "e3":
                Actor shuriken = enemy.findActor("enemyShuriken");
                // The original shuriken only serves as a hidden template for clones.
                shuriken.setVisible(false);
                setEnemyCollide(enemy);
                // periodically throws a clone of the shuriken
                GActor.get(enemy).action(MoveActionFactory.repeat(0.8f, () -> {
                    Actor cloned = ActorParser.cloneActor(shuriken);
                    // Each clone spins forever, travels 1000 units in 1 second relative to the
                    // thrower, then removes itself.
                    GActor.get(cloned).parent(enemy).pos(0, 0).clearAction().visible(true).action(Actions.forever(Actions.rotateBy(10))).action(Actions.sequence(Actions.moveBy(1000, 0, 1), Actions.removeActor()));
                    GSound.playEffect("sfx_hero_spinning_move");
                    setEnemyCollide(cloned);
                }));
                break;
            case "e4":
                Actor eye = enemy.getChild(0), wing = enemy.getChild(1);
                wing.setVisible(false);
                setEnemyCollide(eye);
                // Every 0.2 s eye and wing swap visibility; only the eye has a collider.
                enemy.addAction(MoveActionFactory.repeat(0.2f, () -> {
                    eye.setVisible(!eye.isVisible());
                    wing.setVisible(!eye.isVisible());
                }));
                GSound.playEffect("sfx_hero_wing");
                moveEnemy(enemy, 600, 400);
                break;
        }
    }

    void moveEnemy(Actor enemy, float speed, float limit) {
        // A one-element array lets the anonymous action flip the direction; it starts moving
        // toward the centre, so an enemy at positive X first moves left.
        int[] dir = new int[]{enemy.getX() > 0 ? -1 : 1};
        enemy.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                this.getActor().moveBy(dir[0] * speed * delta, 0);
                // Reverses once the enemy is past limit in its current direction, e.g. with limit
                // 360 and dir 1 when X exceeds 360, and mirrors its facing.
                if (this.getActor().getX() * dir[0] > limit) {
                    dir[0] *= -1;
                    this.getActor().setScaleX(-this.getActor().getScaleX());
                }
                return false;
            }
        });
    }

    void setEnemyCollide(Actor enemy) {

        addCollider(enemy, () -> {
            // A hit counts only when the player has no shield and is landed, since canJump is
            // false during a jump, so passing through enemies mid-air is harmless.
            if (!isShield() && canJump) {
                lose();
            }
        });
    }


    void addCollider(Actor enemy, Runnable runnable) {
        enemy.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // Rectangle.tmp and tmp2 are shared static rectangles, so the two results are
                // valid only within this call.
                Rectangle rectA = setRect(Rectangle.tmp, grPlayer.getChild(0));
                Rectangle rectB = setRect(Rectangle.tmp2, enemy);
                if (rectA.overlaps(rectB)) {
                    runnable.run();
                }
                return false;
            }
        });
    }

    void lose() {
        EventBus.post(EventType.END_GAME);
        GSound.playEffect("sfx_die");
        setPause(true);
        Popup popup = Popup.showPopupWithSetting().desc("DISTANCE: " + score + "m");
        // Replay unpauses and restarts the run from loadLevel.
        popup.bt1("REPLAY", () -> {
            setPause(false);
            loadLevel();
            AdManager.showInterstitial();
        }).bt3("REVIVE", () -> {
            // The first callback shows the popup again; the second resumes play and revives by
            // granting the shield.
            AdManager.showRewarded(() -> {
                popup.show();
            }, () -> {
                setPause(false);
                revive();
            });
        });
    }


    Rectangle setRect(Rectangle rectTmp, Actor a) {
        Vector2 pos = GUI.actorStagePos(a);
        rectTmp.setSize(a.getWidth(), a.getHeight());
        // The actor's stage position is used as the rectangle centre, and raw width and height are
        // used without scale.
        rectTmp.setCenter(pos.x, pos.y);
        return rectTmp;
    }

    void shield(boolean visible) {
        Actor shield = getShield();
        shield.setVisible(visible);
        if (visible) {
            // Clearing actions drops any pending timer, so a second pickup restarts the 5-second
            // shield instead of being cut short by the earlier one.
            shield.clearActions();
            shield.addAction(Actions.delay(5, Actions.run(() -> {
                shield(false);
            })));
        }
    }
}
