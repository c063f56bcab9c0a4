/*
 * Turns the twelve children of "notes", named "0" to "11", into piano keys: pressing key i plays
 * sound "note_i" and swaps in the pressed image, and releasing restores the up image.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntSet;

import game.core.scene2d.GActor;

import game.core.scene2d.GSound;

public class Piano extends LoadableUI{
    @Override
    public void loadView() {
        super.loadView();
        addActor(clone);
        UIUtils.btMenu(findActor("icon_setting"));
        UIUtils.btGuide(findActor("btn_tut"),this);
        UIUtils.btFavorite(findActor("btn_heart"),this);
        Group notes = (Group) findActor("notes");
        IntSet blacks = new IntSet();
        // Keys at these indexes use the black images and all others the white ones; each pair is
        // ordered up, then down.
        blacks.addAll(1,3,6,8,10);
        String[] white = new String[]{"04_white keyboard up", "05_keyboard down (Pick)"};
        String[] black = new String[]{"02_Black keyboard up", "03_Black keyboard down"};
        for (int i = 0; i <= 11; i++) {
            Actor bt = notes.findActor(i+"");
            String[] drawables = blacks.contains(i)?black:white;
            // Copied into a final local so the listener can build the sound name from it.
            final int finalI = i;
            GActor.get(bt).addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    GSound.playEffect("note_"+ finalI);
                    // The image changes on touch down rather than on click, so the key shows
                    // pressed for as long as it is held.
                    GActor.get(bt).drawable(drawables[1]);
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    GActor.get(bt).drawable(drawables[0]);
                }
            }).get();
        }
    }
}
