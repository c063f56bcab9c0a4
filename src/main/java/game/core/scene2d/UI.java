package game.core.scene2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import editor.util.GUI;

/**
 * A screen or popup. The constructor runs load(), which puts the overlay behind everything the
 * subclass adds. show() brings it on screen (into uiGroup when it has no parent) with
 * animationShow(); hide() plays animationHide() and removes it.
 */
public class UI extends GGroup {
    /** Holds the shown screens; GStage puts it on its stage. */
    public static final Group uiGroup = new Group();

    /** A dark layer covering the screen behind this UI's content, that takes the touches on it. */
    public Actor overlay;

    private Action hideAction;

    public UI() {
        load();
    }

    /** A new overlay: a dark, stage-sized box centred on 0,0 that stops touches going through. */
    public static Actor getOverlay() {
        return GActor.img(GUI.getDefaultRegion())
                .color(new Color(0, 0, 0, 0.7f))
                .stretch()
                .pos(0, 0)
                .addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }
                })
                .get();
    }

    /** Builds the view; overrides call super.load() first. */
    public void load() {
        overlay = getOverlay();
        addActor(overlay);
    }

    /** Runs on every show(), before the show animation; screens reset what they share here. */
    public void reload() {
    }

    public void show() {
        if (hideAction != null) {
            removeAction(hideAction);
            hideAction = null;
        }
        if (getParent() == null) {
            uiGroup.addActor(this);
        }
        reload();
        setVisible(true);
        setTouchable(Touchable.enabled);
        addAction(animationShow());
    }

    public void hide() {
        setTouchable(Touchable.disabled);
        hideAction = Actions.sequence(animationHide(), Actions.removeActor());
        addAction(hideAction);
    }

    public Action animationShow() {
        return Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.2f));
    }

    public Action animationHide() {
        return Actions.fadeOut(0.2f);
    }
}
