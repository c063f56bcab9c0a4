package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.zen.game.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher starts and the bridge sets itself up around the game view. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void bridgeWrapsGameViewAndStartsServices() throws Exception {
        AndroidLauncher launcher = Launch.start();
        GameAdsBridge bridge = launcher.bridge;

        ViewGroup content = launcher.findViewById(android.R.id.content);
        assertSame(bridge.bannerContainer, content.getChildAt(0));
        assertSame(((AndroidGraphics) launcher.getGraphics()).getView(), bridge.bannerContainer.getChildAt(0));

        assertEquals(100000, bridge.getRemoteInt("fullscreenTime", 0));

        UpdateActivity update = (UpdateActivity) field(bridge, "updateChecker");
        assertSame(launcher, update.activity);
        assertNotNull(update.appUpdateInfoTask);
        ConsentManager consent = (ConsentManager) field(bridge, "consentConsent");
        assertSame(launcher, consent.activity);
        assertNotNull(consent.consentTask);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
