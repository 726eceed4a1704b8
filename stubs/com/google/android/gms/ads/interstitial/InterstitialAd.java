// Stand-in for Google Mobile Ads (play-services-ads): interstitial ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The request is ignored; the SDK fetches with it.
        AdLoadCallback.answer(adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        present(null);
    }
}
