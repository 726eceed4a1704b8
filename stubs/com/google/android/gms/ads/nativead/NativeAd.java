// Stand-in for Google Mobile Ads (play-services-ads): a native ad. Its headline is its unit id;
// it has no icon.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private final String adUnitId;
    final AdListener listener;

    public NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * Unit id and fixed texts here; the SDK returns the served ad's assets.
     */
    public String getHeadline() {
        return adUnitId;
    }

    public String getBody() {
        return "Ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
