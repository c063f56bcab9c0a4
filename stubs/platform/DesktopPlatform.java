// Stand-in GamePlatform for the desktop start: ads finish at once as watched, remote config gives the defaults, the banner and rating requests are recorded, analytics are only logged.
package platform;

import java.net.HttpURLConnection;
import java.net.URL;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;

import download.DownloadManager;

import image.DecodeOptions;

public class DesktopPlatform implements GamePlatform {
    static final String TAG = "platform";
    static final int TIMEOUT_MS = 1500;

    /** What the game last asked of the banner; there is none to show. */
    public boolean bannerVisible;
    /** How many times the game asked for the store's rating page. */
    public int rateRequests;

    @Override
    public void setBannerVisible(boolean visible) {
        bannerVisible = visible;
    }

    @Override
    public boolean isAdLoaded() {
        return true;
    }

    @Override
    public boolean isAdReady() {
        return true;
    }

    @Override
    public double getRemoteDouble(String key, double def) {
        return def;
    }

    @Override
    public int getRemoteInt(String key, int def) {
        return def;
    }

    @Override
    public String getRemoteString(String key, String def) {
        return def;
    }

    @Override
    public Pixmap capturePixmap(int x, int y, int width, int height) {
        return Pixmap.createFromFrameBuffer(x, y, width, height);
    }

    @Override
    public Pixmap decodePixmap(byte[] bytes, DecodeOptions options) {
        return new Pixmap(bytes, 0, bytes.length);
    }

    @Override
    public void logEvent(String name) {
        Gdx.app.log(TAG, "event " + name);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isInterstitialLoaded(String placement) {
        return true;
    }

    @Override
    public void loadInterstitial(String placement) {
    }

    @Override
    public void showInterstitial(String placement) {
    }

    @Override
    public void showAppOpenAd(AppOpenCallback callback) {
        callback.onResult(true);
    }

    @Override
    public void showForcedAd(AdResultCallback callback) {
        callback.onResult(true);
    }

    @Override
    public void showFullscreenAd() {
    }

    /**
     * Online means the pack server answers a GET at its address (DownloadManager.getServer).
     */
    @Override
    public boolean isOnline() {
        String address = DownloadManager.getServer();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            connection.getResponseCode();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    public void rate() {
        rateRequests++;
        Gdx.app.log(TAG, "rating requested");
    }
}
