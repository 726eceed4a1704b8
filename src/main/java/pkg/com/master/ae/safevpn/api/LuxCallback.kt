/*
 * Callback for request results, whose default methods route the four-argument onSuccess to
 * onSuccess(url) and onError to onFailure.
 */
package pkg.com.master.ae.safevpn.api

import java.io.IOException
import org.json.JSONException

interface LuxCallback {
    @Throws(IOException::class, JSONException::class)
    fun onSuccess(data: String)

    fun onFailure(message: String?)

    /**
     * 订阅配置取到后 (LuxCommonVpnUtil.initSubscribeUrl), 默认把订阅地址交给 onSuccess(data)。
     */
    fun onSuccess(url: String, protocol: String, minIntervalSec: Int, ad: Boolean) = onSuccess(url)

    fun onError(message: String) = onFailure(message)
}
