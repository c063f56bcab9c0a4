package platform;

import com.badlogic.gdx.graphics.Pixmap;

import image.DecodeOptions;

/**
 * What the game needs from the system it runs on: ads, remote config, analytics, connectivity,
 * rating and pixmap helpers. Each launcher hands its own implementation to PlatformService
 * (Android: app.ads.GameAdsBridge; desktop: stubs' DesktopPlatform).
 */
public interface GamePlatform {
    void setBannerVisible(boolean visible);

    /** The fullscreen ad provider has an ad loaded. */
    boolean isAdLoaded();

    /** The fullscreen ad provider is ready to show. */
    boolean isAdReady();

    double getRemoteDouble(String key, double def);

    int getRemoteInt(String key, int def);

    String getRemoteString(String key, String def);

    Pixmap capturePixmap(int x, int y, int width, int height);

    Pixmap decodePixmap(byte[] bytes, DecodeOptions options);

    void logEvent(String name);

    void prepare();

    boolean isInterstitialLoaded(String placement);

    void loadInterstitial(String placement);

    void showInterstitial(String placement);

    /** Shows the app-open ad when it is due; the callback gets whether the app may go on. */
    void showAppOpenAd(AppOpenCallback callback);

    /** Shows a fullscreen ad now, with no frequency cap; the callback gets whether it was watched. */
    void showForcedAd(AdResultCallback callback);

    /** Shows a fullscreen ad if the frequency cap allows it. */
    void showFullscreenAd();

    boolean isOnline();

    /** Opens the store's rating page for this app. */
    void rate();

    interface AppOpenCallback {
        void onResult(boolean result);
    }

    interface AdResultCallback {
        void onResult(boolean result);
    }
}
