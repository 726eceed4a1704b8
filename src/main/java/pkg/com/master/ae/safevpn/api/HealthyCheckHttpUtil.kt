/*
 * Sends a health-check request as a JSON POST over one shared OkHttp client. getHealthyCheck
 * builds the body through VmNewApiUtil.shared.initPostBody from a method name, a path and an empty
 * map. post wraps that body as JSON, and doAsync enqueues it, so the reply reaches the caller's
 * Callback asynchronously.
 */
package pkg.com.master.ae.safevpn.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class HealthyCheckHttpUtil {
    private val CONNECT_TIMEOUT: Long = 10
    private val READ_TIMEOUT: Long = 60
    private val WRITE_TIMEOUT: Long = 60
    var mOkHttpClient: OkHttpClient? = null
    private val mediaType = "application/json; charset=utf-8".toMediaType()

    companion object {
        // Built once on first access under a lock, so every caller shares one client.
        val mInstance: HealthyCheckHttpUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HealthyCheckHttpUtil()
        }
    }

    init {
        val builder = OkHttpClient.Builder()
        // Connects within 10 seconds, but allows 60 seconds each to write the body and read the
        // reply.
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
        mOkHttpClient = builder.build()
    }

    @Throws(IOException::class)
    fun getHealthyCheck(url: String, pkgName: String, callback: Callback) {
        val map: HashMap<String, String> = hashMapOf()
        val json = VmNewApiUtil.shared.initPostBody("GET", "/common/system/healthyCheck", map)
        // A slash is appended to the base url; the endpoint path is handed to initPostBody, not
        // added to the url.
        post("$url/", json, callback)
    }

    @Throws(IOException::class)
    fun post(path: String, postBody: String, callback: Callback) {
        val body = postBody.toRequestBody(mediaType)
        val request = Request.Builder().url(path).post(body).build()
        doAsync(request, callback)
    }

    @Throws(IOException::class)
    private fun doAsync(request: Request, handler: Callback) {
        val call = mOkHttpClient?.newCall(request)
        // A null client means nothing is sent and the callback is never called.
        call?.enqueue(handler)
    }
}
