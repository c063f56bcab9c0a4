package ads;

import com.badlogic.gdx.Gdx;

import platform.PlatformService;

/**
 * The game's entry to ads and analytics, reaching the launcher's GamePlatform.
 */
public class AdManager {
    /**
     * Shows a fullscreen ad when the platform's frequency cap allows it.
     */
    public static void showInterstitial() {
        PlatformService.get().showFullscreenAd();
    }

    /**
     * Shows a rewarded ad. success runs when it was watched, fail otherwise; either runs on the
     * render thread.
     */
    public static void showRewarded(Runnable fail, Runnable success) {
        PlatformService.get().showForcedAd(watched -> Gdx.app.postRunnable(watched ? success : fail));
    }

    public static void showBanner(boolean visible) {
        PlatformService.get().setBannerVisible(visible);
    }

    public static void logEvent(String name) {
        PlatformService.get().logEvent(name);
    }
}
