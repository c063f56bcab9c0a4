/*
 * A base class for the mini-game screens. setData parses the JSON layout into clone, keeps the
 * asset set and then calls loadView; subclasses override loadView and call super so that
 * currentGame points at the screen being loaded.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.ObjectSet;

import editor.object.ActorParser;

import game.core.load.serialize.AssetNode;
import game.core.scene2d.UI;

import ads.AdManager;

public class LoadableUI extends UI {
    public static LoadableUI currentGame;
    public ObjectSet<AssetNode> assetNodes;
    public Group clone;
    public String data;


    public void delay(float time, Runnable runnable) {
        addAction(Actions.delay(time, Actions.run(runnable)));
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public void loadView() {
        currentGame = this;
    }

    /**
     * loadView runs at the end of this method, so subclasses can rely on clone being parsed and
     * visible.
     */
    public void setData(String data, ObjectSet<AssetNode> assetNodeSet) {
        this.data = data;
        assetNodes = assetNodeSet;
        clone = (Group) ActorParser.jsonToActor(data);
        clone.setVisible(true);
        loadView();
    }

    public void trackLevelStart() {
        // The event name is the simple class name behind a fixed prefix, for example
        // "levelStart_Knife".
        AdManager.logEvent("levelStart_" + getScreenName());
    }
}
