package extend.relax.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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

import game.core.init.GStage;
import game.core.load.LoaderImp;
import game.core.scene2d.GSound;

import events.EventBus;

import platform.DesktopPlatform;
import platform.PlatformService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    /** A tap on the actor's centre: touchDown then touchUp, as the stage hands them out. */
    static void tap(Actor actor) {
        Vector2 pos = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStageX(pos.x);
            event.setStageY(pos.y);
            actor.fire(event);
        }
    }

    /** Shows the menu anew and returns it once it is up. */
    static MenuUI showMenu() {
        Headless.run(() -> SceneAssetLoader.showUI(MenuUI.class, false, null));
        return StartTest.menu();
    }

    /** The popup on the stage with this title, once its show animation is over. */
    static Popup popup(String title) {
        Popup[] found = {null};
        Headless.waitFor(() -> {
            for (Actor actor : GStage.get().getStage().getRoot().getChildren())
                if (actor instanceof Popup && !actor.hasActions()
                        && ((Label) ((Popup) actor).findActor("lbTitle")).getText().toString().equals(title))
                    found[0] = (Popup) actor;
            return found[0] != null;
        });
        return found[0];
    }

    static boolean popupShown() {
        for (Actor actor : GStage.get().getStage().getRoot().getChildren())
            if (actor instanceof Popup)
                return true;
        return false;
    }

    static void assertIcon(String name, Actor image) {
        assertSame(name, LoaderImp.getTextureRegion(name), ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion());
    }

    @Test
    public void settingsButtonShowsAndHidesTheSettings() {
        MenuUI menu = StartTest.menu();
        Headless.run(() -> {
            Actor settings = menu.findActor("grSetting");
            assertFalse(settings.isVisible());
            tap(menu.findActor("btSettings"));
            assertTrue(settings.isVisible());
            tap(menu.findActor("btSettings"));
            assertFalse(settings.isVisible());
        });
    }

    @Test
    public void soundAndMusicTogglesSwapTheirIconsAndAreSavedAndTheMenuPlaysItsMusic() {
        MenuUI menu = StartTest.menu();
        boolean sound = GameSetting.get().isSound, music = GameSetting.get().isMusic;
        Headless.run(() -> {
            tap(menu.findActor("btSettings"));
            tap(menu.findActor("btSound"));
            tap(menu.findActor("btMusic"));
            assertEquals(!sound, GameSetting.get().isSound);
            assertEquals(!music, GameSetting.get().isMusic);
            assertIcon(sound ? "sound_off" : "sound_on", menu.findActor("btSound"));
            assertIcon(music ? "music_off" : "music_on", menu.findActor("btMusic"));
            // What the next start reads.
            GameSetting saved = new Json().fromJson(GameSetting.class, Gdx.app.getPreferences("relax_save").getString("gameSetting"));
            assertEquals(!sound, saved.isSound);
            assertEquals(!music, saved.isMusic);
            GSound.playMusic("music_1");
        });
        MenuUI next = showMenu();
        Headless.run(() -> {
            assertEquals("menu_music", GSound.music_name);
            assertIcon(sound ? "sound_off" : "sound_on", next.findActor("btSound"));
            tap(next.findActor("btSound"));
            tap(next.findActor("btMusic"));
            assertEquals(sound, GameSetting.get().isSound);
            assertEquals(music, GameSetting.get().isMusic);
            assertIcon(music ? "music_on" : "music_off", next.findActor("btMusic"));
        });
    }

    @Test
    public void ratePopupOpensAfterFiveGamesOrFromItsButtonAndNeverAgainOnceRated() {
        StartTest.menu();
        DesktopPlatform platform = (DesktopPlatform) PlatformService.get();
        int requests = platform.rateRequests;
        Headless.run(() -> {
            RateController.count = 0;
            for (int i = 0; i < 5; i++)
                EventBus.post(EventType.END_GAME);
        });
        showMenu();
        Popup later = popup("RATE US");
        Headless.run(() -> tap(later.bt2));
        Headless.waitFor(() -> later.getParent() == null);
        assertEquals(requests, platform.rateRequests);

        MenuUI menu = StartTest.menu();
        Headless.run(() -> {
            tap(menu.findActor("btSettings"));
            tap(menu.findActor("btRate"));
        });
        Popup rate = popup("RATE US");
        Headless.run(() -> tap(rate.bt1));
        Headless.waitFor(() -> rate.getParent() == null);
        assertEquals(requests + 1, platform.rateRequests);
        assertTrue(new Json().fromJson(UserData.class, Gdx.app.getPreferences("relax_save").getString("userData")).rated);

        Headless.run(() -> {
            for (int i = 0; i < 5; i++)
                EventBus.post(EventType.END_GAME);
        });
        showMenu();
        Headless.run(() -> assertFalse(popupShown()));
    }

    @Test
    public void favoritesFillTheFirstGridSlots() {
        StartTest.menu();
        Headless.run(() -> UserData.get().favoriteGame.games.addAll("Tetris", "Caro"));
        MenuUI menu = showMenu();
        Headless.run(() -> {
            Array<Actor> slots = new Array<>(menu.grGames.getChildren());
            slots.sort((a, b) -> a.getY() != b.getY() ? Float.compare(b.getY(), a.getY()) : Float.compare(a.getX(), b.getX()));
            // The newest favorite comes first.
            assertEquals("Caro", slots.get(0).getName());
            assertEquals("Tetris", slots.get(1).getName());
            assertEquals("PopIt", slots.get(2).getName());
            UserData.get().favoriteGame.games.clear();
        });
        showMenu();
    }

    @Test
    public void theMenuAsksForTheBanner() {
        StartTest.menu();
        DesktopPlatform platform = (DesktopPlatform) PlatformService.get();
        Headless.run(() -> platform.bannerVisible = false);
        showMenu();
        assertTrue(platform.bannerVisible);
    }
}
