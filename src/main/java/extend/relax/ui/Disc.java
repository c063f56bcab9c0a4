/*
 * Spinning discs: each disc piece in grDisc gets a rotater and plays a throttled sound while it is
 * dragged, and a skin scroll swaps every piece's image to the chosen skin set. initRotations holds
 * each piece's starting rotation, recorded in child order, and setSkin reads it back by the same
 * index.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.FloatArray;

import extend.save.UserData;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class Disc extends LoadableUI {
    Group grDisc;
    FloatArray initRotations = new FloatArray();

    private void setSkin(int skin) {
        for (int i = 0; i < grDisc.getChildren().size; i++) {
            Actor d = grDisc.getChild(i);
            // Child names must be integers because they are parsed; with skin 1, the piece named 2
            // gets disc_1_2.
            GActor.get(d).drawableResize("disc_" + skin + "_" + Integer.parseInt(d.getName())).rotate(initRotations.get(i));
        }
    }

    @Override
    public void loadView() {
        super.loadView();
        trackLevelStart();
        addActor(clone.findActor("ui"));
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"), this);
        UIUtils.btFavorite(findActor("btn_heart"), this);
        findActor("char").setTouchable(Touchable.disabled);

        Group grSelectDisc = GActor.group().get();
        // Five thumbnails, skins 0 to 4, each showing that skin's piece 0; the local grDisc here
        // is a thumbnail holder, not the field.
        for (int i = 0; i <= 4; i++) {
            Group grDisc = GActor.group().parent(grSelectDisc).get();
            GActor.img("disc_" + i + "_0").parent(grDisc).get();
        }
        new UIUtils.ScrollControl().setScroll(this, grSelectDisc, new UIUtils.ISetScroll() {
            @Override
            public void onSetId(int id) {
                setSkin(id);
            }

            @Override
            public void onSetCloneItem(Group item) {
            }
        }, UserData.get().unlockSet.disc);

        grDisc = findActor("grDisc");
        // Sound ids count down in child order: the first piece plays runnerdisc_3, the next
        // runnerdisc_2, and so on.
        int i = 3;
        for (Actor d : grDisc.getChildren()) {
            UIUtils.addRotater(d);
            String soundName = "runnerdisc_" + i;
            d.addListener(new ClickListener() {
                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    super.touchDragged(event, x, y, pointer);
                    playSound(soundName);
                }
            });
            i--;
            initRotations.add(d.getRotation());
        }
    }

    boolean canPlay = true;

    /**
     * At most one effect starts per 0.1 seconds, however many drag events arrive.
     */
    void playSound(String id) {
        if (!canPlay) return;
        canPlay = false;
        GSound.playEffect(id);
        addAction(Actions.delay(0.1f, Actions.run(() -> {
            canPlay = true;
        })));
    }
}
