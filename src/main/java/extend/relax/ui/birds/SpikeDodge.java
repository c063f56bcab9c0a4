/*
 * Runs a one-tap game in which a bird flies sideways between two walls. Each tap sets an upward
 * and sideways velocity on a physics action, and each wall bounce flips the bird's direction, adds
 * a point and replaces the spikes on the wall it now heads toward. loadView builds the view once
 * and then calls loadLevel, which resets theme, score and spikes. A never-ending action on grView
 * runs checkLose every frame. The shared end flag gates touch, physics, bounce and collision;
 * lose, revive, loadLevel and the play button switch it.
 */
package extend.relax.ui.birds;

import com.badlogic.gdx.graphics.Color;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import game.core.scene2d.GGroup;
import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.LoadableUI;
import extend.relax.ui.SceneAssetLoader;
import extend.relax.ui.UIUtils;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import anim.FrameAnimAction;

import physics.PhysicsAction;

import ads.AdManager;

public class SpikeDodge extends LoadableUI {
    PhysicsAction physicAction;
    /**
     * Highest score seen since this view was built; lose updates it before showing it in the
     * popup.
     */
    int bestScore;
    Group grLose;
    Actor top;
    int score = 0;
    int themeId = 0;
    Label lbScore;
    /**
     * Background id for each of the five themes; themes 2 and 4 share background 3.
     */
    int[] themeBgs = {1, 2, 3, 4, 3};
    /**
     * Score label tint per theme, indexed the same way as themeBgs.
     */
    Color[] scoreColor = {
            GUI.newColor("ffe4bc"),
            GUI.newColor("c8c1f4"),
            GUI.newColor("1c2f3e"),
            GUI.newColor("6a495c"),
            GUI.newColor("1c2f3e")
    };
    Actor bot;
    Actor bg;
    Group bird;
    Group grSpikes;
    Group birds;
    GGroup grView;
    FrameAnimAction frameByFrameAction;

    private void addCheckLose() {
        // act returns false, so the action never finishes and checkLose runs every frame until
        // grView.clearActions() in loadLevel drops it.
        grView.addAction(new Action() {
            public boolean act(float delta) {
                checkLose();
                return false;
            }
        });
    }

