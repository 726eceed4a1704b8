/*
 * Lists the supported ad formats of two networks, each tied to a raw string used in logs and
 * lookups. Interstitial and app-open types both count as interstitial-style ads.
 */
package com.zenredex.apex.ok.google.adlibrary.bean

import java.util.LinkedHashMap
import java.util.Locale

enum class AdType(var rawValue: String) {
    ADMOB_BANNER("admob_banner"),  // Banner类
    ADMOB_NATIVE("admob_native"),  // Native类
    ADMOB_INST("admob_inst"),      // 插屏类
    ADMOB_OPEN("admob_open"),//Opens类
    ADMOB_REWARD("admob_rewarded"),

    MAX_BANNER("max_banner"),
    MAX_NATIVE("max_native"),
    MAX_OPEN("max_open"),
    MAX_REWARDED("max_rewarded"),
    MAX_INST("max_inst");

    fun isInstAd(): Boolean {
        return this == ADMOB_INST ||
            this == MAX_INST ||
            this == ADMOB_OPEN ||
            this == MAX_OPEN
    }

    fun isRewardAd(): Boolean {
        return this == ADMOB_REWARD ||
            this == MAX_REWARDED
    }

    override fun toString(): String {
        return rawValue
    }

    companion object {
        /**
         * Filled once when the companion initialises, keyed by each rawValue (via toString) in
         * lowercase. Lookup lowercases its argument too, so AdType["Admob_Banner"] returns
         * ADMOB_BANNER, and an unknown string returns null.
         */
        var ENUM_MAP: MutableMap<String, AdType> = LinkedHashMap()

        init {
            for (value in AdType.values()) {
                ENUM_MAP[value.toString().lowercase(Locale.ROOT)] = value
            }
        }

        operator fun get(rawValue: String): AdType? {
            return ENUM_MAP[rawValue.lowercase(Locale.ROOT)]
        }
    }
}
