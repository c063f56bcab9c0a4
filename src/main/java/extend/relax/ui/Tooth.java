/*
 * Runs a tooth-pressing game on a chosen animal level. Each round clones the level template, keeps
 * the first tooth teeth and marks penalty of them at random. Touching a tooth swaps its image and
 * ends its response; marked teeth play the level's animal sound until the last marked one ends the
 * round, which restarts a second later. A settings popup adjusts tooth and penalty, and its
 * confirm button, like a pick from the level list, rebuilds the round through loadLevel.
 */
package extend.relax.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;

import extend.eventsystem.EventType;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;

public class Tooth extends LoadableUI {
    Group levelData;
    int levelId;
    Group grLevel;
    Group grSetting;
    Label lbTooth, lbPenalty;
    /**
     * Teeth per round, held in 2..10 by changeTooth, and marked teeth, held in 1..tooth-1 by
     * changePen so at least one unmarked tooth remains.
     */
    int tooth, penalty;
    /**
     * Indexed by levelId, one sound per level template.
     */
    String[] soundLoses = new String[]{
            "tooth_crocodile",
            "tooth_shark",
            "tooth_panda",
            "tooth_tiger",
            "tooth_hama"
    };

    @Override
    public void loadView() {
        super.loadView();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        grLevel = GActor.group().parent(this).get();
        levelData = clone.findActor("levels");


        UIUtils.ScrollControl scrCtr = new UIUtils.ScrollControl();
        scrCtr.setScroll(this, levelData, new UIUtils.ISetScroll() {
            @Override
            public void onSetCloneItem(Group item) {
                // Each cloned list item drops its top child and shows its close child.
                item.findActor("top").remove();
                item.findActor("close").setVisible(true);
            }

            @Override
            public void onSetId(int id) {
                // Picking a list entry rebuilds the round at that level.
                levelId = id;
                loadLevel();
            }
        }, UserData.get().unlockSet.tooth);
        levelId = 0;
        loadLevel();
        addSetting();
        showSetting();

        tooth = 10;
        penalty = 1;
        updateSetting();

    }

    void addSetting() {
        grSetting = clone.findActor("setting");
        // Confirm hides the popup and starts a round with the current counts.
        GActor.get(grSetting.findActor("bt1")).effBtn().addListener(() -> {
            UIUtils.hidePopup(grSetting);
            loadLevel();
        });
        lbTooth = grSetting.findActor("lbTooth");
        lbPenalty = grSetting.findActor("lbPenalty");
        GActor.get(grSetting.findActor("lbTooth1")).effBtn().addListener(() -> {
            changeTooth(-1);
        });
        GActor.get(grSetting.findActor("lbTooth2")).effBtn().addListener(() -> {
            changeTooth(1);
        });
        GActor.get(grSetting.findActor("lbPen1")).effBtn().addListener(() -> {
            changePen(-1);
        });
        GActor.get(grSetting.findActor("lbPen2")).effBtn().addListener(() -> {
            changePen(1);
        });
    }

    void changeTooth(int step) {
        // penalty is clamped again afterwards, e.g. tooth 3 with penalty 2 lowered to 2 teeth
        // forces penalty to 1.
        tooth = MathUtils.clamp(tooth + step, 2, 10);
        changePen(0);
        updateSetting();
    }

    void changePen(int step) {
        penalty = MathUtils.clamp(penalty + step, 1, tooth - 1);
        updateSetting();
    }

    void showSetting() {
        UIUtils.showPopup(grSetting, this);
    }

    void updateSetting() {
        lbTooth.setText(tooth + "");
        lbPenalty.setText(penalty + "");
    }

    void loadLevel() {
        trackLevelStart();
        grLevel.clearChildren();
        // Works on a clone, so the template in levelData keeps all its teeth for later rounds.
        Group level = (Group) ActorParser.cloneActor(levelData.getChild(levelId));
        grLevel.addActor(level);
        level.setVisible(true);
        Group grTooth = level.findActor("tooth");

        // Trims from the end, so the first tooth children stay.
        while (grTooth.getChildren().size > tooth) {
            grTooth.getChildren().removeIndex(grTooth.getChildren().size - 1);
        }

        // Randomly pick which teeth are the penalty ones
        ObjectSet<Actor> set = new ObjectSet<>();
        // Draws again on duplicates until penalty distinct teeth are marked, which needs at least
        // penalty teeth left after trimming.
        while (set.size < penalty) {
            Actor r = grTooth.getChildren().random();
            if (set.contains(r)) continue;
            set.add(r);
        }
        Actor close = level.findActor("close");
        close.setVisible(false);
        // A one-element array so the listeners can share and update the count of marked teeth
        // touched.
        int[] count = new int[]{0};
        for (Actor actor : grTooth.getChildren()) {
            actor.setOrigin(Align.bottom);
            GActor.get(actor).addListener(new ClickListener() {
                private void restartLevel() {
                    loadLevel();
                    AdManager.showInterstitial();
                }

                void onWin() {
                    setTopVisible(false);
                    GSound.playEffect("tooth_end");
                    // The one-second delay lets the end sound and the hidden top show before the
                    // new round.
                    addAction(Actions.delay(1, Actions.run(() -> {

                        restartLevel();
                    })));
                    EventBus.post(EventType.END_GAME);
                }

                void onWrongPick() {
                    GSound.playEffect(soundLoses[levelId]);
                    setTopVisible(false);
                    delay(1, () -> setTopVisible(true));
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Each tooth reacts to a single touch.
                    actor.clearListeners();
                    if (set.contains(actor)) {
                        count[0]++;
                        // The last marked tooth ends the round; earlier marked ones only play the
                        // animal sound.
                        if (count[0] == penalty)
                            onWin();
                        else
                            onWrongPick();
                        // The new region has its own size, so the tooth is resized around its
                        // bottom centre to stay in place.
                        Vector2 pos = new Vector2(actor.getX(Align.center), actor.getY(Align.bottom));
                        TextureRegion r = LoaderImp.getTextureRegion("tooth_2_2");
                        ((Image) actor).setDrawable(new TextureRegionDrawable(r));
                        GActor.get(actor).size(r.getRegionWidth(), r.getRegionHeight()).origin(Align.bottom).pos(pos.x, pos.y, Align.bottom);
                    } else {
                        Vector2 pos = new Vector2(actor.getX(Align.center), actor.getY(Align.bottom));
                        // Unmarked teeth use a per-level texture, e.g. levelId 0 gives tooth_1_3.
                        TextureRegion r = LoaderImp.getTextureRegion("tooth_$LEVEL_ID_3".replace("$LEVEL_ID", (levelId + 1) + ""));
                        ((Image) actor).setDrawable(new TextureRegionDrawable(r));
                        GActor.get(actor).size(r.getRegionWidth(), r.getRegionHeight()).origin(Align.bottom).pos(pos.x, pos.y, Align.bottom);
                        GSound.playEffect("tooth_right");
                    }
                }

                // top and close are always shown opposite to each other.
                void setTopVisible(boolean b) {
                    level.findActor("top").setVisible(b);
                    close.setVisible(!b);
                }
            });
        }


    }


}
