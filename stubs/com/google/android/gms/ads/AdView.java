// Stand-in for Google Mobile Ads (play-services-ads): banner view. Loading answers loaded (failed for a
// blank unit id); once loaded and attached to a window it reports one impression.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The size is never checked or read; the SDK throws IllegalStateException if the size or unit
     * id is unset before loading.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = LoadAdError.check(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            loaded = true;
            adListener.onAdLoaded();
            if (isAttachedToWindow()) impress();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) impress();
    }

    private void impress() {
        if (impressed || adListener == null) return;
        impressed = true;
        adListener.onAdImpression();
    }
}
