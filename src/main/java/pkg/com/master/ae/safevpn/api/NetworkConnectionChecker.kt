/*
 * Checks connectivity by fetching the test url from AppStore and reporting through a
 * ConnectionListener. The blocking call runs on the IO dispatcher, and the listener is then called
 * on the caller's context. Status 200 or 204 counts as success; any other status or any exception
 * counts as failure.
 */
package pkg.com.master.ae.safevpn.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.store.AppStore

class NetworkConnectionChecker {
    private val TAG = "vm-api—log"

    companion object {
        val shared by lazy { NetworkConnectionChecker() }
    }

    suspend fun checkConnection(listener: ConnectionListener) {
        try {
            // A fresh client for each check, with a 3-second connect timeout; other timeouts keep
            // OkHttp's defaults.
            val client = OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url(AppStore(VmApplication.app).testUrl)
                .build()

            // execute() blocks, so it runs on IO; the listener is called back on the caller's
            // context. Only the status is read, so the response is closed there at once.
            val response: Response = withContext(Dispatchers.IO) {
                client.newCall(request).execute().apply { close() }
            }

            if (response.code == 204 || response.code == 200) {
                listener.onConnectionSuccess()
            } else {
                listener.onConnectionFailure(response.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // When the exception has no message, the listener receives the text "null".
            listener.onConnectionFailure(e.message.toString())
        }
    }

    interface ConnectionListener {
        fun onConnectionSuccess()
        fun onConnectionFailure(message: String)
    }
}
