/*
 * Turns the recommendation HTTP response into a LuxCallback result. A 200 reply whose JSON status
 * is Success has its data field decrypted and delivered through onSuccess. Every other outcome
 * goes to onFailure: the server's message for a non-200 Fail reply, the HTTP reason phrase for
 * other replies, or the exception message for network errors and parse failures.
 */
package pkg.com.master.ae.safevpn.activity

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

import pkg.com.master.ae.safevpn.api.LuxCallback
import pkg.com.master.ae.safevpn.utils.desEncrypt

class VmHomeRecommendCallback(private val callback: LuxCallback, private val activity: VmHomeActivity) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onFailure(e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // The body is read once, before the status code is checked, because both branches
            // parse it; OkHttp's string() consumes it, so it cannot be read again.
            val body = response.body?.string()
            if (response.code == 200) {
                if (body != null) {
                    val jsonObject = JSONObject(body)
                    val status = jsonObject.optString("status")
                    if (status == "Success") {
                        val data = jsonObject.optString("data")
                        // A null decryption result throws here and is reported as a failure by the
                        // catch block.
                        val decrypted: String = desEncrypt(data)!!
                        callback.onSuccess(decrypted)
                    } else {
                        callback.onFailure(response.message)
                    }
                } else {
                    callback.onFailure(response.message)
                }
            } else {
                if (body != null) {
                    val jsonObject = JSONObject(body)
                    val status = jsonObject.optString("status")
                    if (status == "Fail") {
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
            callback.onFailure(e.message)
            e.printStackTrace()
        }
    }

}
