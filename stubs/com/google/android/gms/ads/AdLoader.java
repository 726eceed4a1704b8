// Stand-in for Google Mobile Ads (play-services-ads): native ad loader. Loading answers a native ad
// (failed for a blank unit id); the ad reports its impression and clicks to the loader's listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener onLoaded;
    private final AdListener listener;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        onLoaded = b.onLoaded;
        listener = b.listener;
    }

    /**
     * The request is ignored and nothing is fetched; the SDK sends it to its ad server.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = LoadAdError.check(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                if (listener != null) listener.onAdFailedToLoad(error);
            } else if (onLoaded != null) {
                onLoaded.onNativeAdLoaded(new NativeAd(adUnitId, listener));
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener listener;

        /**
         * The context goes unused here, unlike the SDK's loader.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
