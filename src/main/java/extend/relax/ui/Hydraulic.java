/*
 * Runs a press game across ten levels in which a hydraulic ram crushes a target image through a
 * series of texture frames. loadLevel resets the state, shows frame 0 and, after half a second,
 * lowers the ram onto the target. Once the ram arrives, holding the screen advances the target one
 * frame about every tenth of a second. When frame 2 is reached, the remaining frames play out
 * quickly and the ram drops to the target's bottom. Releasing the touch then opens the completion
 * popup. The win flag gates both the frame steps and the popup, and stateCount with levelId
 * selects the texture shown.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import com.badlogic.gdx.Gdx;

import events.EventBus;

import ads.AdManager;

public class Hydraulic extends LoadableUI {

    Actor target, hydraulic;

    /**
     * Frames are named hydraulic_<level>_<state>, and nextState treats a null result as the end of
     * a level's frames.
     */
    TextureRegion getTexture(int levelId, int stateId) {
        return LoaderImp.get().mapRegions.get("hydraulic_" + levelId + "_" + stateId);
    }

    TextureRegion getTexture(int stateId) {
        return getTexture(levelId, stateId);
    }

    TextureRegion getTexture() {
        return getTexture(stateCount);
    }

    float counter = 0;
    boolean touching = false;

    /**
     * Starts true so nextState does nothing until loadLevel arms the level, and it is set true
     * again when the target breaks.
     */
    boolean win = true;

    void nextState() {
        if(win) return;
        stateCount++;
        setState();
        GSound.playEffect("hydraulic_crack");
        // Two press steps break the target: frame 1 shows after the first, and frame 2 starts the
        // burst.
        if (stateCount == 2) {
            win = true;
            Array<TextureRegion> textures = new Array<>();
            int stateId = stateCount + 1;
            // Collects the frames from 3 upward until the first missing one.
            while (true) {
                TextureRegion texture = getTexture(stateId);
                if (texture == null) break;
                textures.add(texture);
                stateId++;
            }
            ParallelAction sequence = Actions.sequence();
            for (int i = 0; i < textures.size; i++) {
                sequence.addAction(Actions.delay(0.02f));
                // stateCount is incremented before setState shows it. With frames 0..5, these
                // runs show 3, 4 and 5.
                sequence.addAction(Actions.run(() -> {
                    stateCount++;
                    setState();
                }));
            }
            target.addAction(sequence);
            // The ram follows through to the target's bottom.
            GActor.get(hydraulic).clearAction()
                    .action(Actions.moveToAligned(0, target.getY(Align.bottom), Align.bottom, 0.1f));
            GSound.playEffect(MathUtils.randomBoolean() ? "hydraulic_break" : "hydraulic_explose");
            stopHydraulicSound();

        }

    }

    Label lbTap;

    private void win() {
        lbTap.setVisible(false);
        // Disables touch on the whole UI so no further taps register until loadLevel enables it
        // again.
        setTouchable(Touchable.disabled);
        delay(GameConfig.DELAY_POPUP, () -> {
            Popup.showPopupWithSetting().desc("COMPLETED")
                    .bt1("CONTINUE", () -> {
                        nextLevel();
                        loadLevel();
                        AdManager.showInterstitial();
                    }).bt2("REPLAY", () -> {
                loadLevel();
                AdManager.showInterstitial();
            });
            EventBus.post(EventType.END_GAME);
        });
    }

    void nextLevel() {
        levelId++;
    }

    void loadLevel() {
        trackLevelStart();
        // Wraps a levelId past maxLevel to 0, so CONTINUE after level 9 returns to level 0.
        if (levelId > maxLevel)
            levelId = 0;

        lbTap.setVisible(true);
        counter = 0;
        win = false;
        touching = false;
        releaseHydraulic();
        stateCount = 0;
        target.clearActions();

        setState();
        setTouchable(Touchable.enabled);
        GSound.playEffect("hydraulic_change_item");
        // The push is scheduled on overlay, so it starts half a second after the level appears.
        overlay.addAction(Actions.delay(0.5f, Actions.run(() -> pushHydraulic())));
    }

    void pushHydraulic() {
        // The ram's bottom goes to 150 units under the target's top. touching turns true only when
        // it arrives, so holding does nothing while the ram travels.
        float gotoY = target.getY(Align.top) - 150;
        GActor.get(hydraulic).clearAction()
                .action(Actions.sequence(Actions.moveToAligned(0, gotoY, Align.bottom, 0.2f), Actions.run(() -> {
                    touching = true;
                    GSound.playEffect("hydraulic_motor_loop", true);
                })));
        GSound.playEffect("hydraulic_motor");
    }

    void stopHydraulicSound() {
        GSound.stopEffect("hydraulic_motor_loop");
        GSound.stopEffect("hydraulic_motor");
    }

    void releaseHydraulic() {
        // Returns the ram's bottom to y 95 over half a second.
        GActor.get(hydraulic).clearAction()
                .action(Actions.sequence(Actions.moveToAligned(0, 95, Align.bottom, 0.5f)));
        stopHydraulicSound();
    }

    int stateCount;

    void setState() {
        // Keeps the target's bottom y fixed while the frame size changes, and centres the target
        // at x 0.
        float y = target.getY();
        TextureRegion region = getTexture();
        ((Image) target).setDrawable(new TextureRegionDrawable(region));
        GActor.get(target).size(region.getRegionWidth(), region.getRegionHeight())
                .pos(0, y, Align.bottom);
    }

    int levelId;
    int maxLevel = 9;


    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        target = findActor("target");
        hydraulic = findActor("hydraulic");
        lbTap = GActor.label("TAP TO PUSH").parent(this).touchable(false).pos(0, 200)
                .action(Actions.forever(Actions.sequence(Actions.fadeIn(0.2f), Actions.fadeOut(0.2f)))).get();

        Group gr = GActor.group().get();

        for (int i = 0; i <= maxLevel; i++) {
            Group grChild = GActor.group().parent(gr).get();
            GActor.img("hydraulic_" + i).parent(grChild).get();
        }

        new UIUtils.ScrollControl().setScroll(this, gr, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                levelId = id;
                loadLevel();
            }

            @Override
            public void onSetCloneItem(Group groupClone) {

            }
        }, UserData.get().unlockSet.hydraulic);

        // ClickListener's touchDown returns true, so this listener also gets touchUp, where a
        // broken target opens the popup.
        Actor btPress = GActor.get(findActor("touch")).addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                if(win)
                    win();
            }
        }).get();

        loadLevel();

        btPress.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (touching) {
                    // Pointer 0 is read from Gdx.input, so any touch on the screen counts while
                    // the ram is down.
                    if (Gdx.input.isTouched(0))
                        counter += delta * 10;
                    // counter grows by 10 per second of holding and passes 1 after about 0.1 s, so
                    // two such steps reach frame 2.
                    if (counter > 1) {
                        counter = 0;
                        nextState();
                    }
                }
                return false;
            }
        });

        btPress.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                if (touching && !win) {

                    // MathUtils.random(-1, 1) returns -1, 0 or 1. The ram therefore shakes by up
                    // to 100 units per second while it presses and before the target breaks.
                    hydraulic.moveBy(0, delta * 100 * MathUtils.random(-1,1));
                }
                return false;
            }
        });
    }

}
