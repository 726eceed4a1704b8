/*
 * show empties the container, moves the loaded MaxNativeAdView into it, applies the clickable
 * flags and reports onAdShow; any error is swallowed and the callback hears nothing.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.view.ViewGroup
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdCallback
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerShowAdapter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

/**
 * 展示[MaxNativeAdLoader]加载到的[MaxNativeAdView]，按 clickableZone 设置各区域是否可点击。
 */
object MaxNativeAdShower {

    fun show(showCallback: AdInnerShowAdapter, adWrapper: AdWrapper, clickableZone: AdConfig.ClickableZone, callback: BaseAdCallback) {
        try {
            val adContainer = showCallback.adContainer
            adContainer.removeAllViews()
            // A wrapper holding another type fails this cast and ends in the catch, so nothing is
            // shown.
            val adView = adWrapper.ad as MaxNativeAdView
            (adView.parent as? ViewGroup)?.removeView(adView)
            adContainer.addView(adView)
            // Views that a layout lacks are null and are skipped.
            adView.iconImageView?.isClickable = clickableZone.iconClickable
            adView.titleTextView?.isClickable = clickableZone.titleClickable
            adView.bodyTextView?.isClickable = clickableZone.contentClickable
            adView.mediaContentViewGroup?.isClickable = clickableZone.mediaClickable
            adView.callToActionButton?.isClickable = clickableZone.buttonClickable
            // Reached only after the view is attached.
            callback.onAdShow(AdType.MAX_NATIVE)
        } catch (t: Throwable) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(AdType.MAX_NATIVE, "show", t.localizedMessage)
            }
        }
    }
}
