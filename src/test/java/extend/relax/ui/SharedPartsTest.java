/*
 * Tries the controls shared by every game inside real games: the settings pause popup, the guide
 * button, the favorite heart, the level strip, a locked strip item unlocked by a rewarded ad, and
 * GO OUT on an end popup. The helpers wait for a shown popup, find a touchable GuidePopup, probe
 * whether a game still acts by queuing a run action, and wait for the menu to be the only UI
 * child. Each test goes back to the menu at its end.
 */
package extend.relax.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import com.zen.game.Headless;

import org.junit.Test;

import extend.relax.ui.guide.Guide;
import extend.relax.ui.popup.GuidePopup;
import extend.relax.ui.popup.Popup;
import extend.save.UserData;

import game.core.init.GStage;
import game.core.scene2d.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The buttons and strips every game shares (UIUtils), tried inside the games. */
public class SharedPartsTest {
    /** The shown popup once its show animation is over. */
    static Popup shownPopup() {
        // The wait happens outside Headless.run; the popup is then read in a run block and handed
        // out through a one-element array.
        GameInput.waitForPopup();
        Popup[] popup = {null};
        Headless.run(() -> popup[0] = GameInput.popup());
        return popup[0];
    }

    static GuidePopup guidePopup() {
        // A GuidePopup that is not touchable is skipped; null is returned when none sits on the
        // stage root.
        for (Actor actor : GStage.get().getStage().getRoot().getChildren())
            if (actor instanceof GuidePopup && actor.isTouchable())
                return (GuidePopup) actor;
        return null;
    }

    /** True when the game acts again: an action added to it runs on the next act. */
    static boolean acts(LoadableUI game) {
        // Queues a run action and acts with delta 0, then clears the actions so the probe leaves
        // nothing behind. The flag stays false when the game does not process its actions, as
        // while the pause or guide popup is open.
        boolean[] ran = {false};
        game.addAction(Actions.run(() -> ran[0] = true));
        game.act(0);
        game.clearActions();
        return ran[0];
    }

    static void waitForMenu() {
        // The menu must be the only child of UI.uiGroup; StartTest.menu then also waits for the
        // preload screen to be detached.
        Headless.waitFor(() -> UI.uiGroup.getChildren().size == 1 && UI.uiGroup.getChild(0) instanceof MenuUI);
        StartTest.menu();
    }

    @Test
    public void menuButtonPausesAndContinueResumesAndGoOutReturnsToTheMenu() {
        Can game = GameInput.open(Can.class);
        Headless.run(() -> GameInput.tap(game.findActor("icon_setting")));
        Popup popup = shownPopup();
        Headless.run(() -> {
            assertEquals("BACK TO MENU?", ((Label) popup.lbDesc).getText().toString());
            // While the pause popup is shown the game does not act; CONTINUE makes it act again.
            assertFalse(acts(game));
            assertEquals("CONTINUE", GameInput.caption(popup.bt1));
            GameInput.tap(popup.bt1);
            assertTrue(acts(game));
            GameInput.tap(game.findActor("icon_setting"));
        });
        Popup again = shownPopup();
        Headless.run(() -> {
            assertEquals("GO OUT", GameInput.caption(again.bt2));
            GameInput.tap(again.bt2);
        });
        // The popup's removal is awaited separately, after the menu is back.
        waitForMenu();
        // The popup goes too.
        Headless.waitFor(() -> again.getParent() == null);
    }

    @Test
    public void guideButtonShowsTheGamesGuideOrSaysItWillCome() {
        Can game = GameInput.open(Can.class);
        Headless.run(() -> {
            GameInput.tap(game.findActor("btn_tut"));
            GuidePopup guide = guidePopup();
            assertEquals(Guide.map.get("can").first().en, ((Label) guide.lbDesc).getText().toString());
            assertFalse(guide.findActor("btNext").isVisible());
            assertFalse(acts(game));
            GameInput.tap(guide.findActor("bt1"));
            assertTrue(acts(game));
            // A screen with no guide entry says the tutorial will come.
            Actor button = new Actor();
            button.setSize(10, 10);
            game.addActor(button);
            UIUtils.btGuide(button, new LoadableUI());
            GameInput.tap(button);
            assertEquals("TUTORIAL WILL UPDATE SOON...", ((Label) guidePopup().lbDesc).getText().toString());
            GameInput.tap(guidePopup().findActor("bt1"));
        });
        GameInput.backToMenu();
    }

