package com.zen.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import app.ads.GameAdsBridge;

/**
 * Android start: runs the game in a libGDX view that the ads bridge wraps in its container, and
 * passes the activity's lifecycle on to the bridge.
 */
public class AndroidLauncher extends AndroidApplication {
    /** The game's GamePlatform on Android. */
    public final GameAdsBridge bridge = new GameAdsBridge(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // No game reads these sensors.
        config.useAccelerometer = false;
        config.useCompass = false;
        View view = initializeForView(new RelaxGame(bridge), config);
        bridge.setupView(view);
    }

    @Override
    protected void onPause() {
        bridge.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.onResume();
    }

    @Override
    protected void onDestroy() {
        bridge.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bridge.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
    }
}
