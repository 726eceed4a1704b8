// Stand-in for AppLovin MAX (applovin-sdk): native ad loader. Loading renders the ad into the given
// view (title: the unit id) and answers loaded, or failed for a blank unit id; a click on a rendered
// view reports a click. Events come on the main thread.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        MaxAd ad = new MaxAd() {};
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError() {
                    public int getCode() { return -5001; }

                    public String getMessage() { return "Invalid ad unit id"; }
                });
                return;
            }
            setText(view.getTitleTextView(), adUnitId);
            setText(view.getBodyTextView(), "Ad");
            setText(view.getCallToActionButton(), "Open");
            for (View v : new View[]{view.getTitleTextView(), view.getBodyTextView(), view.getIconImageView(),
                    view.getMediaContentViewGroup(), view.getCallToActionButton()}) {
                if (v != null) v.setOnClickListener(x -> listener.onNativeAdClicked(ad));
            }
            listener.onNativeAdLoaded(view, ad);
        });
    }

    private static void setText(View v, String text) {
        if (v instanceof TextView) ((TextView) v).setText(text);
    }
}
