/*
 * Connects the game's platform interface to Android and Firebase services. setupView wraps the
 * game view, starts analytics and remote config, creates the ad manager, the update checker, the
 * consent request and interstitialAds, and the other methods hand work to these objects. Remote
 * config values throttle and switch ads: showAppOpenAd and the fullscreen cap read their intervals
 * and flags through getRemoteInt. setupView must run before any ad method, because fullscreenAds'
 * provider and interstitialAds are only set there.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.badlogic.gdx.graphics.Pixmap;
import com.geda.relax.mini.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zen.game.AndroidLauncher;

import com.badlogic.gdx.Gdx;
import game.core.util.Pref;
import image.DecodeOptions;
import platform.GamePlatform;

public class GameAdsBridge implements GamePlatform {

    AndroidLauncher launcher;

    private FirebaseRemoteConfig remoteConfig;

    FrameLayout bannerContainer;

    private InterstitialAds interstitialAds;

    private FirebaseAnalytics analytics;

    /**
     * Holds the last orientation from onConfigurationChanged; setupView passes it to
     * fullscreenAds.init, so it stays portrait unless a configuration change came earlier.
     */
    private int orientation=Configuration.ORIENTATION_PORTRAIT;

    InterstitialManager fullscreenAds=new InterstitialManager();

    /**
     * Time in ms of the last app-open decision; because it starts at 0, the first showAppOpenAd
     * call always passes its interval check.
     */
    long lastAppOpenTime=0;

    private UpdateActivity updateChecker;

    private ConsentManager consentManager;

    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {

    }


    GoogleSignInAccount account=null;

    void initSdks()
    {


    }
    void initAnalytics()
    {
        try{analytics = FirebaseAnalytics.getInstance(launcher);}catch(Exception e){}
    }
    void initNotifications()
    {


    }

    public GameAdsBridge(AndroidLauncher activity)
    {
        launcher=activity;
    }

    public void onConfigurationChanged(Configuration newConfig) {
            orientation=newConfig.orientation;
    }

    /**
     * Each lifecycle forward checks for null and catches exceptions, so a throwing provider does
     * not escape into the activity's lifecycle.
     */
    public void onDestroy() {

        try{
            if(fullscreenAds!=null)
                fullscreenAds.destroy();
        }catch(Exception e){}
    }

    public void onPause() {
        try{
            if(fullscreenAds!=null)
                fullscreenAds.pause();
        }catch(Exception e){}
    }

    public void onResume() {

        try{
            if(fullscreenAds!=null)
                fullscreenAds.resume();
        }catch(Exception e){}
    }

    /**
     * Maps visibility to the provider's enable switch; the provider is null until setupView has
     * run.
     */
    @Override
    public void setBannerVisible(boolean visible) {
        fullscreenAds.setVisible(visible);
    }

    @Override
    public boolean isAdLoaded() {
        return fullscreenAds.isLoaded();
    }

    @Override
    public boolean isAdReady() {
        return fullscreenAds.provider.isReady();
    }

    /**
     * Firebase returns an empty string for an unset key, which maps to def; a null remoteConfig or
     * text that does not parse, such as "1.5x", ends in the catch and also yields def.
     */
    @Override
    public double getRemoteDouble(String key,double def) {
        try
        {


            String strVal=remoteConfig.getString(key);
            if(strVal.equals(""))return def;
            double value=Double.parseDouble(strVal);
            Log.i("test",key+"="+value+" str:"+strVal);
            return value;
        }catch(Exception e)
        {

            return def;
        }
    }

    @Override
    public Pixmap capturePixmap(int x, int y, int width, int height) {
        return null;
    }

    /**
     * Logs with an empty parameter bundle; if initAnalytics failed, analytics is null and the
     * event is dropped inside the catch.
     */
    @Override
    public void logEvent(String name) {
        try
        {
            Bundle bundle = new Bundle();
            analytics.logEvent(name,bundle);
        }catch(Exception e){}
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean isInterstitialLoaded(String placement) {
        return interstitialAds.isLoaded(placement);
    }

    /**
     * Has two gates: enough time since the last decision, then a launch counter together with a
     * remote switch.
     */
    @Override
    public void showAppOpenAd(final AppOpenCallback callback) {
        long appTime=getRemoteInt("appOpenTime", 10000);
        int appOpenCount=Pref.getInteger("appOpenCount",0);
        // With the defaults (10000 ms, threshold 2) and isShowAppOpen set to 1, the Pref counter
        // goes 0, 1, 2 on skipped calls, and the fourth eligible call sees 3 > 2 and shows the ad.
        // The counter only grows on the skip path, so once it passes the threshold, each eligible
        // call shows an ad.
        if(System.currentTimeMillis()-lastAppOpenTime>appTime)
        {
            // The app-open ad is shown only after enough launches and when enabled remotely
            if(appOpenCount>getRemoteInt("appOpenCount",2) && getRemoteInt("isShowAppOpen",0)==1){



                fullscreenAds.showAd(new InterstitialManager.CompletionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // Hands the result to Gdx.app.postRunnable. The skip paths call callback
                        // directly.
                        Gdx.app.postRunnable( ()->{ callback.onResult(result); } );
                    }
                });


            }
            else
            {
                callback.onResult(true);
                Pref.putInteger("appOpenCount",appOpenCount+1 );
            }
            // Updated on both branches, so a skipped call also restarts the interval.
            lastAppOpenTime=System.currentTimeMillis();

        }
        else callback.onResult(true);

    }

    /**
     * Skips the app-open counters and the frequency cap, and passes the provider's result to the
     * caller without the Gdx.app.postRunnable step that showAppOpenAd uses.
     */
    @Override
    public void showForcedAd(final AdResultCallback callback) {
        fullscreenAds.showForced(new InterstitialManager.ForcedCallback() {
            @Override
            public void onResult(boolean result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * An empty string counts as unset, so an empty remote value cannot be told apart from a
     * missing key and also returns def.
     */
    @Override
    public String getRemoteString(String key,String def) {
        try
        {
            String value=remoteConfig.getString(key);
            if(value.equals(""))return def;
            return value;
        }
        catch(Exception e)
        {
            return def;
        }
    }

    /**
     * Fires and forgets: the result of the capped show is ignored.
     */
    @Override
    public void showFullscreenAd() {
        fullscreenAds.showWithFrequencyCap( new InterstitialManager.ThrottledCallback() {
            @Override
            public void onResult(boolean result) {

            }
        });
    }

    /**
     * Reads the connected state of the active network; any exception, such as a null
     * ConnectivityManager, leaves the result false.
     */
    @Override
    public boolean isOnline() {

            boolean online=false;
            try
            {
                ConnectivityManager conn = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
                online=(conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected() );
            }
            catch(Exception e)
            {

            }
            return online;
    }

    @Override
    public Pixmap decodePixmap(byte[] bytes,DecodeOptions options) {
        // options is not used, and the whole array is decoded.
        return new Pixmap(bytes, 0, bytes.length);
    }

    @Override
    public void rate() {
        rateApp();
    }

    @Override
    public void loadInterstitial(String placement) {
        interstitialAds.load(placement);
    }

    @Override
    public void showInterstitial(String placement) {
        interstitialAds.show(placement);
    }

    /**
     * Same lookup as getRemoteDouble but parses an int, so a remote value of "2.5" fails to parse,
     * prints the stack trace and returns def.
     */
    @Override
    public int getRemoteInt(String key,int def) {
        try{
            String strVal=remoteConfig.getString(key);
            if(strVal.equals(""))return def;
            int value=Integer.parseInt(strVal);
            Log.i("test",key+"="+value+" str:"+strVal);
            return value;
        }catch(Exception e)
        {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Registers the XML defaults and a one-hour minimum fetch interval, then starts
     * fetchAndActivate. These calls are asynchronous, so values read right after this method may
     * still be the previously active ones. If getInstance throws, remoteConfig stays null and
     * every getRemote call returns its def.
     */
    public void fetchRemoteConfig()
    {
        try
        {


            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings

                    .Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.setConfigSettingsAsync(configSettings);
            // The listener is bound to the launcher activity and only logs the outcome; activation
            // happens inside fetchAndActivate.
            remoteConfig.fetchAndActivate().addOnCompleteListener(launcher, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            boolean activated=false;
                            if (task.isSuccessful()) {
                                activated = task.getResult();
                                Log.i("remoteconfig","ok");
                            }
                            else
                            {

                                Log.i("remoteconfig", "false");
                            }

                        }
                    });


        }catch(Exception e)
        {}

    }

    /**
     * The game view is wrapped in bannerContainer before fullscreenAds.init receives it. The
     * hasNewVersion check runs right after fetchRemoteConfig, so it reads whichever values are
     * active at that moment.
     */
    public void setupView(View gameView)
    {
        bannerContainer=new FrameLayout(launcher);
        bannerContainer.addView(gameView);
        launcher.setContentView(bannerContainer);





        initAnalytics();
        initSdks();
        fetchRemoteConfig();
        initNotifications();
        fullscreenAds.init(launcher,this,bannerContainer,orientation);
        updateChecker=new UpdateActivity(launcher);
        if(getRemoteInt("hasNewVersion",0)==1)
        {
            updateChecker.checkForUpdate();
        }

        // Created last, so isInterstitialLoaded, loadInterstitial and showInterstitial only work
        // after setupView has finished.
        consentManager=new ConsentManager(launcher);
        interstitialAds=new InterstitialAds(launcher);

    }


    /**
     * Opens the store listing through a market: URI built from the package name; if no app handles
     * the intent, the exception from startActivity is caught.
     */
    public void rateApp()
    {
        try {
            String appId = launcher.getApplicationContext().getPackageName();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
            launcher.startActivity(rateIntent);
        } catch (Exception e) {}

    }


}
