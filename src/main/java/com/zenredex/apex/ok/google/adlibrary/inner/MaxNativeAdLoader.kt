/*
 * load builds a view binder from the adapter's layout and ids, starts an AppLovin native load for
 * adid, and maps the listener's events onto BaseAdLoader: a loaded view goes through
 * responseLoaded wrapped in AdWrapper, a failure goes through responseFail, and clicks go straight
 * to the stored callback.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.zenredex.apex.ok.google.adlibrary.R
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdCallback
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdLoader
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerLoadAdapter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.applovin.mediation.nativeAds.MaxNativeAdLoader as MaxSdkNativeAdLoader

/**
 * 加载MAX native：广告渲染进 getMaxLayoutResId() 布局的 MaxNativeAdView，由 MaxNativeAdShower 放入容器。
 */
class MaxNativeAdLoader(context: Context, val pid: String, adid: String, val adapter: AdInnerLoadAdapter) :
    BaseAdLoader(context, adid) {

    override fun adType(): AdType {
        return AdType.MAX_NATIVE
    }

    override fun load(callback: BaseAdCallback?) {
        // Stored first because listener events arrive later; a second load replaces the callback
        // that the earlier listener reports clicks to.
        baseAdCallback = callback
        // !! throws NullPointerException when currentContext() has none.
        val ctx = currentContext()!!
        // Title, body, icon, media and button ids come from the adapter; the advertiser and
        // options ids are fixed library ids that the adapter cannot override.
        val binder = MaxNativeAdViewBinder.Builder(adapter.getMaxLayoutResId())
            .setTitleTextViewId(adapter.getTitleId())
            .setBodyTextViewId(adapter.getContentId())
            .setIconImageViewId(adapter.getIconId())
            .setMediaContentViewGroupId(adapter.getMediaViewId())
            .setCallToActionButtonId(adapter.getCallToActionId())
            .setAdvertiserTextViewId(R.id.tv_advertiser)
            .setOptionsContentViewGroupId(R.id.ll_ad_options_view)
            .build()
        val loader = MaxSdkNativeAdLoader(adid, ctx)
        loader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.MAX_NATIVE, "load", "onNativeAdLoaded")
                // The nullable view is wrapped as is; MaxNativeAdShower later casts it back.
                responseLoaded(AdWrapper(view, AdType.MAX_NATIVE))
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.MAX_NATIVE, "load", "onNativeAdLoadFailed: ${error.message}")
                // pid appears only here, in the error report.
                responseFail(LolLoadError.build(pid, adid, adType(), error))
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                if (AdFlow.ENABLE_LOG) AdLogger.log4Ad(AdType.MAX_NATIVE, "show", "onNativeAdClicked")
                baseAdCallback?.onAdClicked()
            }
        })
        // The view given to loadAd is built from the binder, so its layout is getMaxLayoutResId().
        loader.loadAd(MaxNativeAdView(binder, ctx))
    }
}
