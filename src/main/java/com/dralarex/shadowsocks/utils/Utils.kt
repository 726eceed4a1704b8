/*
 * Context helpers: a lambda-backed BroadcastReceiver, a device id hashed from build fields, serial
 * and ANDROID_ID, the configured country, and the full screen size in pixels.
 */
package com.dralarex.shadowsocks.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.annotation.RequiresApi
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * crossinline is needed because the lambda is called from inside the object, not inline at the
 * call site.
 */
inline fun broadcastReceiver(crossinline callback: (context: Context, intent: Intent) -> Unit) = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = callback(context, intent)
}

@SuppressLint("HardwareIds")
fun Context.getUUid(): String {
    var tmDevice:String
    var tmSerial:String
    var androidId: String? = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)

    // "93" plus thirteen one-digit length remainders gives 15 characters; a MODEL 12 characters
    // long adds the digit 2.
    tmDevice = "93" + Build.HOST.length % 10 + Build.ID.length % 10 + Build.MANUFACTURER.length % 10 + Build.MODEL.length % 10 + Build.PRODUCT.length % 10 + Build.TAGS.length % 10 + Build.TYPE.length % 10 + Build.BOARD.length % 10 + Build.BRAND.length % 10 + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 + Build.DISPLAY.length % 10 + Build.USER.length % 10

    try {
        // Read by reflection; any failure leaves the fixed text "serial".
        tmSerial = android.os.Build::class.java.getField("SERIAL").get(null).toString()
    } catch (e: Exception) {
        tmSerial = "serial" // 随便一个初始化
    }

    //序列号 + 硬件信息拼凑出来的15位号码 + ANDROID_ID
    var uuid = tmSerial + tmDevice + androidId
    var md5:MessageDigest? = null
    try {
        md5 = MessageDigest.getInstance("MD5")
    } catch (e:NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    // A null ANDROID_ID was joined as the text "null", so the hash still has input.
    md5!!.update(uuid.toByteArray(), 0, uuid.length)


    var digest = md5.digest()
    var hexMD5 = StringBuilder()
    for (byte in digest ) {
        var value = byte.toInt() and 0xff
        // Bytes are made unsigned and padded to two digits: -1 becomes ff and 10 becomes 0a, so
        // the result is always 32 hex characters.
        if (value <= 0xf) {
            hexMD5.append("0")
        }
        hexMD5.append(Integer.toHexString(value))
    }
    var uuidString = StringBuilder(hexMD5.toString().lowercase())

    return uuidString.toString()
}

fun Context.getCountryCode(): String {
    return this.resources.configuration.locale.country
}


@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
fun Context.getScreen(): String {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size = Point()
    windowManager.defaultDisplay.getRealSize(size)
    return size.x.toString() + "x" + size.y.toString()
}
