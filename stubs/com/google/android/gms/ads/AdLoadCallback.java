// Stand-in for Google Mobile Ads (play-services-ads): full-screen ad load callback.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}

    /** Answers a load on the main thread, as the SDK does: loaded, or failed for a blank unit id. */
    public static <AdT> void answer(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        // Nothing is fetched: only a blank unit id fails, unlike the SDK.
        LoadAdError error = LoadAdError.check(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) callback.onAdLoaded(ad); else callback.onAdFailedToLoad(error);
        });
    }
}
