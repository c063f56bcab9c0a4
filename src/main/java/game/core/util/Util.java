package game.core.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import editor.object.cb.Run;
import editor.provider.ToolProvider;

import game.core.load.LoaderImp;
import game.core.scene2d.UI;

public class Util {
    /**
     * The notice on screen, replaced by the next one.
     */
    static Actor notice;

    public static <T> void foreach(Iterable<T> items, Run.ICallback<T> cb) {
        for (T item : items)
            cb.run(item);
    }

    /**
     * Shows a short text in the lower part of the screen, above everything, and fades it out.
     */
    public static void showNotify(String text) {
        if (notice != null)
            notice.remove();
        Stage stage = UI.uiGroup.getStage();
        Label label = new Label(text, new Label.LabelStyle(LoaderImp.getFont(ToolProvider.DEFAULT_FONT), Color.WHITE));
        label.setTouchable(Touchable.disabled);
        label.pack();
        // The stage camera is centred at 0,0.
        label.setPosition(0, -stage.getHeight() / 4, Align.center);
        label.addAction(Actions.sequence(Actions.delay(1.5f), Actions.fadeOut(0.5f), Actions.removeActor()));
        stage.addActor(label);
        notice = label;
    }

    public static class KeyValue<K, V> {
        public K k;
        public V v;

        public KeyValue(K k, V v) {
            this.k = k;
            this.v = v;
        }
    }
}
