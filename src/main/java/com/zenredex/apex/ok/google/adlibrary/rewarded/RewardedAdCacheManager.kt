/*
 * Holds at most one rewarded ad per place in a concurrent map behind an eagerly created singleton.
 * Storing a place replaces its earlier entry.
 */
package com.zenredex.apex.ok.google.adlibrary.rewarded

import java.util.concurrent.ConcurrentHashMap

/**
 * 激励广告缓存，每个广告位一个。
 */
class RewardedAdCacheManager private constructor() {

    companion object {
        val INSTANCE = RewardedAdCacheManager()
    }

    private val cache: MutableMap<String, RewardedAdCache> = ConcurrentHashMap()

    fun getAdCache(place: String): RewardedAdCache? = cache[place]

    fun setAdCache(place: String, c: RewardedAdCache) {
        cache[place] = c
    }

    /**
     * remove is atomic, so two concurrent pops for one place never both get the same entry.
     */
    fun popAdCache(place: String): RewardedAdCache? = cache.remove(place)
}
