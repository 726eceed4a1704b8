// Stand-in for AppLovin MAX (applovin-sdk): interstitial ad (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    /**
     * The activity argument is ignored here.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        listen(listener);
    }
}
