/*
 * Builds a generic dialog from stored scene data with a title, description, up to three buttons
 * and win or lose markers. load hides every part, and the chained builder methods reveal and fill
 * only the parts a caller uses. Static showPopup helpers attach a popup to the stage root and play
 * its scale-in animation.
 */
package extend.relax.ui.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import editor.object.ActorParser;

import extend.relax.ui.SceneAssetLoader;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.UI;

public class Popup extends UI {
    public Actor lbDesc, bt1, bt2, bt3;
    Actor lbTitle, win, lose;
    /**
     * When true, a button hides the popup before running its callback.
     */
    boolean autoHide = true;

    public static Popup showPopup() {
        Popup pu = new Popup();
        showPopup(pu);
        return pu;
    }

    /**
     * Same as showPopup but with the subclass that adds sound, music and menu buttons.
     */
    public static Popup showPopupWithSetting() {
        Popup pu = new PopupWithSetting();
        showPopup(pu);
        return pu;
    }

    public static void showPopup(Popup pu) {
        GStage.get().getStage().getRoot().addActor(pu);
        pu.show();
    }

    @Override
    public Action animationHide() {
        return Actions.scaleTo(0, 0, 0.3f, Interpolation.bounceOut);
    }

    @Override
    public Action animationShow() {
        return Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.3f, Interpolation.bounceOut));
    }

    public Popup autoHide(boolean b) {
        this.autoHide = b;
        return this;
    }

    /**
     * Reveals the button, sets the text of its child at index 1 and adds a click listener; each
     * call adds one more listener to the button.
     */
    public Popup bt(Actor bt, String t1, Runnable runnable) {
        GActor.get(bt).visible(true).effBtn().addListener(() -> {
            if (autoHide) {
                hide();
            }
            runnable.run();
        });
        GActor.get(((Group) bt).getChild(1)).setText(t1);
        return this;
    }

    public Popup bt1(String t1, Runnable runnable) {
        return bt(bt1, t1, runnable);
    }

    public Popup bt2(String t2, Runnable click) {
        return bt(bt2, t2, () -> {
            click.run();
        });
    }

    public Popup bt3(String t3, Runnable runnable) {
        return bt(bt3, t3, () -> {
            runnable.run();
        });
    }

    public Popup desc(String str) {
        GActor.get(lbDesc).visible(true).setText(str);
        return this;
    }

    public Actor getClone() {
        return ActorParser.jsonToActor(SceneAssetLoader.getUIData(this.getClass().getSimpleName()));
    }

    @Override
    public void load() {
        super.load();
        // Enlarges the overlay to 2000 by 2000 at the origin so it covers the view behind the
        // dialog.
        GActor.get(overlay).size(2000, 2000).pos(0, 0);
        GActor.get(getClone()).parent(this).visible(true);
        lbDesc = findActor("lbDesc");
        bt1 = findActor("bt1");
        bt2 = findActor("bt2");
        bt3 = findActor("bt3");
        win = findActor("win");
        lose = findActor("lose");
        lbTitle = findActor("lbTitle");
        // Everything starts hidden so only the parts set through builder calls appear.
        lbDesc.setVisible(false);
        bt1.setVisible(false);
        bt2.setVisible(false);
        bt3.setVisible(false);
        win.setVisible(false);
        lose.setVisible(false);
        // The title's parent is hidden rather than the label itself, so its backing goes with it.
        lbTitle.getParent().setVisible(false);
    }

    public Popup lose() {
        lose.setVisible(true);
        return this;
    }

    public Popup title(String t) {
        GActor.get(lbTitle).setText(t);
        lbTitle.getParent().setVisible(true);
        return this;
    }

    public Popup win() {
        win.setVisible(true);
        return this;
    }
}