    /**
     * add bird bounce
     */
    private void addTouch() {
        Actor touch = findActor("touch");
        final Vector2 impulse = new Vector2(0, 600);
        GActor.get(touch).visible(true).addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false once the game has ended ignores the tap and keeps the listener
                // from tracking the touch.
                if (end)
                    return false;
                // Sideways speed grows with score and points in the flight direction; for example,
                // score 10 with dir -1 gives x = -320 with y = 600.
                impulse.x = (300 + score * 2) * dir;
                physicAction.setVelocity(impulse);
                GSound.playEffect("sfx_wing");
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * create new bird
     */
    private void initBirds() {

        bird = GActor
                .group()
                .parent(grView)
                .get();
        Actor uiBird = ActorParser.cloneActor(clone.findActor("bird_0"));
        bird.addActor(uiBird);
        uiBird.setPosition(0, 0);
        physicAction = new PhysicsAction() {
            @Override
            public boolean act(float delta) {
                // While ended, physics stops moving the bird, leaving the pull-down tween from
                // lose in control.
                if (end)
                    return false;
                return super.act(delta);
            }
        };
        bird.addAction(physicAction);
        physicAction.gravity = 1500;
        // Runs when the physics action reports a bounce. It flips dir and mirrors the bird, then
        // nudges it 20 units the new way, scores a point and swaps the wall spikes.
        physicAction.onBounce = () -> {
            if (end)
                return;
            dir = -dir;
            bird.setScaleX(dir);
            bird.moveBy(dir * 20, 0);
            setScore(this.score + 1);
            clearAndRandomSpikes();
            GSound.playEffect("sfx_point");
        };
        if (debug)
            bird.debugAll();
    }

    private void initLose() {
        grLose = clone.findActor("lose");
        GActor.get(grLose.findActor("btReplay"))
                .effBtn()
                .addListener(() -> {
                    UIUtils.hidePopup(grLose);
                    loadLevel();
                    AdManager.showInterstitial();
                });
        GActor.get(grLose.findActor("btRevive"))
                .effBtn()
                .addListener(() -> {
                    // The second callback revives and closes the popup; the first does nothing.
                    AdManager.showRewarded(() -> {
                    }, () -> {
                        revive();
                        UIUtils.hidePopup(grLose);
                    });
                });
    }

    private void initSpikes() {
        grSpikes = findActor("spikes");

        // Nine fixed spikes on the floor (y -430) and nine flipped on the ceiling (y 470), at x
        // -320 to 320 in steps of 80. They share grSpikes with the wall spikes, so checkLose tests
        // them too.
        for (int i = 0; i < 9; i++) {
            GActor.img("spikes_1").parent(grSpikes)
                    .pos(-320 + 80 * i, -430)
                    .debug(debug)
                    .get();
            GActor.img("spikes_1").parent(grSpikes)
                    .debug(debug)
                    .sclY(-1)
                    .pos(-320 + 80 * i, 470)
                    .get();
        }
    }

    private void lose() {
        end = true;
        // The fall tween targets the bird but is added to this view, so the clearActions() call in
        // revive and loadLevel cancels it.
        Action pullDown = Actions.moveBy(0, -1000, 1);
        pullDown.setTarget(bird);
        addAction(pullDown);
        GSound.playEffect("sfx_hit");
        GSound.playEffect("sfx_die");
        UIUtils.showPopup(grLose, this);
        GActor.get(grLose.findActor("lbScore"))
                .setText(score + "");
        if (score > bestScore)
            bestScore = score;
        GActor.get(grLose.findActor("lbBest"))
                .setText(bestScore + "");
        setEyes(bird, false);
        EventBus.post(EventType.END_GAME);
    }

    private void revive() {
        // Stops the fall tween started by lose. Spikes, score and dir stay as they were.
        clearActions();
        bird.setPosition(0, 200);
        physicAction.velocity.set(0, 0);
        setEyes(bird, true);
        end = false;
    }

    /**
     * select bird skin
     */
    private void setBirdSkin(int id) {
        // Replaces the whole bird graphic, so setEyes and the wing animation look up children by
        // name in the new clone.
        bird.clearChildren();
        Actor uiBird = ActorParser.cloneActor(birds.getChild(id));
        bird.addActor(uiBird);
        uiBird.setPosition(0, 0);
        // Sixteen frames at 0.1 s each give a 1.6 s looping wing cycle.
        frameByFrameAction = new FrameAnimAction()
                .setPrefix("wing_" + FlappyBird.wings[id] + "_")
                .setPlayMode(Animation.PlayMode.LOOP)
                .setFrameDuration(0.1f).setFrameCount(16);
        GActor.get(bird.findActor("wing")).action(frameByFrameAction);
    }

    void checkLose() {
        if (end)
            return;
        // Uses the shared temporary rectangles, so their contents are only valid inside this call.
        Rectangle birdRect = Rectangle.tmp;
        Rectangle spikeRect = Rectangle.tmp2;
        birdRect.setSize(40, 40);
        spikeRect.setSize(20, 60);

        // The bird box is 40 by 40 and centred on the bird group's position. Each spike box is 20
        // by 60 and centred on the spike's own centre.
        birdRect.setCenter(bird.getX(), bird.getY());
        Vector2 center = new Vector2();
        for(Actor spike : grSpikes.getChildren()) {
            spikeRect.setCenter(spike.getX(Align.center), spike.getY(Align.center));
            center = spike.localToStageCoordinates(center.set(spike.getWidth() / 2, spike.getHeight() / 2));
            // The first overlap ends the game; lose sets end, so later frames return at once.
            if (birdRect.overlaps(spikeRect)) {
                lose();
                break;
            }
        }
    }

    void clearAndRandomSpikes() {
        clearRandomSpikes();
        // The new spikes appear 0.1 s later so the old ones start sliding out first.
        // grView.clearActions() in loadLevel cancels a spawn that is still pending.
        grView.addAction(
                Actions.delay(0.1f, Actions.run(() -> {
                    randomSpikes();
                }))
        );
    }

    void clearRandomSpikes() {
        for (Actor a : randomSpikes) {
            hideSpike(a);
        }
        randomSpikes.clear();
    }

    void hideSpike(Actor a) {
        // Slides the spike 90 units further out past its wall, right if x is positive and left
        // otherwise, then removes it.
        float delta = 90 * (a.getX() > 0 ? 1 : -1);
        GActor.get(a).action(Actions.sequence(
                Actions.moveBy(delta, 0, 0.5f),
                Actions.removeActor()
        ));
    }

    void loadLevel() {
        trackLevelStart();
        // Order matters here. clearActions() drops a pending fall tween, and grView.clearActions()
        // drops the old checkLose loop before one new loop is added, so collision is checked once
        // per frame.
        physicAction.velocity.set(0, 0);
        clearActions();
        // MathUtils.random with ints is inclusive, so any of the five themes can be picked.
        setTheme(MathUtils.random(0, 4));
        setScore(0);
        dir = 1;
        bird.setScaleX(1);

        grView.clearActions();
        addCheckLose();

        // Wall spikes from the last round are removed at once rather than slid out, then the list
        // is emptied.
        for (Actor a : randomSpikes) a.remove();
        clearRandomSpikes();
        bird.setPosition(0, 300);
        randomSpikes();

        for (Actor spike : grSpikes.getChildren()) {
            // Retints every spike, fixed or newly spawned, to the chosen theme.
            GActor.get(spike).drawable("spikes_" + (themeId + 1));
        }
        setEyes(bird, true);
        end = false;
    }

    /**
     * Row ids 0 to 7 for wall spikes; shuffling and taking a prefix gives distinct rows.
     */
    IntArray randomY = new IntArray();

    @Override
    public void loadView() {
        UIUtils.setStretchStage();
        super.loadView();
        // The bird asset must load before any clone lookups on bird parts.
        SceneAssetLoader.loadExtendAsset(FlappyBird.BIRD_ASSET_PATH, this);
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        Group grBirds = GActor.group().get();
        birds = clone.findActor("birds");
        for (Actor a : birds.getChildren()) {
            // one holder group per skin preview
            Group skinPreview = GActor.group().parent(grBirds).get();
            Actor uiBird = ActorParser.cloneActor(a);
            GActor.get(uiBird)
                    .parent(skinPreview)
                    .scl(1)
                    .pos(0, 0);
        }
        new UIUtils.ScrollControl().setScroll(this, grBirds, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setBirdSkin(id);
            }

            @Override
            public void onSetCloneItem(Group cloned) {

            }
        }, UserData.get().unlockSet.spikeDodge);

