// Stand-in for AppLovin MAX (applovin-sdk): banner view. Loading answers loaded (failed for a blank
// unit id); once loaded and attached to a window it reports displayed.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAd ad = new MaxAd() {};
    private MaxAdViewAdListener listener;
    private boolean loaded;
    private boolean displayed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on a main-thread post without any request; the SDK's MaxAdView fetches over the
     * network and refreshes banners on its own.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onAdLoadFailed(adUnitId, MaxFullscreenAd.failure());
                return;
            }
            loaded = true;
            listener.onAdLoaded(ad);
            if (isAttachedToWindow()) display();
        });
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) display();
    }

    private void display() {
        if (displayed || listener == null) return;
        displayed = true;
        listener.onAdDisplayed(ad);
    }
}
