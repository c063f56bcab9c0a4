// Stand-in for the ad network SDK: ads are always loaded, and each one finishes at once as watched; there is no banner.
package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import platform.GamePlatform;

public class DefaultAdNetwork implements AdNetwork {

    @Override
    public void loadAd(AdCallback callback) {
        callback.onResult(true, true);
    }

    @Override
    public void showAd(AdCallback callback) {
        callback.onResult(true, true);
    }

    @Override
    public void initBanner(Activity activity, GamePlatform config, FrameLayout container, boolean enabled, int orientation) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void showInterstitial(AdCallback callback) {
        callback.onResult(true, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