        // grView, the labels and the backgrounds must be found, and randomY filled, before
        // loadLevel, which uses all of them.
        grView = findActor("grView");
        initSpikes();
        initBirds();
        addTouch();
        lbScore = grView.findActor("lbScore");
        bg = findActor("bg");
        bot = grView.findActor("bot");
        top = grView.findActor("top");

        for (int i = 0; i < 8; i++)
            randomY.add(i);
        initLose();
        loadLevel();
        Actor btPlay = clone.findActor("btPlay");
        GActor.get(btPlay)
                .parent(this)
                .visible(true)
                .effBtn()
                .addListener(() -> {
                    btPlay.remove();
                    end = false;
                });
        setBirdSkin(0);
        // loadLevel cleared end, so it is set again to hold the game until btPlay is tapped.
        end = true;
    }

    void randomSpikes() {
        randomY.shuffle();
        // The minimum count rises with score. Score 15 gives a minimum of 2 and a maximum of 4;
        // past 30 up to 5 spikes spawn.
        int nSpike = score > 20 ? 3 : score > 10 ? 2 : 1;
        nSpike = MathUtils.random(nSpike, score > 30 ? 5 : 4);
        IntArray arr = new IntArray();
        for (int i = 0; i < nSpike; i++) {
            arr.add(randomY.get(i));
        }
        // dir has already been flipped by the bounce, so the spikes go on the wall the bird is now
        // heading toward.
        boolean left = dir < 0;
        for (int i = 0; i < arr.size; i++) {
            Actor a = GActor.img("spikes_" + (themeId + 1)).parent(grSpikes).debug(debug)
                    .origin(Align.center)
                    .pos(0, getYById(arr.get(i))).get();
            randomSpikes.add(a);
            spikePos(a, left);
            spawnSpike(a);
        }
    }

    boolean end = false;
    boolean debug = false;
    int dir = 1;
    Array<Actor> randomSpikes = new Array<>();

    void setEyes(Actor bird, boolean yes) {
        // The child keeps the name eye_open; only its drawable switches between the open and dead
        // images.
        GActor.get(((Group) bird).findActor("eye_open"))
                .drawable(yes ? "eye_open" : "eye_die");
    }

    void setScore(int i) {
        this.score = i;
        lbScore.setText(score + "");
    }

    void setTheme(int i) {
        themeId = i;
        GActor.get(bg).drawable("sd_bg_" + themeBgs[themeId]);
        GActor.get(bot).drawable("bot_" + (themeId + 1));
        GActor.get(top).drawable("top_" + (themeId + 1));
        lbScore.setColor(scoreColor[i]);
    }

    void spawnSpike(Actor a) {
        // Offsets the spike 90 units past its wall, then slides it back into place over 0.5 s so
        // it appears to come out of the wall.
        float delta = 90 * (a.getX() > 0 ? 1 : -1);
        GActor.get(a)
                .moveX(delta)
                .action(Actions.moveBy(-delta, 0, 0.5f));
    }

    void spikePos(Actor a, boolean left) {
        // Left spikes point right and sit at -halfStageW - 10. Right spikes point left and sit at
        // halfStageW - 70.
        if (left) {
            a.setRotation(-90);
            a.setX(-GStage.get().halfStageW - 10);
        } else {
            a.setRotation(90);
            a.setX(GStage.get().halfStageW - 70);
        }
    }

    int getYById(int id) {
        // Rows are 90 units apart: id 0 gives -350, id 3 gives -80 and id 7 gives 280.
        return id * 90 - 350;
    }
}
