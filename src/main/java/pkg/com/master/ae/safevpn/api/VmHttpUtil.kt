/*
 * Sends the app's business API calls. Each public method picks a path constant and puts its
 * arguments either in a query map (the "GET" calls) or in a JSON body (the report calls), then
 * hands them to post. post has VmNewApiUtil wrap the method, path, query and body into one
 * encrypted envelope. It always sends that envelope as an HTTP POST to the root of the current
 * base URL, using the OkHttp client held by HealthyCheckHttpUtil. Replies reach the caller's
 * okhttp3 Callback asynchronously.
 */
package pkg.com.master.ae.safevpn.api

import android.content.Context
import kotlin.LazyThreadSafetyMode
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.activity.VmHomeActivity
import pkg.com.master.ae.safevpn.activity.runHealthCheck
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.network.NetworkStateInterceptor

/**
 * 业务接口: 与 HealthyCheckHttpUtil 一样经 VmNewApiUtil 组装后 POST 到 "<AppStore.currentBaseUrl>/"。
 * 回复为 {"status":"Success"|"Fail","message","data"}, data 由调用方 desEncrypt。
 */
class VmHttpUtil {
    // Same gateway and timeouts as the health check: its client serves both.
    private val mOkHttpClient: OkHttpClient? get() = HealthyCheckHttpUtil.mInstance.mOkHttpClient
    /**
     * Every request body is the JSON envelope from VmNewApiUtil.initPostBody, so one media type
     * serves all calls.
     */
    private val mediaType = "application/json; charset=utf-8".toMediaType()

    companion object {
        // One shared instance, created on first use under a lock; the class keeps no per-call
        // state.
        val mInstance: VmHttpUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VmHttpUtil()
        }

        // These paths never appear in the URL: post places them inside the encrypted message, and
        // the request itself always targets the base URL's root.
        const val GET_CURRENT_VERSION = "/app/vpn/getCurrentVersion"
        const val GET_SUBSCRIBE_URL_ENCRYPTED = "/app/vpn/getSubscribeUrlEncrypted"
        const val GET_IP_INFO = "/app/vpn/getIPInfo"
        const val REPORT_SELECT_NODE = "/app/vpn/reportSelectNode"
        const val REPORT_NODE_DELAY = "/app/vpn/reportNodeDelay"
        const val REPORT_CONNECTED_NODE = "/app/vpn/reportConnectedNode"
        const val REPORT_DISCONNECTED_NODE = "/app/vpn/reportDisconnectedNode"
        const val SAVE_APP_DOMAIN_STAT = "/app/vpn/saveAppDomainStat"
        const val GET_RECOMMEND_NODES = "/app/vpn/getRecommendNodes"
        const val GET_SHOULD_REPORT = "/app/vpn/getShouldReport"
    }

    fun isNetworkAvailable(context: Context): Boolean = NetworkStateInterceptor(context).hasNetwork()

    fun getCurrentVersion(pkgName: String, key: String, callback: Callback) {
        // Although labelled "GET", the call still goes out as a POST; the label and the query map
        // travel only inside the envelope.
        post("GET", GET_CURRENT_VERSION, hashMapOf("pkgName" to pkgName, "key" to key), callback = callback)
    }

    fun getSubscribeUrlEncrypted(context: Context, type: String, pkgName: String, version: Int, callback: Callback) {
        post(
            "GET", GET_SUBSCRIBE_URL_ENCRYPTED,
            hashMapOf("type" to type, "pkgName" to pkgName, "version" to version.toString()), callback = callback
        )
    }

    fun getIPInfo(callback: Callback) {
        post("GET", GET_IP_INFO, callback = callback)
    }

    fun reportSelectNode(json: JSONObject, callback: Callback) {
        // The JSON object is serialised to a string and sent as the envelope's body, with an empty
        // query map.
        post("POST", REPORT_SELECT_NODE, body = json.toString(), callback = callback)
    }

    fun reportNodeDelay(json: JSONObject, callback: Callback) {
        post("POST", REPORT_NODE_DELAY, body = json.toString(), callback = callback)
    }

    fun reportConnectedNode(json: JSONObject, callback: Callback) {
        post("POST", REPORT_CONNECTED_NODE, body = json.toString(), callback = callback)
    }

    fun reportDisconnectedNode(json: JSONObject, callback: Callback) {
        post("POST", REPORT_DISCONNECTED_NODE, body = json.toString(), callback = callback)
    }

    fun getSaveAppDomainStat(json: JSONObject, callback: Callback) {
        post("POST", SAVE_APP_DOMAIN_STAT, body = json.toString(), callback = callback)
    }

    fun getRecommendNodes(pkgName: String, protocol: String, callback: Callback) {
        post("GET", GET_RECOMMEND_NODES, hashMapOf("pkgName" to pkgName, "protocol" to protocol), callback = callback)
    }

    fun getCountryRecommendNodes(keyword: String, protocol: String, callback: Callback) {
        // Uses the same path as getRecommendNodes but sends keyword in place of pkgName, so the
        // two calls differ only in their query keys.
        post("GET", GET_RECOMMEND_NODES, hashMapOf("keyword" to keyword, "protocol" to protocol), callback = callback)
    }

    fun getShouldReport(type: String, callback: Callback) {
        post("GET", GET_SHOULD_REPORT, hashMapOf("type" to type), callback = callback)
    }

    /**
     * 节点测速上报: 与首页定时 url-test 相同 (runHealthCheck), 上报类型为 type。
     */
    suspend fun healthCheckInfo(type: String, context: Context) {
        (context as? VmHomeActivity)?.runHealthCheck(type)
    }

    /**
     * query defaults to an empty map and body to an empty string, and the calls that pass only one
     * of them rely on these defaults.
     */
    private fun post(
        method: String,
        path: String,
        query: HashMap<String, String> = hashMapOf(),
        body: String = "",
        callback: Callback
    ) {
        // The envelope is built and encrypted before any request exists, so a failure in reading
        // the key or encrypting throws to the caller here and never reaches the callback.
        val json = VmNewApiUtil.shared.initPostBody(method, path, query, body)
        // The base URL is read from AppStore on every call, so a new value stored there is used
        // from the next request on.
        val request = Request.Builder()
            .url("${AppStore(VmApplication.app).currentBaseUrl}/")
            .post(json.toRequestBody(mediaType))
            .build()
        // If the shared client is still null, nothing is sent and the callback is never called;
        // otherwise OkHttp runs the call on its own threads and reports to the callback there.
        mOkHttpClient?.newCall(request)?.enqueue(callback)
    }
}
