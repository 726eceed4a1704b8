// Stand-in for AppLovin MAX (applovin-sdk): what the interstitial, app-open and rewarded stand-ins
// share. Loading answers loaded (failed, code -5001, for a blank unit id); showing reports displayed,
// then (rewarded) the reward, then hidden. Every event comes on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public abstract class MaxFullscreenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private final MaxAd ad = new MaxAd() {};
    private final Handler main = new Handler(Looper.getMainLooper());

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    void listen(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.trim().isEmpty()) listener.onAdLoadFailed(adUnitId, failure());
            else listener.onAdLoaded(ad);
        });
    }

    /**
     * Needs no successful load first and posts display then hide at once; the SDK's full-screen
     * ads offer isReady, which this stub lacks, and stay shown until dismissed.
     */
    public void showAd() {
        MaxAdListener l = listener;
        if (l == null) return;
        main.post(() -> {
            l.onAdDisplayed(ad);
            if (l instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) l).onUserRewarded(ad, new MaxReward() {});
            }
        });
        main.post(() -> l.onAdHidden(ad));
    }

    static MaxError failure() {
        return new MaxError() {
            public int getCode() { return -5001; }

            public String getMessage() { return "Invalid ad unit id"; }
        };
    }
}
