/*
 * Shows a scaled-in popup that pages through tutorial texts looked up by name, with previous and
 * next buttons and a close button. setData picks the page list, using the lowercased class name
 * when given a screen, and calls update, which keeps the page index in range and shows only the
 * buttons that lead somewhere. It relies on load having found the labels and buttons before update
 * runs. When opened for a screen, closing it unpauses that screen.
 */
package extend.relax.ui.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import editor.object.ActorParser;

import extend.relax.ui.LoadableUI;
import extend.relax.ui.SceneAssetLoader;
import extend.relax.ui.guide.Guide;

import game.core.init.GStage;
import game.core.scene2d.GActor;
import game.core.scene2d.UI;

public class GuidePopup extends UI {
    public Actor lbDesc;
    Actor lbTitle, btNext, btPrev;

    int id = 0;
    Array<Guide> guides;
    LoadableUI loadableUI;

    /**
     * Attaches the popup to the stage root and then plays its show animation.
     */
    public static GuidePopup showPopup() {
        var ui = new GuidePopup();
        GStage.get().getStage().getRoot().addActor(ui);
        ui.show();
        return ui;
    }

    @Override
    public Action animationHide() {
        return Actions.scaleTo(0, 0, 0.3f, Interpolation.bounceOut);
    }

    @Override
    public Action animationShow() {
        // Resets the scale to 0 before growing, so the bounce always starts from nothing.
        return Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.3f, Interpolation.bounceOut));
    }

    public GuidePopup desc(String str) {
        GActor.get(lbDesc).visible(true).setText(str).fitWrap(0.5f, 0.1f);
        return this;
    }

    public Actor getClone() {
        // Builds the popup layout from the scene data stored under this class's simple name.
        return ActorParser.jsonToActor(SceneAssetLoader.getUIData(this.getClass().getSimpleName()));
    }

    @Override
    public void load() {
        super.load();
        // Enlarges the overlay to 2000 by 2000 at the origin so it covers the whole view behind
        // the popup.
        GActor.get(overlay).size(2000, 2000).pos(0, 0);
        GActor.get(getClone()).parent(this).visible(true);
        lbDesc = findActor("lbDesc");
        lbTitle = findActor("lbTitle");

        btNext = GActor.get(findActor("btNext")).effBtn().addListener(this::next).get();
        btPrev = GActor.get(findActor("btPrev")).effBtn().addListener(this::prev).get();

        // close by x button
        GActor.get(findActor("bt1")).effBtn().addListener(() -> {
            hide();
            if (loadableUI != null) {
                // Only set when the popup was opened through setData(LoadableUI), so it can
                // unpause the screen that opened it.
                loadableUI.setPause(false);
            }
        });
    }

    void next() {
        id++;
        update();
    }

    void prev() {
        id--;
        update();
    }

    public void setComingSoon() {
        var guides = new Array<Guide>();
        var g = new Guide();
        g.en = "TUTORIAL WILL UPDATE SOON...";
        guides.add(g);
        this.guides = guides;
        update();
    }

    public GuidePopup setData(LoadableUI ui) {
        setData(ui.getClass());
        this.loadableUI = ui;
        return this;
    }

    public GuidePopup title(String str) {
        GActor.get(lbTitle).setText(str);
        lbTitle.getParent().setVisible(true);
        return this;
    }

    void update() {
        // Example with 3 pages: next from page 2 makes id 3, which is clamped back to 2; Prev is
        // shown only when id is above 0 and Next only below 2.
        id = MathUtils.clamp(id, 0, guides.size - 1);
        desc(guides.get(id).en);
        btPrev.setVisible(id > 0);
        btNext.setVisible(id < guides.size - 1);
    }

    @SuppressWarnings("rawtypes")
    public void setData(Class c) {
        setData(c.getSimpleName().toLowerCase());
    }

    public void setData(String guide) {
        // With no entry for this name, a single default Guide page is shown instead.
        guides = Guide.map.get(guide);
        if (guides == null) {
            guides = new Array<>();
            guides.add(new Guide());
        }
        update();
    }
}
