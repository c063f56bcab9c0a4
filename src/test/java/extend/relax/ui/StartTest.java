/*
 * Boots the app headlessly and checks the loading screen, then the menu with a labelled button for
 * each key of MenuUI.mapGame. A second test checks that rebuilding the menu keeps its scroll
 * offset. menu() is used by other tests too: it waits until the menu is the sole UI child and the
 * preload screen is detached, then reads it inside a run block.
 */
package extend.relax.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import com.zen.game.Headless;

import org.junit.Test;

import game.core.scene2d.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest {
    static MenuUI menu() {
        // Both conditions must hold: the menu alone under UI.uiGroup and Preload.instance no
        // longer attached.
        Headless.waitFor(() -> UI.uiGroup.getChildren().size == 1 && UI.uiGroup.getChild(0) instanceof MenuUI
                && Preload.instance.getParent() == null);
        MenuUI[] menu = {null};
        Headless.run(() -> menu[0] = (MenuUI) UI.uiGroup.getChild(0));
        return menu[0];
    }

    @Test
    public void startShowsTheLoadingScreenThenTheMenuWithAButtonPerGame() {
        Headless.start();
        // The loading label exists straight after start, before the menu appears.
        assertNotNull(Preload.instance.lbLoading);
        MenuUI menu = menu();
        Headless.run(() -> {
            // The loading text ends as a percentage, for example "100%".
            assertTrue(Preload.instance.lbLoading.getText().toString().endsWith("%"));
            for (String game : MenuUI.mapGame.keys()) {
                Group button = menu.grGames.findActor(game);
                assertNotNull(game, button);
                assertNotNull(button.findActor("GLabel"));
                // A game without its pack shows at half opacity.
                assertEquals(game, menu.checkHaveAsset(MenuUI.mapGame.get(game)) ? 1f : 0.5f, button.getColor().a, 0);
            }
        });
    }

    @Test
    public void theMenuKeepsItsScrollOffsetWhenRebuilt() {
        MenuUI first = menu();
        Headless.run(() -> {
            ScrollPane scroll = first.findActor("scroll");
            // updateVisualScroll makes the visual scroll match 400 at once instead of easing
            // toward it, and act(0) runs one step with that offset before showUI rebuilds the
            // menu.
            scroll.setScrollY(400);
            scroll.updateVisualScroll();
            first.act(0);
            SceneAssetLoader.showUI(MenuUI.class, false, null);
        });
        // The wait needs a different MenuUI instance, so the old menu cannot pass the check.
        Headless.waitFor(() -> UI.uiGroup.getChildren().size == 1 && UI.uiGroup.getChild(0) != first);
        Headless.run(() -> {
            ScrollPane scroll = ((MenuUI) UI.uiGroup.getChild(0)).findActor("scroll");
            assertEquals(400, scroll.getScrollY(), 0);
        });
    }
}
