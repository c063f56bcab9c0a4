package app.ads;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zen.game.AndroidLauncher;

import org.robolectric.Robolectric;

/** Starts AndroidLauncher under Robolectric, without libGDX's native libraries. */
class Launch {
    static AndroidLauncher start() {
        GdxNativesLoader.disableNativesLoading = true;
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }
}
