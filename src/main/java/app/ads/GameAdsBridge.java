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

/**
 * GamePlatform for the Android launcher, routing ads, remote config, analytics, connectivity and
 * rating. Most calls swallow exceptions and return defaults.
 */
public class GameAdsBridge implements GamePlatform {

    AndroidLauncher launcher;

    private FirebaseRemoteConfig remoteConfig;

    FrameLayout bannerContainer;

    private InterstitialAds interstitialAds;

    private FirebaseAnalytics analytics;

    private int orientation=Configuration.ORIENTATION_PORTRAIT;

    /**
     * Created eagerly so lifecycle calls made before setupView reach it and do nothing.
     */
    InterstitialManager fullscreenAds=new InterstitialManager();

    long lastAppOpenTime=0;

    private UpdateActivity updateChecker;

    private ConsentManager consentConsent;

    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {

    }


    GoogleSignInAccount account=null;

    void initSdks()
    {


    }
    void initAnalytics()
    {
        try{analytics = FirebaseAnalytics.getInstance(launcher);}catch(Exception bb){}
    }
    void initNotifications()
    {


    }

    public GameAdsBridge(AndroidLauncher activity)
    {
        launcher=activity;
    }

    public void onConfigurationChanged(Configuration newConfig) {
            // Only the stored value changes. The fullscreen manager keeps the orientation it was
            // given at init.
            orientation=newConfig.orientation;
    }

    /**
     * The lifecycle forwards swallow any exception from the ad manager.
     */
    public void onDestroy() {

        try{
            if(fullscreenAds!=null)
                fullscreenAds.destroy();
        }catch(Exception bb){}
    }

    public void onPause() {
        try{
            if(fullscreenAds!=null)
                fullscreenAds.pause();
        }catch(Exception bb){}
    }

    public void onResume() {

        try{
            if(fullscreenAds!=null)
                fullscreenAds.resume();
        }catch(Exception bb){}
    }

    @Override
    public void setBannerVisible(boolean bb_) {
        fullscreenAds.setVisible(bb_);
    }

    @Override
    public boolean isAdLoaded() {
        return fullscreenAds.isLoaded();
    }

    @Override
    public boolean isAdReady() {
        // Reads the manager's provider directly, so this needs setupView to have run first.
        return fullscreenAds.provider.isReady();
    }

    @Override
    public double getRemoteDouble(String key,double def) {
        try
        {


            // An empty string counts as unset and returns def. A parse failure or a null
            // remoteConfig lands in the catch and also returns def.
            String strVal=remoteConfig.getString(key);
            if(strVal.equals(""))return def;
            double kt=Double.parseDouble(strVal);
            Log.i("test",key+"="+kt+" str:"+strVal);
            return kt;
        }catch(Exception bb)
        {

            return def;
        }
    }

    @Override
    public Pixmap capturePixmap(int ii, int ii1, int ii2, int ii3) {
        return null;
    }

