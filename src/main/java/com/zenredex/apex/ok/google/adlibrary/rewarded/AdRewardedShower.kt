/*
 * Shows the rewarded ad cached for one place and passes the ad SDK's display, click, reward and
 * close callbacks to an optional AdShowListener. showAd first checks the global enable flag. It
 * then takes the entry out of RewardedAdCacheManager and chooses the AdMob or AppLovin MAX show
 * path by adType. Every early exit reports onAdShowFailed with a reason. Both paths share onShown,
 * which notifies the listener and then records the show with AdLimitCounter.
 */
package com.zenredex.apex.ok.google.adlibrary.rewarded

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow.ENABLE_LOG
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitCounter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

/**
 * 展示广告位缓存的激励广告：展示 --> 获得奖励 --> 关闭
 */
class AdRewardedShower(val activity: Activity, val mPlace: String, val showListener: AdShowListener?) {

    fun showAd() {
        if (!AdLimitConfig.adEnable) {
            showListener?.onAdShowFailed(LolShowError(msg = LolShowError.AD_NOT_ENABLED))
            return
        }
        // The entry is removed before its validity is checked, so an invalid or unsupported entry
        // is discarded as well. A second showAd for the place then reports NO_CACHE until a new ad
        // is stored.
        val adCache = RewardedAdCacheManager.INSTANCE.popAdCache(mPlace)
        if (adCache == null) {
            if (ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-rewarded", mPlace, "show", "ad not show, no cache!")
            }
            showListener?.onAdShowFailed(LolShowError(msg = LolShowError.NO_CACHE))
            return
        }
        if (!adCache.isValid) {
            showListener?.onAdShowFailed(LolShowError(msg = LolShowError.CACHE_INVALID))
            return
        }
        // The casts assume mAd matches adType: a RewardedAd under ADMOB_REWARD and a MaxRewardedAd
        // under MAX_REWARDED. Any other type is reported as an invalid cache.
        when (adCache.adType) {
            AdType.ADMOB_REWARD -> showAdmobRewarded(adCache.mAd as RewardedAd, adCache.adType)
            AdType.MAX_REWARDED -> showMaxRewarded(adCache.mAd as MaxRewardedAd, adCache.adType)
            else -> showListener?.onAdShowFailed(LolShowError(msg = LolShowError.CACHE_INVALID))
        }
    }

    /**
     * Called from either SDK's display callback. The listener hears of the show before
     * AdLimitCounter records it.
     */
    private fun onShown(adType: AdType) {
        if (ENABLE_LOG) {
            AdLogger.log4Ad(mPlace, adType, "show", "is shown")
        }
        showListener?.onAdShown()
        AdLimitCounter.onAdShow(mPlace, adType)
    }

    private fun showAdmobRewarded(ad: RewardedAd, adType: AdType) {
        // The callback is set before show is called, so the showed and failed events reach it.
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                onShown(adType)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                showListener?.onAdShowFailed(LolShowError.build(mPlace, null, adType, adError))
            }

            override fun onAdClicked() {
                showListener?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                showListener?.onAdClosed()
            }
        })
        // The lambda passed to show is AdMob's reward callback, and it is the only place on this
        // path that reports onAdRewarded.
        ad.show(activity) {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, adType, "show", "is rewarded")
            }
            showListener?.onAdRewarded()
        }
    }

    private fun showMaxRewarded(ad: MaxRewardedAd, adType: AdType) {
        ad.setListener(object : MaxRewardedAdListener {
            // Load and video start or complete events are ignored, because the ad is already
            // loaded and only display, click, reward and hide events are passed on.
            override fun onAdLoaded(maxAd: MaxAd?) {}
            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {}
            override fun onRewardedVideoStarted(maxAd: MaxAd?) {}
            override fun onRewardedVideoCompleted(maxAd: MaxAd?) {}

            override fun onAdDisplayed(maxAd: MaxAd?) {
                onShown(adType)
            }

            override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
                // The MaxError may be null and is passed to LolShowError.build as it is.
                showListener?.onAdShowFailed(LolShowError.build(mPlace, null, adType, error))
            }

            override fun onAdClicked(maxAd: MaxAd?) {
                showListener?.onAdClicked()
            }

            override fun onUserRewarded(maxAd: MaxAd?, reward: MaxReward?) {
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adType, "show", "is rewarded")
                }
                showListener?.onAdRewarded()
            }

            // onAdHidden is MAX's close event and maps to onAdClosed, matching AdMob's dismissal.
            override fun onAdHidden(maxAd: MaxAd?) {
                showListener?.onAdClosed()
            }
        })
        ad.showAd()
    }
}
