/*
 * A knife-throwing game on a rotating board. Tapping the "touch" actor sends the current knife
 * upward until it reaches the board, and stickKnife then reparents it into the board's "knifes"
 * group. If its tip lands within 50 units of an already stuck knife, the level is lost; otherwise
 * count rises, and reaching countWin wins the level. The fields board, knife, knifes, count and
 * countWin are rebuilt by loadLevel, which calls newBoard before newKnife and resets count, so
 * every level starts from a fresh board template.
 */
package extend.relax.ui;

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

import game.core.scene2d.GActor;
import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;
import util.MoveActionFactory;

public class Knife extends LoadableUI {

    Actor imBoard;
    Group board, knifes, grView, grLevels, grKnifeCount;
    Label lbLevel;

    /**
     * countWin is the number of knives needed to clear the level and is recomputed in loadLevel;
     * count is how many knives have stuck so far in the current level.
     */
    int countWin = 3, count = 0;
    String[] boardNames, knifeNames;
    /**
     * animCounts is indexed by boardId and gives how many break pieces, named name_1 to name_n,
     * effectBreak spawns; speeds is the pool rotateBoard picks a base speed from.
     */
    int[] animCounts;
    float[] speeds;
    Actor knife;
    /**
     * boardId keeps the last board so newBoard can pick a different one; knifeId is set by the
     * knife scroll selector and indexes knifeNames.
     */
    int boardId, knifeId, level;

