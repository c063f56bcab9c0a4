/*
 * Defines what an ad provider must offer: loading and showing ads through a two-flag callback,
 * banner setup, availability and ready checks, an enable switch, and lifecycle forwarding.
 */
package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import platform.GamePlatform;

public interface AdNetwork {
    void loadAd(AdCallback callback);
    void showAd(AdCallback callback);
    interface AdCallback{ void onResult(boolean success,boolean extra);}
    void initBanner(Activity activity, GamePlatform config, FrameLayout container, boolean enabled, int orientation);

    boolean isAvailable();
    boolean isReady();
    boolean isLoaded();

    void showInterstitial(AdCallback adCallback);

    void setEnabled(boolean enabled);

    void onDestroy();
    void onPause();
    void onResume();
}
