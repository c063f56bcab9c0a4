package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.zen.game.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import game.core.util.Pref;

/** App-open ads wait for enough launches and a cooldown; full-screen ads keep fullscreenTime apart. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.ads") // so the bridge's System.currentTimeMillis follows Robolectric's clock
public class AdGatingTest {
    final List<Boolean> results = new ArrayList<>();

    @Test
    public void appOpenAdShowsAfterAppOpenCountLaunchesWithCooldown() {
        AndroidLauncher launcher = Launch.start();
        GameAdsBridge bridge = launcher.bridge;

        for (int launch = 1; launch <= 3; launch++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10001));
            bridge.showAppOpenAd(results::add);          // too few launches: skipped, answered at once
            assertEquals(List.of(true), results);
            assertEquals(launch, Pref.getInteger("appOpenCount", 0));
            bridge.showAppOpenAd(results::add);          // inside the cooldown: skipped, not counted
            assertEquals(List.of(true, true), results);
            assertEquals(launch, Pref.getInteger("appOpenCount", 0));
            results.clear();
        }

        ShadowSystemClock.advanceBy(Duration.ofMillis(10001));
        bridge.showAppOpenAd(results::add);              // count 3 > appOpenCount 2: the ad shows
        assertEquals(0, results.size());
        launcher.getRunnables().forEach(Runnable::run);  // its result comes on the game thread
        assertEquals(List.of(true), results);
        assertEquals(3, Pref.getInteger("appOpenCount", 0));
    }

    @Test
    public void fullscreenAdsKeepFullscreenTimeApart() {
        GameAdsBridge bridge = Launch.start().bridge;

        bridge.showFullscreenAd();
        long shown = bridge.fullscreenAds.lastShowTime;
        ShadowSystemClock.advanceBy(Duration.ofMillis(99000));
        bridge.showFullscreenAd();
        assertEquals(shown, bridge.fullscreenAds.lastShowTime);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        bridge.showFullscreenAd();
        assertNotEquals(shown, bridge.fullscreenAds.lastShowTime);
    }
}
