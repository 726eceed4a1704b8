/*
 * Picks a working backend base URL, then loads version, subscription and IP settings from it, and
 * sends connection and node reports. init starts one health check per stored base URL on IO
 * coroutines; the first URL that passes is saved to AppStore, and handleSuccessOperations then
 * starts initCurrentVersion, which on success chains into initSubscribeUrl, and getIPInfo. Replies
 * arrive on OkHttp callbacks and are parsed with org.json; a reply's "data" field is passed
 * through desEncrypt before it is read as JSON. Report methods build JSON bodies and drop the
 * reply, and most methods catch and print exceptions instead of throwing.
 */
package pkg.com.master.ae.safevpn.api

import android.content.Context
import com.github.kr328.clash.common.util.packageName
import java.io.IOException
import java.net.InetAddress
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.model.OptimalBean
import pkg.com.master.ae.safevpn.activity.VmCommonClashListener
import pkg.com.master.ae.safevpn.utils.SignalStrengthUtil
import pkg.com.master.ae.safevpn.utils.desEncrypt

/**
 * Its only fields are vals, so instances hold no changing state; anything that must outlive a call
 * is written to AppStore.
 */
class LuxCommonVpnUtil {

    private val TAG = "vm-api—log"

    /**
     * Passed as the second argument of getCurrentVersion in initCurrentVersion.
     */
    val sub = "SubscribeUrl"

    companion object {
        /**
         * Kotlin's lazy delegate is synchronized by default, so callers racing on first access
         * still get one instance.
         */
        val shared: LuxCommonVpnUtil by lazy {
            LuxCommonVpnUtil()
        }
    }

