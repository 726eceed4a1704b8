/*
 * Turns an OkHttp response into a LuxCallback result. Only a 200 response whose JSON status is
 * Success reaches onSuccess, with the decrypted data field. Every other path reports onFailure.
 */
package pkg.com.master.ae.safevpn.activity

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import pkg.com.master.ae.safevpn.api.LuxCallback
import pkg.com.master.ae.safevpn.utils.desEncrypt

internal class RecommendNodesCallback(
    private val callback: LuxCallback,
    private val activity: VmHomeActivity
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onFailure(e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // The body is read once, before the status check, because an OkHttp body can be
            // consumed only once and error responses need it too.
            val string = response.body?.string()
            if (response.code == 200) {
                if (string != null) {
                    val jsonObject = JSONObject(string)
                    if (jsonObject.optString("status") == "Success") {
                        val data = jsonObject.optString("data")
                        // If decryption returns null, this line throws, and the catch below
                        // reports the exception message through onFailure.
                        val desEncrypt = desEncrypt(data)!!
                        callback.onSuccess(desEncrypt)
                    } else {
                        callback.onFailure(response.message)
                    }
                } else {
                    callback.onFailure(response.message)
                }
            } else {
                // For a non-200 response, the server's message field is used only when the body's
                // status is Fail. Otherwise the HTTP reason phrase is passed on.
                if (string != null) {
                    val jsonObject = JSONObject(string)
                    if (jsonObject.optString("status") == "Fail") {
                        val message = jsonObject.optString("message")
                        callback.onFailure(message)
                    } else {
                        callback.onFailure(response.message)
                    }
                } else {
                    callback.onFailure(response.message)
                }
            }
        } catch (e: Exception) {
            // A body that is not JSON also ends here; for example, an HTML error page makes
            // JSONObject throw.
            callback.onFailure(e.message)
            e.printStackTrace()
        }
    }
}
