package com.zen.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import game.core.init.Config;

import platform.DesktopPlatform;

/**
 * Desktop start: a portrait window half the game's size, run with assets/ as the working dir.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Relax Mini Games");
        config.setWindowedMode(Config.WIDTH / 2, Config.HEIGHT / 2);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new RelaxGame(new DesktopPlatform()), config);
    }
}
