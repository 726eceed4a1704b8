/*
 * Builds the common fields of an analytics event and stores a device id in private preferences.
 * postJson gathers package, OS, device, country and network fields into a flat JSONObject, which
 * the caller then extends. getCountryCode reads the mobile country code from telephony. getUUID
 * and setUUID read and write one string under a fixed preferences file and key, so a value set
 * once is returned on later launches.
 */
package pkg.com.master.ae.safevpn.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import org.json.JSONObject

object VmConfigUtil {
    private const val PREFERENCE_NAME = "vm_config"
    private const val KEY_UUID = "uuid"

    /**
     * 事件上报的公共字段，调用方再放入 "data"。
     */
    fun postJson(ctx: Context, eventName: String): JSONObject {
        // Flags 0 requests no extra sections; only versionName is read from the result, and a null
        // becomes "".
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        return JSONObject().apply {
            put("eventName", eventName)
            put("pkgName", ctx.packageName)
            put("versionName", info.versionName ?: "")
            put("uuid", UUIDUtil().getUUId(ctx))
            put("os", "android")
            put("osVersion", Build.VERSION.RELEASE)
            put("model", Build.MODEL)
            put("country", ctx.getCountryCode())
            put("mcc", getCountryCode(ctx))
            put("networkType", ctx.getConnectedType())
            // Milliseconds since the epoch, taken when the object is built rather than when it is
            // sent.
            put("timestamp", System.currentTimeMillis())
        }
    }

    /**
     * SIM 卡的移动国家码（MCC，如伊朗 "432"、俄罗斯 "250"）；没有 SIM 时取所在网络的，都没有返回 ""。
     */
    fun getCountryCode(ctx: Context): String {
        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return ""
        // An empty or null SIM operator falls back to the network operator. The first three
        // characters are the code, e.g. "25001" yields "250", while a shorter or missing operator
        // yields "".
        val operator = tm.simOperator.takeUnless { it.isNullOrEmpty() } ?: tm.networkOperator ?: ""
        return if (operator.length >= 3) operator.substring(0, 3) else ""
    }

    /**
     * The elvis keeps the result non-null, so "" comes back when no id has been stored.
     */
    fun getUUID(ctx: Context): String =
        ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_UUID, "") ?: ""

    fun setUUID(ctx: Context, uuid: String) {
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a following getUUID already sees the new value.
        ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UUID, uuid).apply()
    }
}
