/*
 * Wraps one AdNetwork provider and adds show rules on top of it. init creates a DefaultAdNetwork
 * and sets up its banner; the show methods turn the provider's two-flag callback into one-flag
 * callbacks. showWithFrequencyCap throttles ads by a remote interval, and showForced ignores that
 * interval. init must run before any method except the null-checked lifecycle forwards.
 */
package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import platform.GamePlatform;

public class InterstitialManager {

    Activity activity;
    FrameLayout container;
    AdNetwork provider=null;
    GamePlatform config;
    int mode;
    /**
     * Time in ms when showWithFrequencyCap last requested an ad; 0 lets the first capped call
     * pass.
     */
    long lastShowTime=0;

    public InterstitialManager()
    {

    }

    public void init(Activity activity,GamePlatform config,FrameLayout container,int mode)
    {
        this.activity=activity;
        this.config=config;
        this.container=container;
        this.mode=mode;
        provider=new DefaultAdNetwork();
        provider.initBanner(activity,config,container,true,mode);
    }

    public boolean isLoaded()
    {
        return provider.isLoaded();
    }

    public void setVisible(boolean visible)
    {
        provider.setEnabled(visible);
    }

    /**
     * Calls the provider's showAd. The caller gets showAd's first flag.
     */
    public void showAd(CompletionCallback callback)
    {
        provider.showAd(new AdNetwork.AdCallback() {
            @Override
            public void onResult(boolean success, boolean extra) {
                callback.onResult(success);
            }
        });
    }

    public interface CompletionCallback {
        void onResult(boolean success);
    }

    /**
     * An unavailable provider reports success, so the game carries on. With the default
     * fullscreenTime of 100000 ms, a call 60 s after the last show reports true without showing,
     * while a call 120 s after shows the ad. lastShowTime is set when the ad is requested, not
     * when it closes.
     */
    public void showWithFrequencyCap(ThrottledCallback callback)
    {
        if(!provider.isAvailable())
        {
            callback.onResult(true);
            return;
        }
        // Show only when the remotely configured minimum interval has passed
        long fsAdMinTime=config.getRemoteInt("fullscreenTime",100000);
        if (System.currentTimeMillis()-lastShowTime > fsAdMinTime)
        {
            provider.showAd( new AdNetwork.AdCallback() {
                @Override
                public void onResult(boolean success, boolean extra) {
                    callback.onResult(success);
                }
            });
            lastShowTime=System.currentTimeMillis();
        }
        else callback.onResult(true);
    }

    public interface ThrottledCallback {
        void onResult(boolean success);
    }

    /**
     * Uses the provider's showInterstitial instead of showAd, skips the availability and interval
     * checks, and leaves lastShowTime unchanged.
     */
    public void showForced(ForcedCallback callback)
    {
        provider.showInterstitial(new AdNetwork.AdCallback() {
            @Override
            public void onResult(boolean success, boolean extra) {
                callback.onResult(success);
            }
        });
    }

    public void destroy()
    {
        if(provider!=null)provider.onDestroy();
    }
    public void resume()
    {
        if(provider!=null)provider.onResume();
    }
    public void pause()
    {
        if(provider!=null)provider.onPause();
    }

    public interface ForcedCallback {

        void onResult(boolean success);
    }
}
