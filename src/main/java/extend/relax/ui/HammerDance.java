/*
 * Runs a hammer-timing game. Each level scatters 2 to 4 nails over the wood while the hammer group
 * slides left, and each tap strikes at the hammer's current x. A tap near a nail that is not yet
 * driven drives it and scores. A tap over nothing, or a slide that ends with nails left, calls
 * lose. When every nail is driven, win raises the level, which shortens the slide. A skin scroller
 * sets the hammer image, its poses and the nail image.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;

import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import java.util.ArrayList;
import java.util.Random;

import events.EventBus;

import ads.AdManager;

public class HammerDance extends LoadableUI {
    Group grNail, grHammer, grHammerModel;
    Actor hammer;
    Actor wood;
    Label lbScore;
    int score, level;
    int skinId = 1;
    IntIntMap skinMap;
    Vector2 hammerPos0 = new Vector2(); // down
    Vector2 hammerPos1 = new Vector2(); // up

    /**
     * These are the rotations of the down and up poses, read in setSkin.
     */
    float hammerRotate0, hammerRotate1;

    float hammerActionDuration = 0.06f;

    boolean end = false;

    private void checkWin() {
        if (isWin())
            win();
    }

    /**
     * Sorts xPos and checks that neighbours are at least 20 apart. The values 0, 25 and 40 fail on
     * the gap from 25 to 40.
     */
    private boolean checkXPos(Array<Float> xPos) {
        xPos.sort();
        for (int i = 0; i < xPos.size - 1; i++) {
            if (xPos.get(i + 1) - xPos.get(i) < 20)
                return false;
        }
        return true;
    }

    /**
     * Draws count random ints in [min, max] that differ pairwise by at least minSpan, redrawing
     * any value that is too close.
     */
    public static ArrayList<Integer> generateRandomNumbers(int min, int max, int count, int minSpan) {
        ArrayList<Integer> result = new ArrayList<>();
        int range = max - min + 1;

        // yêu cầu không khớp theo khoảng cách
        if (range < count * minSpan) {
            return null; // không thể tạo tập số như yêu cầu
        }

        Random rand = MathUtils.random;
        while (result.size() < count) {
            // nextInt(range) + min covers min through max inclusive.
            int num = rand.nextInt(range) + min;

            boolean tooClose = false;
            for (int existing : result) {
                if (Math.abs(num - existing) < minSpan) {
                    tooClose = true;
                    break;
                }
            }

            if (!tooClose) {
                result.add(num);
            }
        }

        return result;
    }

    private void loadLevel() {
        trackLevelStart();
        end = false;
        setTouchable(Touchable.enabled);
        grNail.clear();
        randomNails();
        // The slide time starts at 6 s and drops 0.3 s per level, down to 2 s. Level 5 gives 4.5
        // s, and level 14 and above give 2 s.
        float t = MathUtils.clamp(6 - 0.3f * level, 2f, 6f);
        // The hammer group restarts at x 360 and moves 1000 left. If nails are left when the slide
        // ends, the player loses.
        GActor.get(grHammer).clearAction().x(360).action(Actions.sequence(Actions.moveBy(-1000, 0, t), Actions.run(() -> {
            if (!isWin())
                lose();
        })));
        resetHammer();
    }

    private void lose() {
        if (end) return;
        end = true;
        setTouchable(Touchable.disabled);
        UIUtils.setPopupGoOut(Popup.showPopupWithSetting().desc("SCORE: " + score).bt1("REPLAY", () -> {
            // Replay resets level and score before reloading.
            level = 0;
            setScore(0);
            loadLevel();
            AdManager.showInterstitial();
        }));
        EventBus.post(EventType.END_GAME);
    }

    private void onHammer() {
        GSound.playEffect("hammer_push_" + MathUtils.random(0, 1));
        // Tweens to the down pose. After the same 0.06 s, resetHammer returns the hammer to the up
        // pose.
        GActor.get(hammer).action(Actions.parallel(Actions.rotateTo(hammerRotate0, hammerActionDuration), Actions.moveToAligned(hammerPos0.x, hammerPos0.y, Align.center, hammerActionDuration))).action(Actions.delay(hammerActionDuration, Actions.run(() -> {
            resetHammer();
        })));

        boolean hit = false;
        for (Actor a : grNail.getChildren()) {
            // Driven nails are named stick and skipped, so each nail scores once and a tap drives
            // at most one nail.
            if (a.getName().equals("stick")) continue;
            // A nail is hit if its centre is within 45 units of the hammer group's centre x.
            if (Math.abs(a.getX(Align.center) - grHammer.getX(Align.center)) < 45) {
                hit = true;
                a.setName("stick");
                // Moves the nail's centre down to y 0, which is below its spawn height.
                a.setY(0, Align.center);
                setScore(score + 1);
                break;
            }
        }
        if (!hit) {
            GSound.playEffect("hammer_fail");
            // The MISS label shows at the hammer's x on y 0 and removes itself after 1 s.
            GActor.label("MISS").parent(this).pos(GUI.actorStagePos(grHammer)).y(0).action(Actions.sequence(Actions.delay(1f), Actions.removeActor()));
            lose();
        } else {
            checkWin();
            GSound.playEffect("hammer_nail");
        }
    }

    private void randomNails() {
        int nailCount = MathUtils.random(2, 4);
        // Nails spread over [w, -w]. A wood x of -300 gives w -290 and a range of [-290, 290],
        // which fits 4 nails at a 100 span.
        int w = 10 + (int) wood.getX();
        ArrayList<Integer> xPos = generateRandomNumbers(w, -w, nailCount, 100);
        for (int i = 0; i < xPos.size(); i++) {
            // Each nail is placed at its x and at y 100, using the nail image mapped from the
            // current skin.
            GActor.img("nail_" + skinMap.get(skinId, 1)).parent(grNail).name("nail").pos(0, 0).moveBy(xPos.get(i), 100);
        }
    }

    private void setScore(int score) {
        this.score = score;
        lbScore.setText(score + "");
    }

    private void win() {
        level++;
        setTouchable(Touchable.disabled);
        // Touch stays disabled during a 1 s pause before the next level loads.
        addAction(Actions.delay(1f, Actions.run(() -> {
            loadLevel();
        })));
    }

    boolean isWin() {
        for (Actor a : grNail.getChildren()) {
            // An empty grNail counts as a win.
            if (!a.getName().equals("stick")) return false;
        }
        return true;
    }

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        grNail = findActor("grNail");
        grHammer = findActor("grHammer");

        hammer = grHammer.findActor("hammer");
        lbScore = findActor("lbScore");
        wood = findActor("wood");

        grHammerModel = clone.findActor("hammers");

        GActor.get(findActor("touch")).addListener(()-> onHammer());

        Group contentSkin = GActor.group().get();
        // Nine skin icons numbered 1 to 9 fill the scroll. The scroll reports a 0-based id, which
        // is why skinId is id + 1.
        for (int i = 1; i <= 9; i++) {
            Group skin = GActor.group().parent(contentSkin).get();
            GActor.img("skin_ic_" + i).parent(skin).scl(1.4f).get();
        }
        new UIUtils.ScrollControl().setScroll(this, contentSkin, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {
            }

            @Override
            public void onSetId(int id) {
                skinId = id + 1;
                setSkin();
            }
        }, UserData.get().unlockSet.hammer);
        // Skins 2 and 4 use nail images 2 and 3, and the others use nail 1. get(skinId, 1) also
        // falls back to 1.
        skinMap = new IntIntMap();
        skinMap.put(1, 1);
        skinMap.put(2, 2);

        skinMap.put(3, 1);
        skinMap.put(4, 3);
        skinMap.put(5, 1);
        skinMap.put(6, 1);
        skinMap.put(7, 1);
        skinMap.put(8, 1);
        skinMap.put(9, 1);

        setSkin();
        // setSkin runs first so the hammer poses exist before loadLevel starts the reset tween.
        loadLevel();
    }

    void resetHammer() {
        // Clearing actions drops pending tweens, including a strike's delayed reset, before moving
        // to the up pose.
        GActor.get(hammer).clearAction().action(Actions.parallel(Actions.moveToAligned(hammerPos1.x, hammerPos1.y, Align.center, hammerActionDuration), Actions.rotateTo(hammerRotate1, hammerActionDuration)

        ));
    }

    void setSkin() {
        GActor.get(hammer).drawableResize("hammer_" + skinId).origin(Align.center);
        // In the template group named by skinId, child 0 is the down pose and child 1 is the up
        // pose. Their stage positions and rotations become the tween targets.
        Group gr = grHammerModel.findActor("" + skinId);
        Actor hDown = gr.getChild(0);
        Actor hUp = gr.getChild(1);
        hammerPos0.set(GUI.actorStagePos(hDown));
        hammerPos1.set(GUI.actorStagePos(hUp));
        hammerRotate0 = hDown.getRotation();
        hammerRotate1 = hUp.getRotation();
        int nailSkin = skinMap.get(skinId, 1);
        // Nails already on screen are re-skinned, so a skin change mid-level updates them too.
        for (Actor a : grNail.getChildren()) {
            GActor.get(a).drawable("nail_" + nailSkin);
        }
        resetHammer();
    }
}
