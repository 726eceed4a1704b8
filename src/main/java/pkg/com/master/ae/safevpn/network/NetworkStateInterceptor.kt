/*
 * Aborts each OkHttp call with an IOException when the device reports no active network.
 */
package pkg.com.master.ae.safevpn.network

import android.content.Context
import android.net.ConnectivityManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class NetworkStateInterceptor(
    val context: Context
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!hasNetwork()) {
            throw UnknownNetworkException("Unknown Network")
        }
        return chain.proceed(chain.request())
    }

    @Suppress("DEPRECATION")
    fun hasNetwork(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing ConnectivityManager counts as no network, as does null active network info.
        return cm?.activeNetworkInfo != null
    }

    /**
     * Subclassing IOException lets OkHttp surface it as an ordinary call failure.
     */
    class UnknownNetworkException(message: String?) : IOException(message)
}
