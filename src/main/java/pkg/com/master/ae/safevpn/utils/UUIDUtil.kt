/*
 * Gives the device a stable id: getUUId returns the one stored through VmConfigUtil and, only when
 * that is empty, derives a new one and stores it. Derivation joins a serial, digits taken from
 * Build field lengths, ANDROID_ID and a DRM device id, then MD5-hashes the result into 32
 * lowercase hex characters; sources that are missing fall back instead of failing.
 */
package pkg.com.master.ae.safevpn.utils

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID

internal class UUIDUtil {
    fun getUUId(ctx: Context): String {
        var uuid = VmConfigUtil.getUUID(ctx)
        if (TextUtils.isEmpty(uuid)) {
            uuid = generateImmutableUUID(ctx)
            VmConfigUtil.setUUID(ctx, uuid)
        }
        return uuid
    }

    fun generateImmutableUUID(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        var serial = "serial"

        try {
            // Any reflection failure keeps the fallback text serial.
            serial = Build::class.java.getField("SERIAL").get(null).toString()
        } catch (e: Exception) {
        }

        // Each term is one digit, the field's length mod 10; a MODEL of length 7 adds 7, giving
        // 666 followed by 13 digits.
        val serialString = "666" +
                Build.HOST.length % 10 +
                Build.ID.length % 10 +
                Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 +
                Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 +
                Build.TYPE.length % 10 +
                Build.BOARD.length % 10 +
                Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 +
                Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 +
                Build.USER.length % 10

        // A null ANDROID_ID is appended as the text null.
        val deviceId = serial + serialString + androidId + getDrmDeviceId()
        var mdUtils: MessageDigest? = null
        try {
            mdUtils = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        mdUtils!!.update(deviceId.toByteArray(), 0, deviceId.length)
        val md5Data = mdUtils.digest()

        val strBuilder = StringBuilder()

        for (b in md5Data) {
            val value = b.toInt() and 0xff
            // Bytes up to 0xf get a leading zero, so 0x0a gives 0a and 16 bytes always make 32
            // characters.
            if (value <= 0xf) {
                strBuilder.append("0")
            }
            strBuilder.append(Integer.toHexString(value))
        }

        return strBuilder.toString().lowercase()
    }

    private fun getDrmDeviceId(): String {
        val WIDEVINE_UUID = UUID(-1301668207276963122L, -6645017420763422227L)
        val COMMON_PSSH_UUID = UUID(1186680826959645954L, -5988876978535335093L)
        val CLEARKEY_UUID = UUID(-2129748144642739255L, 8654423357094679310L)
        val PLAYREADY_UUID = UUID(-7348484286925749626L, -6083546864340672619L)
        var drmDeviceId_Base64 = ""
        try {
            // The session is released right after reading; any failure, such as an unsupported
            // scheme, leaves the empty result.
            val wvDRM = MediaDrm(WIDEVINE_UUID)
            val deviceId = wvDRM.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            wvDRM.release()
            drmDeviceId_Base64 = android.util.Base64.encodeToString(deviceId, android.util.Base64.NO_WRAP)
        } catch (e: Exception) {
        }
        return drmDeviceId_Base64
    }
}
