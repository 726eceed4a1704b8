/*
 * Builds inst ad loaders and showers for a placement, and answers whether a cached inst ad for a
 * placement may be shown now. canShow combines two checks: whether InstAdCacheManager holds a
 * valid cache for the placement, and whether the placement's interval rule from AdConfigLoader and
 * AdLimitConfig currently blocks showing. getLoadedInstCount counts valid entries across the four
 * cache maps of the same manager.
 */
package com.zenredex.apex.ok.google.adlibrary.inst

import android.app.Activity

import com.zenredex.apex.ok.google.adlibrary.base.listener.AdLoadListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.config.AdConfigLoader
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitConfig
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

object LOLAdsInstDispatcher {

    fun getLoader(
        activity: Activity,
        place: String,
        loadListener: AdLoadListener?
    ): AdInstLoader {
        return AdInstLoader(activity, place, loadListener)
    }

    fun getShower(
        activity: Activity,
        place: String,
        showListener: AdShowListener?
    ): AdInstShower {
        return AdInstShower(activity, place, showListener)
    }

    /**
     * Returns false straight away when no cache exists for the place and substitute pair.
     * Otherwise it needs both a valid cache and no active interval, so a valid ad with its
     * interval still running gives false.
     */
    fun canShow(place: String, substitute: Boolean): Boolean {
        val cache = InstAdCacheManager.getInstance().getAdCache(place, substitute) ?: return false
        val isValid = cache.isValid()
        val outInstInterval: Boolean = !inInterval(place)
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                "LOLAds-inst",
                place,
                "canShow",
                "isValid: $isValid; outInstInterval: $outInstInterval"
            )
        }
        return isValid && outInstInterval
    }

    /**
     * True only when the place's config turns the interval on and AdLimitConfig reports that the
     * inst interval has not yet passed. When the config turns it off, this is always false and the
     * interval never blocks canShow.
     */
    fun inInterval(place: String): Boolean {
        return AdConfigLoader.getConfig(place).showIntervalEnable && !AdLimitConfig.outOfInstInterval()
    }

    /**
     * A place counts as configured only when its priorList has at least one entry.
     */
    fun hasConfig(place: String): Boolean {
        return AdConfigLoader.getConfig(place).priorList.isNotEmpty()
    }

    /**
     * 已加载的插屏广告数量
     *
     * @return 已加载的插屏广告数量
     */
    fun getLoadedInstCount(): Int {
        var num = 0
        // Every valid entry in any of the four maps adds one, so two valid inst ads and one valid
        // open ad give 3. Any exception is dropped and the count reached so far is returned.
        try {
            InstAdCacheManager.getInstance().admobInstCache.forEach { (_, value) ->
                if (value.isValid()) {
                    num++
                }
            }
            InstAdCacheManager.getInstance().admobOpenCache.forEach { (_, value) ->
                if (value.isValid()) {
                    num++
                }
            }
            InstAdCacheManager.getInstance().maxInstCache.forEach { (_, value) ->
                if (value.isValid()) {
                    num++
                }
            }
            InstAdCacheManager.getInstance().maxOpenCache.forEach { (_, value) ->
                if (value.isValid()) {
                    num++
                }
            }
        } catch (e: Exception) {}
        return num
    }

}
