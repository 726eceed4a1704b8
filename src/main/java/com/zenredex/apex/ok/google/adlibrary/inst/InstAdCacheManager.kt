/*
 * Keeps loaded interstitial and app-open ads in four concurrent maps, one per AdType, keyed by ad
 * place, behind a lazily created singleton. setAdCache puts an entry into the map for its adType.
 * getAdCache looks across all four maps and prefers a valid entry. popAdCache removes the chosen
 * entry so the same entry is not returned again.
 */
package com.zenredex.apex.ok.google.adlibrary.inst

import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdPlace
import java.util.concurrent.ConcurrentHashMap

/**
 * 插屏/开屏广告缓存，按广告类型分表、按广告位存放。
 */
class InstAdCacheManager private constructor() {

    companion object {
        private val sInstance by lazy { InstAdCacheManager() }

        fun getInstance(): InstAdCacheManager = sInstance
    }

    val admobInstCache: MutableMap<String, InstAdCache> = ConcurrentHashMap()
    val admobOpenCache: MutableMap<String, InstAdCache> = ConcurrentHashMap()
    val maxInstCache: MutableMap<String, InstAdCache> = ConcurrentHashMap()
    val maxOpenCache: MutableMap<String, InstAdCache> = ConcurrentHashMap()

    /**
     * Search order when several maps hold the same place: AdMob interstitial, MAX interstitial,
     * AdMob open, MAX open.
     */
    private fun caches() = listOf(admobInstCache, maxInstCache, admobOpenCache, maxOpenCache)

    /**
     * 广告位的缓存，可用的优先
     */
    fun getAdCache(place: String): InstAdCache? {
        val all = caches().mapNotNull { it[place] }
        // Example: if AdMob holds an expired entry and MAX holds a valid one for the same place,
        // the MAX entry is returned. When none is valid, the first in search order is returned
        // even though it is invalid.
        return all.firstOrNull { it.isValid() } ?: all.firstOrNull()
    }

    /**
     * substitute 为 true 时，广告位没有可用缓存则取替补广告位的缓存
     */
    fun getAdCache(place: String, substitute: Boolean): InstAdCache? {
        val cache = getAdCache(place)
        if (!substitute || cache?.isValid() == true) return cache
        // When the substitute place has nothing, the first entry found for place is returned, so
        // the result may still be invalid.
        return getAdCache(AdPlace.PLACE_INST_SUBSTITUTE) ?: cache
    }

    fun setAdCache(place: String, c: InstAdCache) {
        // Types other than these four are ignored and nothing is stored.
        when (c.adType) {
            AdType.ADMOB_INST -> admobInstCache[place] = c
            AdType.ADMOB_OPEN -> admobOpenCache[place] = c
            AdType.MAX_INST -> maxInstCache[place] = c
            AdType.MAX_OPEN -> maxOpenCache[place] = c
            else -> {}
        }
    }

    /**
     * 取出并移除广告位的缓存
     */
    fun popAdCache(place: String): InstAdCache? {
        val cache = getAdCache(place) ?: return null
        // The two-argument remove deletes only where a map still holds this exact entry, so
        // entries for the same place in other maps stay.
        caches().forEach { it.remove(place, cache) }
        return cache
    }
}
