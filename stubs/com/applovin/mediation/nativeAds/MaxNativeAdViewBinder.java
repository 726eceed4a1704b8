// Stand-in for AppLovin MAX (applovin-sdk): which layout and view ids a native ad is rendered into.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutId;
    int titleId, bodyId, iconId, mediaId, callToActionId, advertiserId, optionsId;

    private MaxNativeAdViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final MaxNativeAdViewBinder b;

        public Builder(int layoutId) {
            b = new MaxNativeAdViewBinder(layoutId);
        }

        public Builder setTitleTextViewId(int id) { b.titleId = id; return this; }

        public Builder setBodyTextViewId(int id) { b.bodyId = id; return this; }

        public Builder setIconImageViewId(int id) { b.iconId = id; return this; }

        public Builder setMediaContentViewGroupId(int id) { b.mediaId = id; return this; }

        public Builder setCallToActionButtonId(int id) { b.callToActionId = id; return this; }

        public Builder setAdvertiserTextViewId(int id) { b.advertiserId = id; return this; }

        public Builder setOptionsContentViewGroupId(int id) { b.optionsId = id; return this; }

        public MaxNativeAdViewBinder build() { return b; }
    }
}
