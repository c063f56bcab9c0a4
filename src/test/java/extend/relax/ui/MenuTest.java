/*
 * Tests the main menu: the settings panel toggle, the sound and music toggles and how they are
 * saved, when the rate popup opens and when it stays closed, the place of favorites in the game
 * grid, and the banner request. showMenu shows the menu again so that its set-up code runs anew,
 * popup waits for a popup and checks its title, and assertIcon compares drawn regions by identity.
 * Several tests restore the settings and favorites they change so that later tests start from the
 * same state.
 */
package extend.relax.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;

import com.zen.game.Headless;

import org.junit.Test;

import extend.eventsystem.EventType;
import extend.relax.ui.popup.Popup;
import extend.save.GameSetting;
import extend.save.UserData;

import game.core.load.LoaderImp;
import game.core.scene2d.GSound;

import events.EventBus;

import platform.DesktopPlatform;
import platform.PlatformService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    /** Shows the menu anew and returns it once it is up. */
    static MenuUI showMenu() {
        Headless.run(() -> SceneAssetLoader.showUI(MenuUI.class, false, null));
        return StartTest.menu();
    }

    /** The popup once it has finished showing, with this title. */
    static Popup popup(String title) {
        GameInput.waitForPopup();
        Popup popup = GameInput.popup();
        assertEquals(title, ((Label) popup.findActor("lbTitle")).getText().toString());
        return popup;
    }

    static void assertIcon(String name, Actor image) {
        // The region name is used as the failure message, and regions are compared by identity,
        // not by equality.
        assertSame(name, LoaderImp.getTextureRegion(name), ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion());
    }

    @Test
    public void settingsButtonShowsAndHidesTheSettings() {
        MenuUI menu = StartTest.menu();
        Headless.run(() -> {
            Actor settings = menu.findActor("grSetting");
            // The panel starts hidden, and each tap on btSettings flips it.
            assertFalse(settings.isVisible());
            GameInput.tap(menu.findActor("btSettings"));
            assertTrue(settings.isVisible());
            GameInput.tap(menu.findActor("btSettings"));
            assertFalse(settings.isVisible());
        });
    }

    @Test
    public void soundAndMusicTogglesSwapTheirIconsAndAreSavedAndTheMenuPlaysItsMusic() {
        MenuUI menu = StartTest.menu();
        // The starting values are read first, so the test works whichever way they start, and the
        // two taps at the end put them back.
        boolean sound = GameSetting.get().isSound, music = GameSetting.get().isMusic;
        Headless.run(() -> {
            GameInput.tap(menu.findActor("btSettings"));
            GameInput.tap(menu.findActor("btSound"));
            GameInput.tap(menu.findActor("btMusic"));
            assertEquals(!sound, GameSetting.get().isSound);
            assertEquals(!music, GameSetting.get().isMusic);
            // The icon shows the new state: a sound that was on is now off, so it shows
            // "sound_off".
            assertIcon(sound ? "sound_off" : "sound_on", menu.findActor("btSound"));
            assertIcon(music ? "music_off" : "music_on", menu.findActor("btMusic"));
            // What the next start reads.
            GameSetting saved = new Json().fromJson(GameSetting.class, Gdx.app.getPreferences("relax_save").getString("gameSetting"));
            assertEquals(!sound, saved.isSound);
            assertEquals(!music, saved.isMusic);
            // Another track is started, so the menu shown next must switch the music back to
            // "menu_music".
            GSound.playMusic("music_1");
        });
        MenuUI next = showMenu();
        Headless.run(() -> {
            assertEquals("menu_music", GSound.music_name);
            assertIcon(sound ? "sound_off" : "sound_on", next.findActor("btSound"));
            // Tapping both again restores the original settings, and the saved icons must follow
            // them.
            GameInput.tap(next.findActor("btSound"));
            GameInput.tap(next.findActor("btMusic"));
            assertEquals(sound, GameSetting.get().isSound);
            assertEquals(music, GameSetting.get().isMusic);
            assertIcon(music ? "music_on" : "music_off", next.findActor("btMusic"));
        });
    }

    @Test
    public void ratePopupOpensAfterFiveGamesOrFromItsButtonAndNeverAgainOnceRated() {
        StartTest.menu();
        DesktopPlatform platform = (DesktopPlatform) PlatformService.get();
        // A baseline count, since the counter may be above zero already; the later checks compare
        // against it.
        int requests = platform.rateRequests;
        Headless.run(() -> {
            // The counter is reset so that exactly these five END_GAME events are counted.
            RateController.count = 0;
            for (int i = 0; i < 5; i++)
                EventBus.post(EventType.END_GAME);
        });
        showMenu();
        Popup later = popup("RATE US");
        // bt2 closes the popup without a rate request, so the count must stay at the baseline.
        Headless.run(() -> GameInput.tap(later.bt2));
        Headless.waitFor(() -> later.getParent() == null);
        assertEquals(requests, platform.rateRequests);

        MenuUI menu = StartTest.menu();
        Headless.run(() -> {
            GameInput.tap(menu.findActor("btSettings"));
            // btRate sits in the settings panel, so the panel is opened first.
            GameInput.tap(menu.findActor("btRate"));
        });
        Popup rate = popup("RATE US");
        // bt1 sends one rate request and marks the user as rated in the saved "userData".
        Headless.run(() -> GameInput.tap(rate.bt1));
        Headless.waitFor(() -> rate.getParent() == null);
        assertEquals(requests + 1, platform.rateRequests);
        assertTrue(new Json().fromJson(UserData.class, Gdx.app.getPreferences("relax_save").getString("userData")).rated);

        // Once rated, five more games must not bring the popup back.
        Headless.run(() -> {
            for (int i = 0; i < 5; i++)
                EventBus.post(EventType.END_GAME);
        });
        showMenu();
        Headless.run(() -> assertNull(GameInput.popup()));
    }

    @Test
    public void favoritesFillTheFirstGridSlots() {
        StartTest.menu();
        // Favorites are added as Tetris, then Caro, and the newest must come first.
        Headless.run(() -> UserData.get().favoriteGame.games.addAll("Tetris", "Caro"));
        MenuUI menu = showMenu();
        Headless.run(() -> {
            Array<Actor> slots = new Array<>(menu.grGames.getChildren());
            // Sorts slots top row first (higher y first), then left to right within a row.
            slots.sort((a, b) -> a.getY() != b.getY() ? Float.compare(b.getY(), a.getY()) : Float.compare(a.getX(), b.getX()));
            // The newest favorite comes first.
            assertEquals("Caro", slots.get(0).getName());
            assertEquals("Tetris", slots.get(1).getName());
            assertEquals("PopIt", slots.get(2).getName());
            // Clears the favorites and shows the menu again, so the grid goes back to its plain
            // order.
            UserData.get().favoriteGame.games.clear();
        });
        showMenu();
    }

    @Test
    public void theMenuAsksForTheBanner() {
        StartTest.menu();
        DesktopPlatform platform = (DesktopPlatform) PlatformService.get();
        // The flag is cleared, so it can only be true again if showing the menu asks for the
        // banner.
        Headless.run(() -> platform.bannerVisible = false);
        showMenu();
        assertTrue(platform.bannerVisible);
    }
}
