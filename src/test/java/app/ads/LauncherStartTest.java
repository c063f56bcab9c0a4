/*
 * Starts AndroidLauncher under Robolectric and checks the view tree the ads bridge builds. Its
 * banner container is the first child of the activity content, and the libGDX game view is the
 * first child of that container.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.zen.game.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts and the bridge sets itself up around the game view. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void bridgeWrapsGameViewAndAnswersRemoteValues() {
        AndroidLauncher launcher = Launch.start();
        GameAdsBridge bridge = launcher.bridge;

        ViewGroup content = launcher.findViewById(android.R.id.content);
        assertSame(bridge.bannerContainer, content.getChildAt(0));
        assertSame(((AndroidGraphics) launcher.getGraphics()).getView(), bridge.bannerContainer.getChildAt(0));

        // A result of 100000 rather than the passed 0 shows the key was found and not defaulted.
        assertEquals(100000, bridge.getRemoteInt("fullscreenTime", 0));
    }
}