    //解析json
    fun parseJSON(jsonString: String): List<String> {
        // Each element is read with getString and kept in array order. If the text isn't a JSON
        // array, the constructor throws, the stack trace is printed and an empty list comes back,
        // e.g. "" gives [] while ["a","b"] gives [a, b].
        val list = mutableListOf<String>()

        try {
            // 将字符串转换为 JSONArray
            val jsonArray = JSONArray(jsonString)

            // 遍历 JSONArray 中的元素
            for (i in 0 until jsonArray.length()) {
                val url = jsonArray.getString(i)
                list.add(url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    fun init(context: Context) {
        // Without a network the method returns before any check starts, so isNetError is left as
        // it was.
        if (!VmHttpUtil.mInstance.isNetworkAvailable(context)) return
        // The candidate base URLs are stored as a JSON array of strings, which parseJSON turns
        // into the list.
        val jsonString = AppStore(context).baseUrlJson
        val list = parseJSON(jsonString)
        // The mutex and flag are local to this call, so two overlapping init calls don't share
        // them and each one may pick and save a URL.
        val mutex = Mutex()
        val isBaseUrlFound = AtomicBoolean(false)
        // The child launches belong to this job, so it completes only after every health check has
        // finished, and invokeOnCompletion sees the final flag. An empty or unparsable list
        // completes at once and sets the network error.
        GlobalScope.launch(Dispatchers.IO) {
            // 并发检测所有基础地址，第一个成功的地址生效
            for (url in list) {
                // One child coroutine per URL, so the checks, DNS lookups included, run in
                // parallel on the IO dispatcher.
                launch {
                    val item = getHealthyCheckAsync(url)
                    // The mutex and the flag together let only the first URL that passes run
                    // handleSuccessOperations. Checks that finish later still run to the end, but
                    // their results are dropped. If no URL passes, VmApplication.isNetError is set.
                    mutex.withLock {
                        if (item.success && !isBaseUrlFound.get()) {
                            isBaseUrlFound.set(true)
                            // Runs while the lock is held, so a later check can't test the flag
                            // until the store writes in handleSuccessOperations are done.
                            handleSuccessOperations(url, context)
                        }
                    }
                }
            }
        }.invokeOnCompletion { if (!isBaseUrlFound.get()) VmApplication.app.isNetError.set(true) }
    }

    /**
     * True when at least one item has success set; an empty list, or a list with no successes,
     * gives false.
     */
    fun checkListSuccess(appDomainStatItems: List<AppDomainStatItem>): Boolean {
        if (appDomainStatItems.isNotEmpty()) {
            for (item in appDomainStatItems) {
                if (item.success) {
                    // 只要有一项成功就返回true
                    return true
                }
            }
        }
        // 如果没有任何成功项，返回false
        return false
    }

    fun handleSuccessOperations(url: String, context: Context) {
        // The confirmation flag and the chosen URL are written before the follow-up requests are
        // started.
        AppStore(context).basicUrlConfirmation = true
        AppStore(context).currentBaseUrl = url
        // Both calls only start requests and return; the version request goes on to
        // initSubscribeUrl only when its reply succeeds.
        initCurrentVersion(context)
        getIPInfo()
    }

    /**
     * Turns the callback-based getHealthyCheck into a suspend call and never throws. Only HTTP 200
     * with a JSON status of "Success" gives success = true and status = 1; every other outcome
     * gives success = false and status = -1. Port is 0 in every case.
     */
    suspend fun getHealthyCheckAsync(
        url: String,
    ): AppDomainStatItem {
        // The DNS lookup runs before the request and blocks the calling thread; from init that is
        // an IO dispatcher thread.
        val domainStr = extractDomainFromUrl(url) + ""
        // When resolution fails this holds the message text from getIpAddressFromDomainName, not
        // an address.
        val domainDnsIpStr = getIpAddressFromDomainName(domainStr) + ""
        return try {
            // onFailure resumes with the IOException, which the catch below turns into a failed
            // item.
            val response = suspendCancellableCoroutine<Response> { continuation ->
                getHealthyCheck(url, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        continuation.resume(response)
                    }
                })
            }
            // A non-200 reply is closed and counts as failed. A body that isn't a JSON object
            // makes JSONObject throw and lands in the catch.
            if (response.code == 200) {
                val responseBody = response.body?.string() ?: ""
                val jsonObject = JSONObject(responseBody)
                val status = jsonObject.optString("status")
                if (status == "Success") {
                    AppDomainStatItem(
                        url = url,
                        success = true,
                        domain = domainStr,
                        domain_dns_ip = domainDnsIpStr,
                        status = 1,
                        port = 0
                    )
                } else {
                    AppDomainStatItem(
                        url = url,
                        success = false,
                        domain = domainStr,
                        domain_dns_ip = domainDnsIpStr,
                        status = -1,
                        port = 0
                    )
                }
            } else {
                response.close()
                AppDomainStatItem(
                    url = url,
                    success = false,
                    domain = domainStr,
                    domain_dns_ip = domainDnsIpStr,
                    status = -1,
                    port = 0
                )
            }
        } catch (e: Exception) {
            // Network errors, JSON parse errors and cancellation of the waiting coroutine all end
            // here as a failed item.
            AppDomainStatItem(
                url = url,
                success = false,
                domain = domainStr,
                domain_dns_ip = domainDnsIpStr,
                status = -1,
                port = 0
            )
        }
    }

    /**
     * Result of one health check; status mirrors success as 1 or -1.
     */
    data class AppDomainStatItem(
        val url: String,                  // URL
        val success: Boolean,             // 健康检测结果
        val domain: String,               // 域名
        val domain_dns_ip: String,        // 域名解析后的 IP 地址
        val port: Int,                    // 端口号
        val status: Int                   // 请求状态，-1 表示失败，1 表示成功
    )

    /**
     * InetAddress.getByName blocks for the DNS query. An empty name is not an error for it: it
     * resolves to a loopback address. Any thrown error returns a message string instead of an
     * address, so the result is a String either way.
     */
    fun getIpAddressFromDomainName(domain: String): String {
        return try {
            val inetAddress = InetAddress.getByName(domain) // 根据域名获取 InetAddress 对象
            inetAddress.hostAddress  // 获取 IP 地址，即 hostAddress
        } catch (e: Exception) {
            "Unable to resolve IP for the domain: $domain"
        }
    }

    fun extractDomainFromUrl(url: String): String {
        // A malformed URL has no domain; its health check then fails like any other.
        val uri = try { URI(url) } catch (e: URISyntaxException) { return "" }
        val domain = uri.host
        return domain?.removePrefix("www.") ?: ""  // 去除 "www." 前缀
    }

    /**
     * On 200 with status "Success", data is run through desEncrypt and parsed, and its version
     * goes on to initSubscribeUrl; optInt gives 0 when the field is missing. Network failures and
     * other replies end here silently, so no subscription fetch follows.
     */
    fun initCurrentVersion(context: Context) {
        try {
            VmHttpUtil.mInstance.getCurrentVersion(
                packageName,
                sub,
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        try {
                            if (response.code == 200) {
                                val responseBody = response.body?.string()
                                if (null != responseBody) {
                                    val jsonObject = JSONObject(responseBody)
                                    val status = jsonObject.optString("status")
                                    if (status == "Success") {
                                        val decryptLocal =
                                            desEncrypt(jsonObject.optString("data"))
                                        val data = JSONObject(decryptLocal)
                                        val version = data.optInt("version")
                                        initSubscribeUrl(version, context)
                                    }
                                }
                            } else {
                                response.close()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call, e: java.io.IOException) {
                        // ignore
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The request sends the currentVersion already in the store; the version argument is saved
     * only after a successful reply. With no callback, the subscription URL is added as a profile.
     * With a callback, the callback gets the values and no profile is added here.
     */
    fun initSubscribeUrl(version: Int, context: Context, callback: LuxCallback? = null) {
        try {
            VmHttpUtil.mInstance.getSubscribeUrlEncrypted(
                context,
                "clash",
                packageName,
                AppStore(context).currentVersion,
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // A non-200 code, a non-"Success" status, a network failure or an
                        // exception while parsing or decrypting reports onError("").
                        try {

                            if (response.code == 200) {
                                val responseBody = response.body?.string() ?: ""

                                if (response.code == 200) {
                                    val jsonObject = JSONObject(responseBody)
                                    val status = jsonObject.optString("status")
                                    if (status == "Success") {
                                        val decryptLocal =
                                            desEncrypt(jsonObject.optString("data"))
                                        val data = JSONObject(decryptLocal)

                                        val subscribeUrl = data.optString("url")
                                        val protocol = data.optString("protocol")
                                        val ad = data.optBoolean("ad")
                                        val rating_enabled = data.optBoolean("rating_enabled")
                                        val admob_key = data.optString("admob_key")
                                        // Falls back to 60 when the field is missing or not an
                                        // integer, e.g. "30" gives 30 while "abc" or "1.5" give
                                        // 60.
                                        val min_interval_sec =
                                            data.optString("min_interval_sec", "60")
                                                .toIntOrNull() ?: 60
                                        val cs_secret = data.optString("cs_secret")
                                        val encrypted = data.optString("encrypted")
                                        val encrypted_android_key =
                                            data.optString("encrypted_android_key")

                                        // Every value is stored before the profile or callback
                                        // step, so both see the new settings; currentVersion is
                                        // written only once everything above has parsed.
                                        AppStore(context).apply {
                                            this.subscribeUrl = subscribeUrl
                                            setProtocol(protocol)
                                            setAd(ad)
                                            setRatingEnabled(rating_enabled)
                                            setInitialization(cs_secret, encrypted, encrypted_android_key)
                                            setAdMobAdId(admob_key)
                                            setMinIntervalSec(min_interval_sec)
                                            currentVersion = version
                                        }

                                        if (callback == null) {
                                            // Runs on the OkHttp callback thread, with the context
                                            // passed into this method.
                                            ProfileViewModel().addProfile(subscribeUrl, context)
                                        } else {
                                            callback.onSuccess(
                                                subscribeUrl,
                                                protocol,
                                                min_interval_sec,
                                                ad
                                            )
                                        }
                                    } else {
                                        callback?.onError("")
                                    }
                                }
                            } else {
                                response.close()
                                callback?.onError("")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback?.onError("")
                        }
                    }

                    override fun onFailure(call: Call, e: java.io.IOException) {
                        callback?.onError("")
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报选择的节点
     * 参数：
     * pkgName: 应用包名
     * name: 节点名称
     * protocol: 协议
     */
    fun reportSelectNode(pkgName: String, name: String, protocol: String) {
        // Fire and forget: both callbacks are empty, so any reply, an error code included, is
        // dropped.
        try {
            val jsonObject = JSONObject().apply {
                put("pkgName", pkgName)
                put("name", name)
                put("protocol", protocol)
            }
            VmHttpUtil.mInstance.reportSelectNode(
                jsonObject,
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {}

                    override fun onFailure(call: Call, e: java.io.IOException) {}

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报节点延迟
     * 参数：
     * reportType: 上报类型
     * delayType: 上报的延迟类型
     * protocol: 延迟类型的协议
     * networkType: 用户的网络类型
     * delayList: 延迟数据
     */
    fun reportNodeDelay(
        delayType: String,
        protocol: String,
        networkType: String,
        delayList: List<OptimalBean>,
        reportType: String
    ) {
        // The body has reportType, delayType, protocol, networkType and nodeStats, an array of
        // name/delay objects in the order of delayList; an empty list sends an empty array. No
        // try/catch surrounds this method, so exceptions reach the caller.
        val jsonObject = JSONObject().apply {
            put("reportType", reportType)
            put("delayType", delayType)
            put("protocol", protocol)
            put("networkType", networkType)
            // 创建一个空的 JSONArray 来存储节点统计数据
            val nodeStatsArray = JSONArray().apply {
                for (delayItem in delayList) {
                    val nodeStatsObject = JSONObject().apply {
                        put("name", delayItem.name)  // 添加节点的名字
                        put("delay", delayItem.delay)  // 添加节点的延迟
                    }
                    put(nodeStatsObject)  // 将节点统计对象添加到数组中
                }
            }
            put("nodeStats", nodeStatsArray)
        }
        VmHttpUtil.mInstance.reportNodeDelay(
            jsonObject,
            object : Callback {
                override fun onResponse(call: Call, response: Response) {}

                override fun onFailure(call: Call, e: java.io.IOException) {}

            }
        )
    }

    /**
     * 上报连接节点
     * 参数：
     * isSucceed: 是否链接成功
     * errorMsg: 错误信息
     * protocol: 协议
     * isAuto: 是否自动链接
     * connectionId: 链接ID
     * pingTestMillisecond: tcping延迟数
     * urlTestMillisecond: urlTest延迟数
     * networkType: 用户的网络类型
     * nodeStats: 节点延迟数据
     * allNodeStats: 全部节点延迟数据
     */
    fun reportConnectedNode(
        isSucceed: Boolean,
        errorMsg: String,
        protocol: String,
        isAuto: Boolean,
        connectionId: String,
        pingTestMillisecond: Long,
        urlTestMillisecond: Long,
        networkType: String,
        nodeStats: List<OptimalBean>,
        allNodeStats: List<OptimalBean>
    ) {
        // delayType is always "tcpPing". nodeStats and allNodeStats are serialized the same way,
        // each item as a name/delay object in list order.
        try {
            val jsonObject = JSONObject().apply {
                put("isSucceed", isSucceed)
                put("errorMsg", errorMsg)
                put("protocol", protocol)
                put("isAuto", isAuto)
                put("connectionId", connectionId)
                put("pingTestMillisecond", pingTestMillisecond)
                put("urlTestMillisecond", urlTestMillisecond)
                put("delayType", "tcpPing")
                put("networkType", networkType)

                val nodeStatsArray = JSONArray().apply {
                    for (delayItem in nodeStats) {
                        val nodeStatsObject = JSONObject().apply {
                            put("name", delayItem.name)  // 添加节点的名字
                            put("delay", delayItem.delay)  // 添加节点的延迟
                        }
                        put(nodeStatsObject)  // 将节点统计对象添加到数组中
                    }
                }
                put("nodeStats", nodeStatsArray)

                val allNodeStatsArray = JSONArray().apply {
                    for (delayItem in allNodeStats) {
                        val allNodeStatsObject = JSONObject().apply {
                            put("name", delayItem.name)  // 添加节点的名字
                            put("delay", delayItem.delay)  // 添加节点的延迟
                        }
                        put(allNodeStatsObject)  // 将节点统计对象添加到数组中
                    }
                }
                put("allNodeStats", allNodeStatsArray)
            }

            VmHttpUtil.mInstance.reportConnectedNode(
                jsonObject,
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {}

                    override fun onFailure(call: Call, e: java.io.IOException) {}

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 上报断开节点
     * 参数：
     * connectionId: 链接时上报的链接id
     * isAuto: 是否自动链接
     */
    fun reportDisconnectedNode(connectionId: String, isAuto: Boolean) {
        // Sends only the two fields; the reply is ignored.
        try {
            val jsonObject = JSONObject().apply {
                put("isAuto", isAuto)
                put("connectionId", connectionId)
            }
            VmHttpUtil.mInstance.reportDisconnectedNode(
                jsonObject,
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {}

                    override fun onFailure(call: Call, e: java.io.IOException) {}

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取最新的拉取节点的数据
     */
    fun getRecommendNodes(pkgName: String, protocol: String, callback: Callback) {
        try {
            // The caller's callback gets the raw response. If starting the request throws, the
            // trace is printed and the callback is never called.
            VmHttpUtil.mInstance.getRecommendNodes(pkgName, protocol, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 根据关键字获取对应国家的推荐节点
     */
    fun getCountryRecommendNodes(keyword: String, protocol: String, callback: Callback) {
        try {
            VmHttpUtil.mInstance.getCountryRecommendNodes(keyword, protocol, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取推荐节点, 解密后的节点名称交给 listener
     */
    fun getRecommendNodes(pkgName: String, protocol: String, listener: VmCommonClashListener) {
        // Same request as the Callback overload, with nodesCallback decoding the reply for the
        // listener.
        getRecommendNodes(pkgName, protocol, nodesCallback(listener))
    }

    fun getCountryRecommendNodes(keyword: String, protocol: String, listener: VmCommonClashListener) {
        // Same keyword request as the Callback overload, decoded through nodesCallback.
        getCountryRecommendNodes(keyword, protocol, nodesCallback(listener))
    }

    /**
     * "Success" 时 data 解密为节点名称数组; "Fail"、网络错误或解析失败都交给 onError
     */
    private fun nodesCallback(listener: VmCommonClashListener) = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A network failure reaches the listener as it is, with no retry.
            listener.onError(e)
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                // The body is parsed whatever the HTTP code is; a body that isn't JSON throws and
                // reaches onError through the catch.
                val jsonObject = JSONObject(response.body?.string() ?: "")
                if (jsonObject.optString("status") == "Success") {
                    // desEncrypt's result, or "" when it is null, goes to parseJSON, which returns
                    // an empty list for text it can't parse. So a bad payload reports an empty
                    // node list, not an error.
                    val nodes = parseJSON(desEncrypt(jsonObject.optString("data")) ?: "")
                    listener.onNodesReceived(nodes.toMutableList())
                } else {
                    // The server's message field is used first; without it, the HTTP status
                    // message is used.
                    listener.onError(IOException(jsonObject.optString("message", response.message)))
                }
            } catch (e: Exception) {
                listener.onError(e)
            }
        }
    }

    /**
     * 上报当前连接的节点
     * 参数：
     * connectionId: 链接ID
     * connectMillisecond: 连接耗时
     * name: 节点名称 (分组->节点)
     */
    fun reportCurrentConnectedNode(connectionId: String, connectMillisecond: Long, name: String) {
        // Sent through reportSelectNode. The package name and the stored protocol are filled in
        // here, along with the connection id and time; the reply is dropped.
        try {
            val jsonObject = JSONObject().apply {
                put("pkgName", packageName)
                put("name", name)
                put("protocol", AppStore(VmApplication.app).protocolStatus)
                put("connectionId", connectionId)
                put("connectMillisecond", connectMillisecond)
            }
            VmHttpUtil.mInstance.reportSelectNode(
                jsonObject,
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {}

                    override fun onFailure(call: Call, e: java.io.IOException) {}

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报连接失败 (没有找到可用节点)
     * 参数：
     * type: 1.自动优选 2.手动选择
     * connectionId: 链接ID
     * isAuto: 是否自动链接
     */
    fun connectionFailReport(type: Int, connectionId: String, isAuto: Boolean) {
        // Reported as a failed connection with zero timings and empty node lists, using the stored
        // protocol and current network type; e.g. type 2 gives the message "optimal node not found
        // (2)".
        reportConnectedNode(
            false,
            "optimal node not found ($type)",
            AppStore(VmApplication.app).protocolStatus,
            isAuto,
            connectionId,
            0,
            0,
            SignalStrengthUtil(VmApplication.app).getNetworkType(),
            emptyList(),
            emptyList()
        )
    }

    /**
     * 获取IP地址信息
     */
    fun getIPInfo() {
        // On 200 with status "Success", data is run through desEncrypt and parsed, and its isoCode
        // is saved as ipCountryCode; optString stores "" when the field is missing. Uses the
        // application context, since no context is passed in.
        try {
            VmHttpUtil.mInstance.getIPInfo(
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        try {
                            if (response.code == 200) {
                                val responseBody = response.body?.string()

                                if (null != responseBody) {
                                    val jsonObject = JSONObject(responseBody)
                                    val status = jsonObject.optString("status")
                                    if (status == "Success") {
                                        val decryptLocal =
                                            desEncrypt(jsonObject.optString("data"))
                                        val data = JSONObject(decryptLocal)
                                        val isoCode = data.optString("isoCode")
                                        AppStore(VmApplication.app).ipCountryCode = isoCode
                                    }
                                }
                            } else {
                                response.close()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call, e: java.io.IOException) {
                    }

                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 是否需要上报延迟
     */
    fun getShouldReport(callback: Callback) {
        try {
            // Always asks with the key "NodeDelay"; reading the reply is left to the callback.
            VmHttpUtil.mInstance.getShouldReport("NodeDelay", callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getHealthyCheck(baseUrl: String, callback: Callback) {
        try {
            // Goes through HealthyCheckHttpUtil rather than VmHttpUtil, with the candidate base
            // URL and this app's package name. If it throws here, the callback is never called.
            HealthyCheckHttpUtil.mInstance.getHealthyCheck(baseUrl, packageName, callback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSaveAppDomainStat(json: JSONObject, packageName: String) {
        try {
            // json is sent as given; the reply and any network failure are ignored.
            VmHttpUtil.mInstance.getSaveAppDomainStat(
                json, object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // ignore
                    }

                    override fun onResponse(call: Call, response: Response) {
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
