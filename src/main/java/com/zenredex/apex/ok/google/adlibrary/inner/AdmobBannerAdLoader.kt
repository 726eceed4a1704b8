/*
 * Loads one AdMob banner for the ad unit id adid by building an AdView of the given adSize, then
 * reports back through the BaseAdLoader hooks. load stores the callback and attaches an
 * AdListener. Load results go to responseLoaded or responseFail, while impression and open events
 * go straight to baseAdCallback. The same AdView that loaded the ad is wrapped and handed on, so a
 * later show attaches that exact view to the screen.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdCallback
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdLoader
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

/**
 * pid is used here only to tag load errors; adSize is read each time load runs, so a new value
 * applies to the next load.
 */
class AdmobBannerAdLoader (context: Context, val pid: String, adid: String, var adSize: AdSize)
    : BaseAdLoader(context, adid) {
    override fun adType(): AdType {
        return AdType.ADMOB_BANNER
    }

    override fun load(callback: BaseAdCallback?) {
        baseAdCallback = callback
        // currentContext() must return a context here; otherwise the !! throws
        // NullPointerException before any listener is attached.
        val admobView = AdView(currentContext()!!)
        admobView.setAdSize(adSize)
        admobView.setAdUnitId(adid)

        admobView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        admobView.adListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_BANNER, "show", "onAdClicked")
            }

            // The opened event, not onAdClicked, is the one forwarded to the callback as a click;
            // onAdClicked above only logs.
            override fun onAdOpened() {
                super.onAdOpened()
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_BANNER, "show", "onAdOpened")
                baseAdCallback?.onAdClicked()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_BANNER, "show", "onAdImpression")
                baseAdCallback?.onAdShow(adType())
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_BANNER, "load", "onAdLoaded")
                // AdmobBannerAdShower later casts this wrapped ad back to AdView, so it must stay
                // the view itself.
                val wrapper =
                    AdWrapper(ad = admobView, adType = adType())
                responseLoaded(wrapper)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_BANNER, "load", "onAdFailedToLoad")
                // The error carries pid, adid and the banner type together with the SDK error.
                val e = LolLoadError.build(pid, adid, adType(), loadAdError)
                responseFail(e)
            }
        }
        admobView.loadAd(AdRequest.Builder().build())
    }
}
