/*
 * Helpers that turn installed-package info into AppInfo, open this app's store listing, and split
 * a millisecond duration into two-digit clock fields.
 */
package pkg.com.master.ae.safevpn.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.github.kr328.clash.common.compat.foreground
import pkg.com.master.ae.safevpn.model.AppInfo

fun PackageInfo.toAppInfo(pm: PackageManager) : AppInfo{
    return AppInfo(
        packageName,
        applicationInfo.loadLabel(pm).toString(),
        applicationInfo.loadIcon(pm).foreground(),
        firstInstallTime,
        lastUpdateTime
    )
}

fun openGooglePlayStore(context: Context) {
    val packageName = context.packageName
    // Tries the market: URI pinned to the Play Store package first; if no activity handles it,
    // falls back to the https store page with no package set.
    try {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$packageName")
        )
        intent.setPackage("com.android.vending")
        context.startActivity(intent)
    } catch (ex: ActivityNotFoundException) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        )
    }
}

fun getMillisToHours(millis: Long) : String? {
    // Gives the hours within a day. For example, 90,061,000 ms (25h 1m 1s) leaves 3,661,000 after
    // the day modulus, which gives 1 and is returned as "01".
    val hours = (millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
    return if(hours <= 9) "0$hours" else "$hours"
}

fun getMillisToMinutes(millis: Long) : String? {
    // Same example: 3,661,000 % 3,600,000 = 61,000, and / 60,000 = 1, giving "01".
    val minutes = (millis % (1000 * 60 * 60)) / (1000 * 60)
    return if(minutes <= 9) "0$minutes" else "$minutes"
}

fun getMillisToSeconds(millis: Long) : String? {
    // 61,000 % 60,000 = 1,000, and / 1,000 = 1, giving "01".
    val seconds = (millis % (1000 * 60)) /  1000
    return if(seconds <= 9) "0$seconds" else "$seconds"
}

fun getHour1Time() : Long {
    // The final 60.toLong() makes the product a Long, so the result is 3,600,000 ms.
    return 1000 * 60 * 60.toLong()
}
fun getHour2Time() : Long {
    // Same arithmetic gives 7,200,000 ms.
    return 2000 * 60 * 60.toLong()
}

fun initFBEvents(context: Context?) {
}
