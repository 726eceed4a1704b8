package pkg.com.master.ae.safevpn.api

import java.io.IOException
import org.json.JSONException

interface LuxCallback {
    /**
     * The caller's parsing may throw, so invokers must handle these.
     */
    @Throws(IOException::class, JSONException::class)
    fun onSuccess(data: String)

    fun onFailure(message: String?)
}
