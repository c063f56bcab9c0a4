/*
 * A can-crushing screen. Each child of "cans" gets a random can type, stored as its name. Tapping
 * a can swaps in the matching crushed image, adds a point and disables the can. check shows a
 * completion popup once no can is touchable, and CONTINUE reloads with fresh types.
 */
package extend.relax.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

import ads.AdManager;

import events.EventBus;

public class Can extends LoadableUI {
    Group grCans;
    Label lbScore;
    int score = 0;
    /**
     * Parallel arrays: index i of can0s is an intact can and index i of can1s its crushed form, so
     * both orders must stay aligned.
     */
    String[] can0s, can1s;

    private void check() {
        // Returns at the first touchable can, so the popup appears only after every can is
        // crushed.
        for (Actor can : grCans.getChildren()) {
            if (can.isTouchable())
                return;
        }
        UIUtils.setPopupGoOut(Popup.showPopupWithSetting().desc("COMPLETED")
                .bt1("CONTINUE", ()-> {
                    loadLevel();
                    AdManager.showInterstitial();
                }));
       
        EventBus.post(EventType.END_GAME);
    }

    private void loadLevel() {
        trackLevelStart();
        score = 0;
        lbScore.setText(0);
        for (Actor can : grCans.getChildren()) {
            // The type index is saved as the actor name for the tap handler to read back.
            int typeID = MathUtils.random(0, can0s.length - 1);
            // The bottom edge is read before drawableResize and restored after, so cans of
            // different image heights keep the same baseline.
            float y = can.getY(Align.bottom);
            GActor.get(can).touchable(true).drawableResize(can0s[typeID]).name(typeID + "").y(y, Align.bottom);
        }
    }

    @Override
    public void loadView() {
        super.loadView();

        addActor(clone);

        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);

        can0s = new String[] { "04_Red_Can", "05_Orange_Can", "06_Green_Can", "07_Pink_Can", "08_Blue_Can" };
        can1s = new String[] { "10_Red Crushed can", "11_Orange Crushed can", "09_Green_Crushed can", "13_Pink_Crushed can",
                "12_Blue_Crushed can" };

        grCans = findActor("cans");

        for (Actor can : grCans.getChildren()) {
            // Listeners are attached once; each loadLevel reuses them by making the cans touchable
            // again.
            GActor.get(can).addListener(() -> {
                float y = can.getY(Align.bottom);
                // Parsing the name set in loadLevel gives the crushed image index.
                GActor.get(can).touchable(false).drawableResize(can1s[Integer.parseInt(can.getName())]).y(y, Align.bottom);
                // score counts crushed cans and is shown times 100, so three cans display 300.
                lbScore.setText((++score)*100);
                GSound.playEffect("can_" + MathUtils.random(0, 2));
                check();
            });
        }

        // Found after the listeners are attached but before loadLevel sets its text.
        lbScore = findActor("lbScore");

        loadLevel();
    }
}