    @Override
    public void logEvent(String s) {
        try
        {
            Bundle bundle = new Bundle();
            analytics.logEvent(s,bundle);
        }catch(Exception bb){}
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean isInterstitialLoaded(String s) {
        // interstitialAds is created at the end of setupView. This method, loadInterstitial and
        // showInterstitial all need it.
        return interstitialAds.isLoaded(s);
    }

    @Override
    public void showAppOpenAd(final AppOpenCallback bb_) {
        // With defaults of 10000 ms and a count of 2, the first three calls that pass the time
        // gate skip the ad and raise the stored count to 3. The fourth shows it if isShowAppOpen
        // is 1. While isShowAppOpen is 0 the count keeps rising.
        long appTime=getRemoteInt("appOpenTime", 10000);
        int appOpenCount=Pref.getInteger("appOpenCount",0);
        if(System.currentTimeMillis()-lastAppOpenTime>appTime)
        {
            // The app-open ad is shown only after enough launches and when enabled remotely
            if(appOpenCount>getRemoteInt("appOpenCount",2) && getRemoteInt("isShowAppOpen",0)==1){



                fullscreenAds.showAd(new InterstitialManager.CompletionCallback() {
                    @Override
                    public void onResult(boolean bb) {
                        // Hands the result to Gdx.app.postRunnable. The skip paths call bb_
                        // directly.
                        Gdx.app.postRunnable( ()->{ bb_.onResult(bb); } );
                    }
                });


            }
            else
            {
                bb_.onResult(true);
                Pref.putInteger("appOpenCount",appOpenCount+1 );
            }
            // The cooldown restarts on every call that passes the time gate, whether or not an ad
            // was shown.
            lastAppOpenTime=System.currentTimeMillis();

        }
        else bb_.onResult(true);

    }

    @Override
    public void showForcedAd(final AdResultCallback bb_) {
        fullscreenAds.showForced(new InterstitialManager.ForcedCallback() {
            @Override
            public void onResult(boolean bb) {
                bb_.onResult(bb);
            }
        });
    }

    @Override
    public String getRemoteString(String key,String def) {
        try
        {
            String kt=remoteConfig.getString(key);
            if(kt.equals(""))return def;
            return kt;
        }
        catch(Exception bb)
        {
            return def;
        }
    }

    @Override
    public void showFullscreenAd() {
        // The result is ignored, so only the frequency cap decides whether anything shows.
        fullscreenAds.showWithFrequencyCap( new InterstitialManager.ThrottledCallback() {
            @Override
            public void onResult(boolean bb_) {

            }
        });
    }

    @Override
    public boolean isOnline() {

            boolean online=false;
            try
            {
                ConnectivityManager conn = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Any exception, including a null service, is reported as offline.
                online=(conn.getActiveNetworkInfo() != null && conn.getActiveNetworkInfo().isConnected() );
            }
            catch(Exception bb)
            {

            }
            return online;
    }

    @Override
    public Pixmap decodePixmap(byte[] bb,DecodeOptions opt) {
        // opt is not used, and the whole array is decoded.
        return new Pixmap(bb, 0, bb.length);
    }

    @Override
    public void rate() {
        rateApp();
    }

    @Override
    public void loadInterstitial(String s) {
        interstitialAds.load(s);
    }

    @Override
    public void showInterstitial(String s) {
        interstitialAds.show(s);
    }

    @Override
    public int getRemoteInt(String key,int def) {
        try{
            String strVal=remoteConfig.getString(key);
            if(strVal.equals(""))return def;
            int kt=Integer.parseInt(strVal);
            Log.i("test",key+"="+kt+" str:"+strVal);
            return kt;
        }catch(Exception bb)
        {
            // Unlike getRemoteDouble, a failure here is printed before falling back to def.
            bb.printStackTrace();
            return def;
        }
    }

    public void fetchRemoteConfig()
    {
        try
        {


            // If anything in this block throws, remoteConfig may stay null, and every getter then
            // returns its def.
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings

                    .Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.setConfigSettingsAsync(configSettings);
            // Completion only logs. The getters read remoteConfig whenever they are called.
            remoteConfig.fetchAndActivate().addOnCompleteListener(launcher, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            boolean bb=false;
                            if (task.isSuccessful()) {
                                bb = task.getResult();
                                Log.i("remoteconfig","ok");
                            }
                            else
                            {

                                Log.i("remoteconfig", "false");
                            }

                        }
                    });


        }catch(Exception bb)
        {}

    }

    /**
     * fetchRemoteConfig has to come before fullscreenAds.init and the hasNewVersion check, because
     * both read remote values. The fetch completes later, so those reads may not see its result.
     */
    public void setupView(View bb)
    {
        // The game view is wrapped in this container, which also becomes the content view and is
        // handed to the ad manager.
        bannerContainer=new FrameLayout(launcher);
        bannerContainer.addView(bb);
        launcher.setContentView(bannerContainer);





        initAnalytics();
        initSdks();
        fetchRemoteConfig();
        initNotifications();
        fullscreenAds.init(launcher,this,bannerContainer,orientation);
        updateChecker=new UpdateActivity(launcher);
        // The store update check runs here only when remote config sets hasNewVersion to 1.
        if(getRemoteInt("hasNewVersion",0)==1)
        {
            updateChecker.checkForUpdate();
        }

        consentConsent=new ConsentManager(launcher);
        interstitialAds=new InterstitialAds(launcher);

    }


    public void rateApp()
    {
        try {
            String appId = launcher.getApplicationContext().getPackageName();
            // Opens this package's store page via the market scheme. If nothing handles it, the
            // exception is ignored.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
            launcher.startActivity(rateIntent);
        } catch (Exception e) {}

    }


}
