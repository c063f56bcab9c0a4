package com.zen.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;

import extend.relax.ui.MenuUI;
import extend.relax.ui.Preload;
import extend.relax.ui.RateController;
import extend.relax.ui.SceneAssetLoader;

import game.core.init.GStage;

import platform.GamePlatform;
import platform.PlatformService;

/**
 * The game: sets up the main stage and the launcher's platform, builds the loading screen, then
 * shows the menu behind it.
 */
public class RelaxGame extends ApplicationAdapter {
    final GamePlatform platform;

    public RelaxGame(GamePlatform platform) {
        this.platform = platform;
    }

    @Override
    public void create() {
        PlatformService.set(platform);
        GStage.get();
        Preload.instance = new Preload();
        new RateController();
        // The first menu waits behind the loading screen for the open ad and the download of
        // missing packs; later screens wait for their assets only.
        SceneAssetLoader.showUI(MenuUI.class, true, callback -> {
            Preload.instance.set(callback);
            Preload.instance.setWaitOpenAd().setAssetDelivery();
        });
    }

    @Override
    public void resize(int width, int height) {
        GStage.get().resize(width, height);
    }

    @Override
    public void render() {
        GStage.get().render(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void dispose() {
        GStage.get().dispose();
    }
}
