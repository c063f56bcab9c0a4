/*
 * Adds sound and music toggle buttons and a menu button to the standard popup. Each toggle changes
 * the mute state in GSound and then redraws both icons from GameSetting, so the icons follow the
 * stored flags rather than the click. updateSetting also runs at the end of load, so the icons
 * match the settings when the popup opens.
 */
package extend.relax.ui.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import extend.relax.ui.UIUtils;
import extend.save.GameSetting;

import game.core.scene2d.GActor;
import game.core.scene2d.GSound;

public class PopupWithSetting extends Popup {
    Actor btSound, btMusic;

    void setTexture(Actor actor, String t) {
        // The icon is the button group's child at index 1.
        GActor.get(((Group) actor).getChild(1)).drawableResize(t);
    }

    @Override
    public void load() {
        super.load();
        btSound = findActor("btSound");
        btMusic = findActor("btMusic");
        GActor.get(btSound).effBtn().addListener(() -> {
            GSound.changeEffectMute();
            updateSetting();
        });
        GActor.get(btMusic).effBtn().addListener(() -> {
            GSound.changeMusicMute();
            updateSetting();
        });

        GActor.get(findActor("btMenu")).effBtn().addListener(() -> {
            // Hides this popup before the menu is shown.
            hide();
            UIUtils.showMenu();
        });
        updateSetting();

    }

    void updateSetting() {
        setTexture(btSound, GameSetting.get().isSound ? "sound_on" : "sound_off");
        setTexture(btMusic, GameSetting.get().isMusic ? "music_on" : "music_off");
    }
}
