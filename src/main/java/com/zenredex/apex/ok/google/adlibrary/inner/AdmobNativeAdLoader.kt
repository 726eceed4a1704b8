/*
 * Loads one AdMob native ad for adid through an AdLoader and reports back through the BaseAdLoader
 * hooks. The ad object arrives in the forNativeAd lambda, which passes it to responseLoaded. A
 * separate AdListener carries failure, impression, click and close events. A failure reaches
 * responseFail either from the SDK listener or from an exception thrown while the request is
 * starting.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.zenredex.apex.ok.google.adlibrary.async.Async
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdCallback
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdLoader
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

class AdmobNativeAdLoader(context: Context, val pid: String, adid: String) :
    BaseAdLoader(context, adid) {
    override fun adType(): AdType {
        return AdType.ADMOB_NATIVE
    }

    override fun load(callback: BaseAdCallback?) {
        // The callback is stored before the request starts, because both the lambda and the
        // listener read baseAdCallback.
        baseAdCallback = callback
        val builder = AdLoader
            .Builder(currentContext()!!, adid)
            .forNativeAd { nativeAd ->
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_NATIVE, "load", "onAdLoaded")
                // The wrapper holds the NativeAd, which AdmobNativeAdShower casts back when it
                // binds the ad into a layout.
                responseLoaded(AdWrapper(nativeAd, AdType.ADMOB_NATIVE))
            }
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_NATIVE, "show", "onAdClosed")
                baseAdCallback?.onAdClosed()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_NATIVE, "show", "onAdClicked")
                baseAdCallback?.onAdClicked()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_NATIVE, "show", "onAdImpression")
                baseAdCallback?.onAdShow(adType())
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // The log tag has the numeric SDK error code appended; for example, code 3 gives
                // onAdFailedToLoad3.
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.ADMOB_NATIVE, "load", "onAdFailedToLoad${loadAdError.code}")
                val e = LolLoadError.build(pid, adid, adType(), loadAdError)
                responseFail(e)
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            // Success is already delivered by the forNativeAd lambda, so this callback does
            // nothing beyond the base behaviour.
            override fun onAdLoaded() {
                super.onAdLoaded()
            }
        }).build()
        try {
            adLoader.loadAd(AdRequest.Builder().build())
        }catch (e: Exception){
            // An exception thrown synchronously by loadAd is reported from the UI thread, the same
            // thread that runs the SDK listener callbacks.
            Async.runOnUiThread {
                responseFail(LolLoadError.build(pid, adid, adType(), e))
            }
        }
    }
}
