/*
 * Checks two bridge calls on a launcher started under Robolectric. rate() must start a view intent
 * for this app's market page. isOnline() must follow the shadowed ConnectivityManager's active
 * network through connected, disconnected and absent states.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zen.game.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Rating opens the app's store page; isOnline follows the connectivity service. */
@RunWith(RobolectricTestRunner.class)
public class RateAndOnlineTest {
    @Test
    public void rateOpensMarketPageOfThisApp() {
        AndroidLauncher launcher = Launch.start();
        launcher.bridge.rate();
        // Robolectric records started activities instead of launching them, so the next one is the
        // intent rate() sent.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.geda.relax.mini", intent.getDataString());
    }

    @Test
    public void isOnlineFollowsActiveNetwork() {
        AndroidLauncher launcher = Launch.start();
        ConnectivityManager connectivity = launcher.getSystemService(ConnectivityManager.class);

        // Each setActiveNetworkInfo replaces what the bridge's connectivity lookup sees, so the
        // three checks run in order on one launcher.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(launcher.bridge.isOnline());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(launcher.bridge.isOnline());
        // With no active network at all, the bridge must report offline rather than fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(launcher.bridge.isOnline());
    }
}
