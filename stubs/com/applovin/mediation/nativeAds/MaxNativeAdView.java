// Stand-in for AppLovin MAX (applovin-sdk): a native ad view, the binder's layout inflated into it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }

    public TextView getTitleTextView() { return findViewById(binder.titleId); }

    public TextView getBodyTextView() { return findViewById(binder.bodyId); }

    public ImageView getIconImageView() { return findViewById(binder.iconId); }

    public ViewGroup getMediaContentViewGroup() { return findViewById(binder.mediaId); }

    public View getCallToActionButton() { return findViewById(binder.callToActionId); }

    public TextView getAdvertiserTextView() { return findViewById(binder.advertiserId); }

    public ViewGroup getOptionsContentViewGroup() { return findViewById(binder.optionsId); }
}
