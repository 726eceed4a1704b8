/*
 * Loads one MAX banner for a single ad unit and forwards its events to a BaseAdCallback. load
 * keeps the callback, creates a MaxAdView, attaches a listener, fixes the view's size and starts
 * the request. Success hands the view itself, wrapped as MAX_BANNER, to responseLoaded; failure
 * destroys the view and passes an error to responseFail. Display, hide and click events map to
 * onAdShow, onAdClosed and onAdClicked on the stored callback.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.content.Context
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.zenredex.apex.ok.google.adlibrary.R
import com.zenredex.apex.ok.google.adlibrary.async.Async
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdCallback
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdLoader
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.zenredex.apex.ok.google.adlibrary.utils.ResourceUtil

/**
 * pid is used only in the error built on load failure; adSize is the banner height in pixels given
 * to the layout params.
 */
class MaxBannerAdLoader(
    context: Context,
    val pid: String,
    adid: String,
    var adSize: Int
) :
    BaseAdLoader(context, adid) {


    override fun load(callback: BaseAdCallback?) {
        baseAdCallback = callback
        // context.get()!! throws if the context has already been released, before any callback is
        // made.
        val maxAdView = MaxAdView(adid, context.get()!!)
        maxAdView.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(maxAd: MaxAd?) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "load", "onAdLoaded")
                }
                // The wrapped object is the view itself, which MaxBannerAdShower casts back to
                // MaxAdView.
                val adWrapper = AdWrapper(maxAdView, AdType.MAX_BANNER)
                responseLoaded(adWrapper)
            }

            override fun onAdLoadFailed(adUnitId: String?, maxError: MaxError?) {
                if (AdFlow.ENABLE_LOG && maxError != null) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "load", "onAdFailedToLoad: $maxError")
                }
                // The view is destroyed on the UI thread, and the failure is reported right away
                // without waiting for that.
                Async.runOnUiThread {
                    maxAdView.destroy()
                }
                val loadError: LolLoadError =
                    LolLoadError.build(pid, adid, AdType.MAX_BANNER, maxError)
                responseFail(loadError)
            }

            override fun onAdDisplayed(maxAd: MaxAd?) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "show", "onAdDisplayed")
                }
                baseAdCallback?.onAdShow(AdType.MAX_BANNER)
            }

            override fun onAdHidden(maxAd: MaxAd?) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "show", "onAdHidden")
                }
                baseAdCallback?.onAdClosed();
            }

            override fun onAdClicked(ad: MaxAd?) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "show", "onAdClicked")
                }
                baseAdCallback?.onAdClicked();
            }

            // Display failures are only logged and reach no callback, so the dispatcher neither
            // counts a show nor moves to another layer.
            override fun onAdDisplayFailed(ad: MaxAd?, maxError: MaxError?) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "show", "onAdDisplayFailed")
                }
            }

            override fun onAdExpanded(ad: MaxAd?) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "show", "onAdExpanded")
                }
            }

            override fun onAdCollapsed(ad: MaxAd?) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(AdType.MAX_BANNER, "show", "onAdCollapsed")
                }
            }
        })
        //广告的宽度铺满父布局，高度为adSize
        maxAdView.layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize)
        // MaxBannerAdShower attaches the view with the params set here.
        maxAdView.setBackgroundColor(ResourceUtil.getColor(R.color.color_FFF1F1FB))
        // Results arrive later through the listener set above.
        maxAdView.loadAd()
    }

    override fun adType(): AdType {
        return AdType.MAX_BANNER
    }
}
