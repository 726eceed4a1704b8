/*
 * Wraps a DPreference store named after the package plus "_app_preferences" in typed properties.
 * Each property reads one key with a fixed default and writes straight back to that key. The token
 * is stored with the token type already prefixed. The reward end time is kept as a string and
 * parsed under a lock. deviceId creates and saves an id the first time it is read while empty.
 */
package com.dralarex.shadowsocks.pref

import android.content.Context
import android.text.TextUtils

import com.dralarex.shadowsocks.utils.Parser
import com.dralarex.shadowsocks.utils.getUUid

import me.dozen.dpreference.DPreference

class AppPreferences(private val context: Context, private val parser: Parser) :
    DPreference(context, "${context.packageName}_app_preferences") {

    var userId: Int
        get() = getPrefInt("userId", 0)
        set(value) {
            setPrefInt("userId", value)
        }

    /**
     * The getter returns the stored value, which already includes the prefix. With tokenType
     * "Bearer" and value "abc", the setter stores "Bearer abc", and a null or empty value stores
     * null. tokenType is read when the token is written, so set tokenType first.
     */
    var token: String?
        get() = getPrefString("accessToken", null)
        set(value) {
            setPrefString("accessToken", if (value.isNullOrEmpty()) null else "$tokenType $value")
        }

    var tokenType: String
        get() = getPrefString("tokenType", "Bearer")
        set(value) {
            // An empty value is stored as "Bearer", so reads never return an empty type.
            setPrefString("tokenType", value.ifEmpty { "Bearer" })
        }

    /**
     * A missing or unparsable value reads as 0, which checkAndShowMsgNotification treats as no
     * reward time. synchronized(this) makes reads and writes of this property wait for each other
     * within this instance only.
     */
    var localRewardTime: Long
        get() = synchronized(this) {
            getPrefString("localRewardTimeV2", "0").toLongOrNull() ?: 0L
        }
        set(value) {
            synchronized(this) {
                try {
                    setPrefString("localRewardTimeV2", value.toString())
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }

    var clearRewardTime: Boolean
        get() = getPrefBoolean("clearRewardTimeV2", true)
        set(value) {
            setPrefBoolean("clearRewardTimeV2", value)
        }

    var lineName: String
        get() = getPrefString("lineName", "").toString()
        set(value) {
            setPrefString("lineName", value)
        }

    /**
     * Reads deviceId once, on first access, and caches it for the life of this instance, so later
     * assignments to deviceId are not reflected here.
     */
    val deviceIdLazy: String? by lazy { deviceId }

    var deviceId: String?
        get() {
            var prefString: String? = getPrefString("deviceId", "")
            // A null or empty stored value triggers context.getUUid(). The result is written back
            // through the setter, so later reads return the same id.
            if (TextUtils.isEmpty(prefString)) {
                prefString = context.getUUid()
                deviceId = prefString
            }
            return prefString
        }
        set(value) {
            setPrefString("deviceId", value)
        }

    var durationTimeForOv: Long
        get() = getPrefLong("durationTimeForOv", 0)
        set(value) {
            setPrefLong("durationTimeForOv", value)
        }

    var localIp: String
        get() = getPrefString("localIp", "")
        set(value) {
            setPrefString("localIp", value)
        }

    var serverId: Int
        get() = getPrefInt("serverId", 0)
        set(value) {
            setPrefInt("serverId", value)
        }

    var serverIp: String
        get() = getPrefString("serverIp", "")
        set(value) {
            setPrefString("serverIp", value)
        }

    var protoConnected: String
        get() = getPrefString("protoConnected", "").toString()
        set(value) {
            setPrefString("protoConnected", value)
        }

    var protoNameConnected: String
        get() = getPrefString("protoNameConnected", "").toString()
        set(value) {
            setPrefString("protoNameConnected", value)
        }

    var httpSuccess: Int
        get() = getPrefInt("httpSuccessV2", -1)
        set(value) {
            setPrefInt("httpSuccessV2", value)
        }

    var httpDuration: Long
        get() = getPrefLong("httpDuration", -1)
        set(value) {
            setPrefLong("httpDuration", value)
        }

    var icmpDelay: Long
        get() = getPrefLong("icmpDelay", 0)
        set(value) {
            setPrefLong("icmpDelay", value)
        }

    var icmpLoss: Float
        get() = getPrefString("icmpLoss", "0").toFloat()
        set(value) {
            setPrefString("icmpLoss", value.toString())
        }

    //скорость
    var bandwidth: Long
    get() = getPrefLong("bandwidth", 0)
    set(value) {
        setPrefLong("bandwidth", value)
    }

    var dnsSuccess: Boolean
        get() = getPrefBoolean("dnsSuccess", false)
        set(value) {
            setPrefBoolean("dnsSuccess", value)
        }

    var dnsDuration: Long
        get() = getPrefLong("dnsDuration", 0)
        set(value) {
            setPrefLong("dnsDuration", value)
        }

    var countryCode: String
        get() = getPrefString("countryCode", "")
        set(value) {
            setPrefString("countryCode", value)
        }

    var firstLocalRewardTime: Long
        get() = getPrefLong("firstLocalRewardTime", 2 * 60 * 60 * 1000)
        set(value) {
            setPrefLong("firstLocalRewardTime", value)
        }

}
