/*
 * languageTAG maps the device locale to one of three fixed tags, toUnicode escapes text that is
 * not printable ASCII, and the converters copy values through a Gson JSON round trip.
 */
package com.dralarex.shadowsocks.utils

import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

val ZH_HANT = arrayOf("tw", "hk", "mo", "hant", "cht")
val ZH_HANS = arrayOf("cn", "hans", "chs", "sg")
fun languageTAG(): String {
    // Before API 21 the empty tag falls through to en-US.
    val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Locale.getDefault().toLanguageTag().lowercase(Locale.ENGLISH)
    } else {
        ""
    }

    // The traditional list is tried first, by substring: "zh-hant-cn" contains "hant" and gives
    // zh-Hant-TW although it also contains "cn".
    return if (locale.startsWith("zh-") && ZH_HANT.any { locale.contains(it) }) {
        "zh-Hant-TW"
    } else if (locale.startsWith("zh-") && ZH_HANS.any { locale.contains(it) }) {
        "zh-Hans-CN"
    } else {
        "en-US"
    }
}

fun String.toUnicode(): String {
    return if (isEmpty()) {
        this
    } else if (all { it.toInt() in 31..127 }) {
        this
    } else {
        val sb = StringBuilder()
        for (it in this) {
            sb.append("\\u")
            val high = Integer.toHexString(it.toInt() ushr 8)
            if (high.length == 1) sb.append('0')
            sb.append(high)
            val low = Integer.toHexString(255 and it.toInt())
            if (low.length == 1) sb.append('0')
            sb.append(low)
        }
        sb.toString()
    }
}

/**
 * 转换
 */
inline fun <reified I, reified O> I.convert(): O {
    val gson = Gson()
    val json = gson.toJson(this)
    return gson.fromJson(json, object : TypeToken<O>() {}.type)
}

fun <T> T.serializeToMap(): Map<String, Any> {
    val gson = Gson()
    val json = gson.toJson(this)
    // Gson reads JSON numbers into an Any slot as Double, so an Int field 3 comes back as 3.0.
    return gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
}

fun <T> T.serializeToMapString(): Map<String, String> {
    val gson = Gson()
    val json = gson.toJson(this)
    return gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
}

inline fun <reified T> Map<String, Any>.toDataClass(): T {
    val gson = Gson()
    val json = gson.toJson(this)
    return gson.fromJson(json, object : TypeToken<T>() {}.type)
}
