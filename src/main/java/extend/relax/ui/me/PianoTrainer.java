/*
 * Runs a piano ear-training screen with two drills over on-screen keys whose actor names are
 * semitone indices 0 to 11. In the key drill, randomKeys lights a random note each round and
 * keyListener passes typed letters to onType, which scores a match or fails the round. In the
 * scale drill, a random or clicked root gets its major scale in scaleAuto, and scaleListener
 * lights pressed keys until every note of it has been found. The two buttons switch drills by
 * clearing this group's actions and listeners before installing the other listener, so only one
 * drill is active at a time. show gives this group keyboard focus so those listeners receive key
 * events.
 */
package extend.relax.ui.me;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.ObjectSet;

import editor.util.GUI;

import extend.relax.ui.LoadableUI;
import extend.relax.ui.UIUtils;

import game.core.scene2d.GActor;
import game.core.util.Util;

public class PianoTrainer extends LoadableUI {
    /**
     * Every key actor from every child group of "notes", so the same note name can appear once per
     * group.
     */
    Array<Actor> arrNotes;

    Group grNotes, grKeyboard;
    /**
     * scaleTyped holds the correct keys pressed so far; scaleAuto holds the target scale, both
     * taken from the "scl1" group.
     */
    ObjectSet<Actor> scaleTyped = new ObjectSet<>(), scaleAuto = new ObjectSet<>();
    /**
     * Key kept after a press that partly matches a sharp note name, so a second press of it can
     * complete the sharp.
     */
    int lastKeyCode;
    /**
     * Time the current note was lit, used for the reaction time in the OK message.
     */
    long lastKeyTime;
    /**
     * Time of the latest key press, checked by onType's one-second sharp window.
     */
    long lastTime;
    /**
     * Index i is the keyboard letter for semitone i, used both for the key hints and for mapping
     * typed letters in the scale drill.
     */
    CharArray charArray = CharArray.with('Z', 'S', 'X', 'D', 'C', 'V', 'G', 'B', 'H', 'N', 'J', 'M');
    String[] noteNames = "C,C#,D,D#,E,F,F#,G,G#,A,A#,B".split(",");
    /**
     * Index 0 is the released drawable and index 1 the pressed one, chosen by setKey.
     */
    String[] whites = "04_white keyboard up,05_keyboard down (Pick)".split(","), blacks = "02_Black keyboard up,05_keyboard down (Pick)".split(",");
    /**
     * Semitone indices that are black keys, filled in loadView.
     */
    IntSet blackKeys = new IntSet();

