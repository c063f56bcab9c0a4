// Stand-in for the ad network's placement interstitials: every placement is loaded, and showing one finishes at once.
package app.ads;

import android.app.Activity;

public class InterstitialAds {

    public InterstitialAds(Activity activity) {
    }

    public boolean isLoaded(String placement) {
        return true;
    }

    public void load(String placement) {
    }

    public void show(String placement) {
    }
}
