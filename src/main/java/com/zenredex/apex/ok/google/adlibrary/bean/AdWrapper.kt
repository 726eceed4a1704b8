/*
 * Holds a loaded ad object with its type and the time it was wrapped, so a cached ad can be
 * checked before use.
 */
package com.zenredex.apex.ok.google.adlibrary.bean

import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

class AdWrapper(val ad: Any?, val adType: AdType) {

    /**
     * Four hours in milliseconds: 14,400,000.
     */
    private val EXPIRE_TIME_AD = 4 * 60 * 60 * 1000L

    private val stamp = System.currentTimeMillis()

    inline fun <reified T> getAD(): T? {
        return ad as? T
    }


    /**
     * 是否可用，需要满足两个条件
     * # 1.广告实例不为空
     * # 2.没有过期
     */
    fun isValid(): Boolean {
        val isLoaded = ad != null
        val noExpired = !expired()

        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(adType, "cache", "isValid: isLoaded = $isLoaded, noExpired = $noExpired")
        }

        return isLoaded && noExpired
    }

    /**
     * 检测是否过期
     */
    fun expired(): Boolean {
        // True once more than four hours have passed since construction; exactly four hours still
        // counts as fresh.
        return System.currentTimeMillis() - stamp > EXPIRE_TIME_AD
    }

}