    Actor lastNote = null;
    /**
     * True once the current key-drill round is answered or failed; blocks further typing and stops
     * randomKeys from counting a fail.
     */
    boolean end = false;
    int score = 0;
    /**
     * Seconds between key-drill rounds, kept at 1 or more by setDelay.
     */
    float delay = 3f;
    Mode mode = Mode.MIX;
    Label lbMode, lbScore;

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone);

        UIUtils.btMenu(GActor.get(findActor("icon_setting")).get());

        grNotes = findActor("notes");
        arrNotes = new Array<>();
        // Flattens two levels: each child of "notes" is a group whose children are the keys.
        for (Actor actor : grNotes.getChildren()) {
            Group g = (Group) actor;
            for (Actor n : g.getChildren()) {
                arrNotes.add(n);
            }
        }
        blackKeys.addAll(1, 3, 6, 8, 10);

        GActor.get(lbMode = findActor("lbMode")).addListener(() -> {
            changeMode();
        });
        lbScore = findActor("lbScore");
        setMode(Mode.MIX);
        setDelay(4);
        grKeyboard = GActor.group().parent(this).get();
        grKeyboard.setVisible(false);

        // Places a hint label at each "scl1" key's stage position showing its letter; the labels
        // stay hidden because grKeyboard is never made visible here.
        for (Actor lop : getSclGroup().getChildren()) {
            Actor bt = GActor.label(charArray.get(Integer.parseInt(lop.getName())) + "").parent(grKeyboard).pos(GUI.actorStagePos(lop)).color(Color.BLACK).fontScl(.3f).moveY(-30).get();
            if (isBlack(lop)) {
                // Black-key hints turn white to stand out on the dark key and end up 10 px lower
                // than the key position instead of 30.
                GActor.get(bt).color(Color.WHITE).moveY(20);
            }
        }

        //switch mode
        GActor.get(findActor("btKey")).effBtn().addListener(() -> {
            // Removing actions cancels any pending randomKeys round, and removing listeners drops
            // the scale listener before the key listener is added.
            clearActions();
            clearListeners();
            keyListener();
            grKeyboard.setVisible(false);
            randomKeys();
        });
        GActor.get(findActor("btScale")).effBtn().addListener(() -> {
            // The scale root is no key-mode note left unanswered.
            end = true;
            clearActions();
            clearListeners();
            scaleListener();
            grKeyboard.setVisible(false);
            randomScales();

            // Clicking a "scl1" key makes it the new root through setScale; old listeners are
            // cleared first so repeated presses of the button do not stack them.
            for (Actor ac : getSclGroup().getChildren()) {
                ac.clearListeners();
                ac.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        setScale(ac);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                });
            }
        });
    }

    void clearNotes() {
        for (Actor actor : arrNotes) {
            setKey(actor, false);
        }
    }

    void clearScl() {
        scaleAuto.clear();
        scaleTyped.clear();
        clearNotes();
    }

    boolean isBlack(Actor actor) {
        return blackKeys.contains(Integer.parseInt(actor.getName()));
    }

    /**
     * Compares by name, so a key from any group matches the "scl1" key with the same semitone.
     */
    boolean isInScale(ObjectSet<Actor> scale, Actor actor) {
        for (Actor ac : scale) {
            if (ac.getName().equals(actor.getName())) {
                return true;
            }
        }
        return false;
    }

    void setKey(Actor actor, boolean on) {
        String[] strings;
        if (isBlack(actor)) {
            strings = blacks;
        } else {
            strings = whites;
        }
        GActor.get(actor).drawable(on ? strings[1] : strings[0]);
    }

    Group getSclGroup() {
        return grNotes.findActor("scl1");
    }


    /**
     * Picks a root other than the previous one, shakes it as the cue and stores its major scale as
     * the target.
     */
    private void randomScales() {
        clearScl();
        clearNotes();
        Actor actor;
        do {
            actor = getSclGroup().getChildren().random();
        } while (actor == lastNote);
        lastNote = actor;
        setScaleNote();
        scaleAuto = getScale(lastNote);
    }

    ObjectSet<Actor> getScale(Actor actor) {
        var note = Integer.parseInt(actor.getName());
        var arr = new ObjectSet<Actor>();
        // Major-scale intervals; for root 9 (A) the notes are 9, 11, 1, 2, 4, 6, 8, because values
        // of 12 or more wrap once, and once is enough since 11 + 11 = 22 gives 10.
        var scale = new int[]{0, 2, 4, 5, 7, 9, 11};
        for (int i = 0; i < 7; i++) {
            var n = note + scale[i];
            if (n >= 12) {
                n -= 12;
            }
            arr.add(getSclGroup().findActor(n + ""));
        }
        return arr;
    }

    private void replayScale() {
        scaleTyped.clear();
        clearNotes();
        setScaleNote();
    }

    void setScaleNote() {
        var ac = lastNote;
        // Shakes the root 20 px right and back three times, 0.4 s per cycle and 1.2 s in total.
        ac.addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(20, 0, 0.2f), Actions.moveBy(-20, 0, 0.2f))));
    }

    void showScale() {
        Util.showNotify("SCALE: " + noteNames[Integer.parseInt(lastNote.getName())]);
        clearNotes();
        // Lights the scale's notes in every group, not just "scl1", because matching is by name.
        for (Actor arNote : arrNotes) {
            var ac = arNote;
            if (isInScale(scaleAuto, ac)) {
                setKey(ac, true);
            }
        }
    }

    void setScore(int n) {
        this.score = n;
        lbScore.setText(score + "");
    }

    private void fail() {
        end = true;
        Util.showNotify("FAIL: " + noteNames[Integer.parseInt(lastNote.getName())]);
        setScore(0);
    }

    /**
     * Schedules itself again after delay seconds, so rounds repeat until clearActions cancels
     * them.
     */
    void randomKeys() {
        if (!end && lastNote != null) {
            // previous note was not played before a new one is picked
            fail();
        }
        end = false;
        clearNotes();
        Actor actor;
        // Repeat check is by actor identity, so the same note name can come up again from another
        // group.
        do {
            actor = randomNote();
        } while (actor == lastNote);
        lastNote = actor;
        // The note is lit 1 second into the round, and the reaction time is measured from then.
        addAction(Actions.delay(1, Actions.run(() -> {
            lastKeyTime = System.currentTimeMillis();
            setKey(lastNote, true);
        })));
        addAction(Actions.delay(delay, Actions.run(() -> randomKeys())));

    }

    Actor randomNote() {
        // Keeps drawing at random until the key colour fits the mode; MIX takes the first draw.
        while (true) {
            var actor = arrNotes.random();
            if (mode == Mode.BLACK) {
                if (isBlack(actor)) return actor;
            } else if (mode == Mode.WHITE) {
                if (!isBlack(actor)) return actor;
            } else {
                return actor;
            }
        }
    }

    private void setDelay(float d) {
        delay = d;
        // With a delay of 1, pressing left gives 0.5, which is raised back to 1.
        delay = Math.max(1, d);
        GActor.get(findActor("lbDelay")).setText("Delay: " + delay);
    }

    void setMode(Mode mode) {
        this.mode = mode;
        lbMode.setText(mode.toString());
    }

    private void changeMode() {
        var arr = Mode.values();
        // Cycles by enum order, WHITE to BLACK to MIX and back to WHITE.
        var nextIndex = mode.ordinal() + 1;
        if (nextIndex >= arr.length) {
            nextIndex = 0;
        }
        setMode(arr[nextIndex]);
    }

    private void onType(int i) {
        if (end) {
            return;
        }
        String legit;
        // same key pressed twice within a second means the sharp note
        if (lastKeyCode == i && System.currentTimeMillis() - lastTime < 1000) {
            legit = Input.Keys.toString(lastKeyCode) + "#";
        } else {
            legit = Input.Keys.toString(i);
        }
        // Example: for C#, pressing C gives "C", which is not equal but is contained in "C#", so
        // the key is kept; pressing C again within a second gives "C#" and scores.
        var realNote = Integer.parseInt(lastNote.getName());
        var realNoteName = noteNames[realNote];
        if (legit.equals(realNoteName)) {
            // The reaction time shows as seconds with two decimals, for example 1234 ms as
            // "1.23s".
            Util.showNotify("OK: " + realNoteName + "(" + String.format("%.2f", (System.currentTimeMillis() - lastKeyTime) / 1000f) + "s)");
            end = true;
            setScore(score + 1);
        } else {
            if (realNoteName.contains(legit)) {
                lastKeyCode = i;
            } else {
                // A press that neither matches nor is part of the note name ends the round and
                // resets the score.
                fail();
            }
        }
        // Updated on every press, so the sharp window always counts from the most recent key.
        lastTime = System.currentTimeMillis();
    }

    void scaleListener() {
        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // R: replay the current scale
                if (keycode == 46) {
                    replayScale();
                    return false;
                }
                // Only the first letter of the key name is used, and it is looked up in charArray
                // to find the semitone key.
                char c = Input.Keys.toString(keycode).toCharArray()[0];
                if (charArray.contains(c)) {
                    var actor = getSclGroup().findActor(charArray.indexOf(c) + "");
                    setKey(actor, true);
                    if (scaleAuto.contains(actor)) {
                        // add returns false for a repeated key, so duplicates never count toward
                        // completion; the scale scores once, when the typed set reaches the target
                        // size.
                        if (scaleTyped.add(actor) && scaleTyped.size == scaleAuto.size) {
                            setScore(score + 1);
                            showScale();
                        }
                        return false;
                    } else {
                        // A wrong note restarts the scale: typed keys are cleared, lights are
                        // turned off and the root is shaken again.
                        replayScale();
                        setScore(0);
                    }
                }
                return super.keyDown(event, keycode);
            }
        });
    }

    void keyListener() {
        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // space: next mode
                if (keycode == 62) {
                    changeMode();
                    return false;
                }
                // left / right: shorter / longer delay
                if (keycode == 21) {
                    setDelay(delay - 0.5f);
                    return false;
                } else if (keycode == 22) {
                    setDelay(delay + 0.5f);
                    return false;
                }
                onType(keycode);
                return super.keyDown(event, keycode);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        ((OrthographicCamera) getStage().getCamera()).zoom = 0.5f;
        // Without keyboard focus, the key listeners attached to this group would receive no key
        // events.
        getStage().setKeyboardFocus(this);
    }

    /**
     * The clicked key becomes the root without checking it against the previous root, unlike
     * randomScales.
     */
    void setScale(Actor actor) {
        clearScl();
        lastNote = actor;
        setScaleNote();
        scaleAuto = getScale(lastNote);
    }

    enum Mode {
        WHITE, BLACK, MIX;
    }
}