    @Test
    public void favoriteButtonSavesTheGameAndTheMenuPutsItFirst() {
        Can game = GameInput.open(Can.class);
        Headless.run(() -> GameInput.tap(game.findActor("btn_heart")));
        Popup popup = shownPopup();
        Headless.run(() -> {
            assertEquals("SET THIS GAME ON TOP IN MENU", ((Label) popup.lbDesc).getText().toString());
            GameInput.tap(popup.bt1);
            // peek returns the last element, so the tapped game must be the one most recently
            // added to the favorites.
            assertEquals("Can", UserData.get().favoriteGame.games.peek());
        });
        GameInput.backToMenu();
        MenuUI menu = StartTest.menu();
        Headless.run(() -> {
            Actor can = menu.grGames.findActor("Can");
            // The favorite takes the menu's first position, mapPosition 0.
            assertEquals(menu.mapPosition.get(0).x, can.getX(), 0);
            assertEquals(menu.mapPosition.get(0).y, can.getY(), 0);
            // The favorite is cleared and saved so that later menu tests see the default order.
            UserData.get().favoriteGame.games.clear();
            UserData.get().save();
        });
        GameInput.backToMenu();
    }

    @Test
    public void levelStripLoadsTheTappedLevel() {
        PopIt game = GameInput.open(PopIt.class);
        Headless.run(() -> {
            Table strip = (Table) ((ScrollPane) game.findActor("scroll")).getActor();
            // The strip holds one item per child of levelData.
            assertEquals(game.levelData.getChildren().size, strip.getChildren().size);
            GameInput.tap(strip.getChild(1));
            assertEquals(1, game.levelId);
            // The level shown is a copy of the second one: its pieces sit where that level has them.
            Group shown = ((Group) game.grLevel.getChild(0)).findActor("pieces");
            Group second = ((Group) game.levelData.getChild(1)).findActor("pieces");
            // The pieces' y positions in the shown level are compared with those in the second
            // level's data, which shows that this level was loaded.
            assertEquals(second.getChild(0).getY(), shown.getChild(0).getY(), 0);
            assertEquals(second.getChild(1).getY(), shown.getChild(1).getY(), 0);
            GameInput.tap(strip.getChild(0));
            assertEquals(0, game.levelId);
        });
        GameInput.backToMenu();
    }

    @Test
    public void aLockedStripItemUnlocksThroughARewardedAdAndStaysUnlocked() {
        Disc game = GameInput.open(Disc.class);
        Headless.run(() -> {
            Table strip = (Table) ((ScrollPane) game.findActor("scroll")).getActor();
            // Item 4 starts locked while item 0 already shows unlocked.
            Group item = (Group) strip.getChild(4);
            assertTrue(((Group) strip.getChild(0)).findActor("unlock").isVisible());
            assertTrue(item.findActor("lock").isVisible());
            assertFalse(item.findActor("unlock").isVisible());
            GameInput.tap(item);
        });
        // The unlock is recorded after the ad flow finishes, so it is awaited across frames rather
        // than checked right after the tap.
        Headless.waitFor(() -> UserData.get().unlockSet.disc.contains(4));
        GameInput.backToMenu();
        Disc reopened = GameInput.open(Disc.class);
        Headless.run(() -> {
            Table strip = (Table) ((ScrollPane) reopened.findActor("scroll")).getActor();
            assertTrue(((Group) strip.getChild(4)).findActor("unlock").isVisible());
            assertFalse(((Group) strip.getChild(4)).findActor("lock").isVisible());
            // The unlock is in the save.
            Json json = new Json();
            json.setIgnoreUnknownFields(true);
            // The raw save string is read back from the "relax_save" preferences, and unknown
            // fields are ignored, so the unlock is checked in what was written, not only in
            // memory.
            String saved = Gdx.app.getPreferences("relax_save").getString("userData");
            assertTrue(json.fromJson(UserData.class, saved).unlockSet.disc.contains(4));
        });
        GameInput.backToMenu();
    }

    @Test
    public void goOutOnAnEndPopupReturnsToTheMenu() {
        Can game = GameInput.open(Can.class);
        Headless.run(() -> {
            // Tapping every can ends the game; the list is copied because tapped cans may leave
            // grCans.
            for (Actor can : new Array<>(game.grCans.getChildren()))
                GameInput.tap(can);
            Popup popup = GameInput.popup();
            assertNotNull(popup);
            assertEquals("GO OUT", GameInput.caption(popup.bt2));
            assertTrue(popup.bt2.isVisible());
        });
        // The popup exists right after the last tap, but GO OUT is tapped only once it has
        // finished showing.
        Popup popup = shownPopup();
        Headless.run(() -> GameInput.tap(popup.bt2));
        waitForMenu();
    }
}