    @Override
    public void loadView() {
        super.loadView();
        // clone must already be filled by setData before loadView runs.
        addActor(clone.findActor("ui"));
        findActor("touch").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                throwKnife();
            }
        });
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        grKnifeCount = findActor("grKnifeCount");

        // grLevels holds everything that belongs to one level (board, flying knife, debris) and is
        // emptied by loadLevel; with touch disabled, none of its actors take input.
        grLevels = GActor.group().parent(this).get();
        grLevels.setTouchable(Touchable.disabled);
        grView = clone.findActor("levels");
        lbLevel = findActor("lbLevel");

        // These arrays must be filled before loadLevel at the end of this method, and animCounts
        // needs one entry per board name.
        boardNames = new String[]{"wood", "wheel", "watermelon", "knight armor", "viruss"};
        knifeNames = new String[]{"sword_1", "sword_2", "knief", "knork"};
        animCounts = new int[]{8, 7, 9, 7, 1};
        speeds = new float[]{0.5f, 1f, 1.5f, 2f, 2.5f, 3f};

        // One group is added per knife name, in knifeNames order, so the id the scroll control
        // reports can index knifeNames directly.
        Group view = GActor.group().get();
        for (String knifeName : knifeNames) {
            Group grAnim = GActor.group().parent(view).get();
            GActor.img(knifeName)
                    .parent(grAnim)
                    .moveBy(0, -30)
                    .get();
        }
        new UIUtils.ScrollControl().setScroll(this, view, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                knifeId = id;
                // Changing the selection reskins the knife waiting to be thrown and redraws the
                // remaining-knife icons in the new style.
                GActor.get(knife).drawableResize(knifeNames[knifeId]);
                updateKnifeCount();
            }

            @Override
            public void onSetCloneItem(Group cloneItem) {

            }
        }, UserData.get().unlockSet.knife);

        level = 1;
        loadLevel();
    }

    void replay() {
        level = 1;
        loadLevel();
    }

    /**
     * Disabling touch on the whole screen ignores further throws; effectLose reloads the same
     * level after 2 seconds, which re-enables touch, while the popup's REPLAY goes back to level
     * 1.
     */
    void lose() {
        setTouchable(Touchable.disabled);
        effectLose();
        GSound.playEffect("knife_break");

        UIUtils.setPopupGoOut(Popup.showPopupWithSetting()
                .desc("FAILED LEVEL " + level)
                .bt1("REPLAY", new Runnable() {
                    @Override
                    public void run() {
                        replay();
                        AdManager.showInterstitial();
                    }
                }));
        EventBus.post(EventType.END_GAME);
    }


    void win() {
        // level is raised before the delayed loadLevel, so the reload shows the next level.
        level++;
        setTouchable(Touchable.disabled);
        getStage().unfocusAll();
        effectBreak();
        addAction(Actions.delay(2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                loadLevel();
            }
        })));
        GSound.playEffect("knife_win");
    }

    /**
     * The loop runs backwards because addActorNotChangePosition moves each knife out of knifes,
     * shrinking the child list as it goes. Each knife gets the board's rotation added so it keeps
     * its on-screen angle once outside the board. It then arcs up to a random point b and falls to
     * y -600 before removing itself. For example, random(3, 5) = 4 with a positive sign spins it
     * to 180 + 1440 = 1620 degrees.
     */
    void effectKnifes() {
        for (int i = knifes.getChildren().size - 1; i >= 0; i--) {
            Actor actor = knifes.getChild(i);
            GUI.addActorNotChangePosition(actor, grLevels);
            Vector2 a = new Vector2(actor.getX(Align.center), actor.getY(Align.center));
            Vector2 b = new Vector2(a.x + MathUtils.random(-200, 200), actor.getY(Align.center) + MathUtils.random(200, 500));
            Vector2 c = new Vector2(b.x, -600);
            GActor.get(actor)
                    .clearAction()
                    .rotate(actor.getRotation() + board.getRotation())
                    .action(Actions.sequence(MoveActionFactory.move(a, b, MathUtils.random(800, 1000))))
                    .action(Actions.sequence(
                            Actions.rotateTo(180 + (MathUtils.randomBoolean() ? 1 : -1) * 360 * MathUtils.random(3, 5), MathUtils.random(0.2f, 0.4f)),
                            Actions.delay(.05f),
                            MoveActionFactory.move(b, c, 1500f),
                            Actions.removeActor()
                    ))
                    .get();
        }
    }

    void effectBreak() {
        effectKnifes();
        // A virus board spawns 10 copies of its "_1" piece instead of using animCounts. Other
        // boards spawn pieces name_1 to name_n; the wheel, for example, spawns wheel_1 to wheel_7.
        // Each piece flies 1200 units in a random direction over 0.5 to 1 second.
        boolean isVirus = boardNames[boardId].contains("virus");
        int animCount = animCounts[boardId];
        if (isVirus)
            animCount = 10;
        for (int i = 1; i <= animCount; i++) {
            Vector2 vel = new Vector2(1, 0).rotateDeg(MathUtils.random(0, 360)).scl(1200);
            String boardAnim = this.boardNames[this.boardId] + "_" + i;
            if (isVirus)
                boardAnim = this.boardNames[this.boardId] + "_1";

            GActor.img(boardAnim)
                    .parent(grLevels)
                    .pos(board)
                    .rotate(MathUtils.random(0, 360))
                    .action(Actions.sequence(Actions.moveBy(vel.x, vel.y, MathUtils.random(0.5f, 1f)), Actions.removeActor()))
                    .get();
        }
        // The board is detached only after effectKnifes has moved its knives into grLevels, so
        // they are not removed with it.
        board.remove();
    }

    private void loadLevel() {

        trackLevelStart();

        setTouchable(Touchable.enabled);
        // Clearing first discards the previous board, the leftover knife and any debris before the
        // new ones are added.
        grLevels.clearChildren();
        newBoard();
        newKnife();
        count = 0;
        // Level 1 needs 4 knives, level 5 needs 8, and from level 12 onward the count stays capped
        // at 15.
        countWin = MathUtils.clamp(level + 3, 3, 15);
        updateKnifeCount();
        lbLevel.setText("LEVEL " + level);
    }

    void updateKnifeCount() {

        grKnifeCount.clearChildren();
        // One icon is drawn per knife still to throw, stacked 70 units apart; when remain is zero
        // or negative, none is drawn.
        int remain = countWin - count;
        for (int i = 0; i < remain; i++) {
            GActor.img(knifeNames[knifeId])
                    .parent(grKnifeCount)
                    .scl(.5f)
                    .rotate(-45)
                    .pos(0, 0)
                    .moveY(i * 70)
                    .get();
        }
    }

    void newKnife() {
        knife = ActorParser.cloneActor(grView.findActor("knife"));
        grLevels.addActor(knife);
        // Sent to the back of grLevels so it is drawn behind the board it flies toward.
        knife.toBack();
        GActor.get(knife)
                .drawableResize(knifeNames[knifeId]);
    }


    void rotateBoard() {
        board.clearActions();
        // Speed is a random pool value plus 0.2 per level. A forever rotateBy with no duration
        // turns the board by that amount on every act, so level 2 with a pick of 1 turns 1.4
        // degrees per frame. After 2 to 5 seconds the method calls itself again, and clearActions
        // drops the old spin so a new speed and direction take over.
        float speed = speeds[MathUtils.random(0, speeds.length - 1)] + level * 0.2f;
        board.addAction(Actions.forever(Actions.rotateBy(speed * (MathUtils.randomBoolean() ? -1 : 1))));
        board.addAction(Actions.delay(MathUtils.random(2, 5), Actions.run(this::rotateBoard)));
    }

    void newBoard() {
        board = (Group) ActorParser.cloneActor(grView.findActor("board"));
        rotateBoard();
        grLevels.addActor(board);
        knifes = board.findActor("knifes");

        // The loop repeats until the pick differs from the previous board; because boardId starts
        // at 0, the first board is never index 0.
        int id = boardId;
        do {
            id = MathUtils.random(0, boardNames.length - 1);
        } while (id == boardId);
        boardId = id;
        GActor.get(imBoard = board.findActor("img"))
                .drawableResize(boardNames[boardId]);
    }

    private void throwKnife() {
        // Clearing first means a second tap during a throw restarts the flight rather than
        // stacking two movements.
        knife.clearActions();
        knife.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                // The knife rises 3000 units per second. The action finishes on the frame its top
                // passes a point half the board image's width below the board's y, and that frame
                // calls stickKnife.
                knife.moveBy(0, delta * 3000);
                float y = knife.getY(Align.top);
                if (board.getY() - y < imBoard.getWidth() / 2) {
                    stickKnife();
                    return true;
                }
                return false;
            }
        });
    }

    private void effectLose() {
        effectKnifes();
        addAction(Actions.delay(2, Actions.run(this::loadLevel)));
    }

    private void stickKnife() {
        Vector2 stickPos = new Vector2(0, 70);
        // The fixed stage point (0, 70) is converted into the board's rotated local space, so
        // every knife lands at the same screen spot whatever its actual flight position.
        board.stageToLocalCoordinates(stickPos);
        knifes.addActor(knife);
        knife.setPosition(stickPos.x, stickPos.y, Align.center);
        // Cancelling the board's rotation makes the knife's total on-screen angle zero at the
        // moment it sticks.
        knife.setRotation(-board.getRotation());

        GActor.get(board)
                .action(Actions.sequence(Actions.moveBy(0, -20, 0.05f), Actions.moveBy(0, 20, 0.05f)))
                .get();
        boolean attached = true;
        for (Actor child : knifes.getChildren()) {
            // Tips are compared by centre x and top y in board-local space, where each stuck knife
            // keeps the coordinates it was placed at, so 50 units means the new knife landed too
            // close to an older one.
            if (knife != child && new Vector2(knife.getX(Align.center), knife.getY(Align.top)).dst(new Vector2(child.getX(Align.center), child.getY(Align.top))) < 50) {
                lose();
                attached = false;
                break;
            }
        }
        if (attached) {
            count++;
            updateKnifeCount();
            GSound.playEffect("knife_attach");
            if (count >= countWin) {
                // win disables touch, so no new knife is created after the last throw.
                win();
            } else newKnife();
        }
    }
}
