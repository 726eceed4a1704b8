/*
 * Entry point for rewarded ads. It creates a new loader or shower on every call and reports
 * whether a place has a valid cached ad right now.
 */
package com.zenredex.apex.ok.google.adlibrary.rewarded

import android.app.Activity
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdLoadListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

object LOLAdsRewardedDispatcher {

    fun getLoader(activity: Activity, place: String, loadListener: AdLoadListener?): AdRewardedLoader {
        return AdRewardedLoader(activity, place, loadListener)
    }

    fun getShower(activity: Activity, place: String, showListener: AdShowListener?): AdRewardedShower {
        return AdRewardedShower(activity, place, showListener)
    }

    /**
     * 广告位有可用的激励广告缓存
     */
    fun canShow(place: String): Boolean {
        // Reads the cache without removing it, so canShow does not use up the ad. A place with no
        // entry counts as not valid.
        val isValid = RewardedAdCacheManager.INSTANCE.getAdCache(place)?.isValid() ?: false
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad("LOLAds-rewarded", place, "canShow", "isValid: $isValid")
        }
        return isValid
    }
}
