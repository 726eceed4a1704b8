// Stand-in for Google Mobile Ads (play-services-ads): the view a native ad is bound to. Binding
// reports the impression; a click on a clickable asset view reports a click.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, iconView, callToActionView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        if (ad.listener == null) return;
        for (View v : new View[]{headlineView, bodyView, iconView, mediaView, callToActionView}) {
            if (v != null) v.setOnClickListener(x -> ad.listener.onAdClicked());
        }
        // Reports the impression at once on binding; the SDK records it only once the view is
        // shown on screen.
        ad.listener.onAdImpression();
    }

    public View getHeadlineView() { return headlineView; }

    public void setHeadlineView(View v) { headlineView = v; }

    public View getBodyView() { return bodyView; }

    public void setBodyView(View v) { bodyView = v; }

    public View getIconView() { return iconView; }

    public void setIconView(View v) { iconView = v; }

    public View getCallToActionView() { return callToActionView; }

    public void setCallToActionView(View v) { callToActionView = v; }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView v) { mediaView = v; }
}
