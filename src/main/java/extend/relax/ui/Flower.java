/*
 * Runs a petal-plucking toy: each touched leaf falls 600 units and is removed, and once every leaf
 * is gone a popup offers the next flower or a replay. loadView saves the grView layout as JSON and
 * removes it. loadLevel rebuilds that layout into grLevel, paints the pieces for the current level
 * and registers each leaf through onLeaf, which counts it into countWin. count rises with each
 * plucked leaf, and checkWin compares the two.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import editor.object.ActorParser;
import editor.util.GUI;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import events.EventBus;

import ads.AdManager;
import util.MoveActionFactory;

public class Flower extends LoadableUI {
    Group grLevel;
    int level = 0;
    String viewData;

    int count = 0;
    int countWin = 0;

    private void checkWin() {
        // Both counters are reset in loadLevel, so this fires once per level, when the last leaf
        // is touched.
        if (count == countWin) {
            Popup.showPopupWithSetting()
                    .desc("COMPLETED")
                    .bt1("CONTINUE",()->{
                        nextLevel();
                        AdManager.showInterstitial();
                    })
                    .bt2("REPLAY",()->{
                        loadLevel();
                        AdManager.showInterstitial();
                    });
            EventBus.post(EventType.END_GAME);
        }
    }
    void loadLevel() {
        trackLevelStart();
        count = 0;
        countWin = 0;
        grLevel.clearChildren();
        var root = (Group) ActorParser.jsonToActor(viewData);
        grLevel.addActor(root);
        var flowers = (Group) grLevel.findActor("flowers");
        // The center uses frame 3 of the level's images.
        GActor.get(findActor("center")).drawable("flower_"+level+"_3");
        for (var fa : flowers.getChildren()) {
            if (fa instanceof Group) {
                var flower = (Group)fa;
                for (var leaf : flower.getChildren()) {
                    onLeaf(leaf);
                    // The leaf frame comes from the flower group's z-order: z 0 gets frame 2 and z
                    // 2 gets frame 0.
                    GActor.get(leaf).drawable("flower_"+level+"_"+(2 - flower.getZIndex()));
                }
            } else {
                // Children of flowers that are not groups still count as leaves but keep their
                // drawable.
                onLeaf(fa);
            }
        }
        // Touches on the center then pass through it to the actors beneath.
        grLevel.findActor("center").setTouchable(Touchable.disabled);
    }
    @Override
    public void loadView() {
        super.loadView();
        addActor(clone);

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        var gridView = (Group) findActor("grView");
        viewData = ActorParser.actorToJson(gridView);
        gridView.remove();

        grLevel = GActor.group().parent(this).get();
        loadLevel();
    }

    void nextLevel() {
        level ++;
        // Levels cycle from 0 to 4 and wrap back to 0.
        if (level > 4)
            level = 0;
        loadLevel();
    }

    void onLeaf(Actor leaf) {
        countWin ++;
        GActor.get(leaf).addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                var beg = GUI.actorStagePos(leaf);
                var end = new Vector2(beg).add(0, -600);
                leaf.clearActions();
                leaf.addAction(Actions.sequence(MoveActionFactory.move(beg, end, 1000),
                        Actions.removeActor()));
                count ++;
                checkWin();
                // Disabled after the first touch so a falling leaf is never counted twice.
                leaf.setTouchable(Touchable.disabled);
                GSound.playEffect("flower_drop");
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }
}
