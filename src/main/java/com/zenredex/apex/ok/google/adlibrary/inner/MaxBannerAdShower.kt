/*
 * Places a loaded MAX banner view in the show adapter's container, replacing whatever the
 * container held.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.applovin.mediation.ads.MaxAdView
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerShowAdapter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

/**
 * @description 展示[MaxBannerAdLoader]加载到的[MaxAdView]
 */
object MaxBannerAdShower {

    /**
     * Any error, including a wrapper whose ad is not a MaxAdView, is caught and only logged, and
     * the container may already be emptied by then.
     */
    fun show(showCallback: AdInnerShowAdapter, adWrapper: AdWrapper) {
        try {
            val adContainer: FrameLayout = showCallback.adContainer
            adContainer.removeAllViews()
            val bannerAd = adWrapper.ad as MaxAdView
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            // A view can have only one parent, so it is detached from an earlier container before
            // being added again.
            bannerAd.parent?.let {
                if (it is ViewGroup) it.removeView(bannerAd)
            }
            // The loader's full-width, fixed-height params are kept; the centred ones are only for a
            // view that has none.
            adContainer.addView(bannerAd, bannerAd.layoutParams ?: layoutParams)
            adContainer.requestLayout()
        } catch (e: Throwable) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(AdType.MAX_BANNER, "show", e.localizedMessage)
            }
        }
    }
}
