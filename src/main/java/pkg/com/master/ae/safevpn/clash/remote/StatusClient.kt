/*
 * Asks the status content provider for the current profile's name through a content-resolver call,
 * returning null when no name comes back.
 */
package pkg.com.master.ae.safevpn.clash.remote

import android.content.Context
import android.net.Uri
import com.github.kr328.clash.common.constants.Authorities
import com.github.kr328.clash.common.log.Log

class StatusClient(val context: Context) {
    val uri: Uri
        get() = Uri.Builder()
            .scheme("content")
            .authority(Authorities.STATUS_PROVIDER)
            .build()

    fun currentProfile(): String? {
        try {
            val result = context.contentResolver.call(uri, "currentProfile", null, null)
            return result?.getString("name")
        } catch (e: Exception) {
            Log.w("Query current profile: $e", e)
        }

        return null
    }
}
