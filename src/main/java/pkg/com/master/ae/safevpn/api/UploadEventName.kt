/*
 * Posts analytics events as JSON to the address in AppStore.postAppOpenNewUrl through one shared
 * OkHttp client. init collects device info on an IO coroutine and sends it as the data of an
 * app_open event. initAppEventData enqueues the POST and ignores both failures and the response.
 */
package pkg.com.master.ae.safevpn.api

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.utils.DeviceInfoUtil
import pkg.com.master.ae.safevpn.utils.VmConfigUtil

/**
 * App 事件上报: 事件 JSON (VmConfigUtil.postJson + "data") POST 到 AppStore.postAppOpenNewUrl, 结果忽略。
 */
class UploadEventName {

    companion object {
        val shared: UploadEventName by lazy { UploadEventName() }
    }

    /**
     * One client is reused for every post. Only the connect timeout is set, to 10 seconds.
     */
    private val mOkHttpClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build()
    private val mediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * 启动时上报 app_open, data 为设备信息 (读取广告 ID 会阻塞, 所以在 IO 线程)。
     */
    fun init(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val info = DeviceInfoUtil.getInfoJson(DeviceInfoUtil.getPhoneInfo(context))
                // The info is copied into a new JSONObject through its text form before it is
                // attached.
                initAppEventData(VmConfigUtil.postJson(context, "app_open").put("data", JSONObject(info.toString())))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initAppEventData(json: JSONObject) {
        try {
            // The URL is read from AppStore on every call, so a changed address applies to the
            // next event.
            val request = Request.Builder()
                .url(AppStore(VmApplication.app).postAppOpenNewUrl)
                .post(json.toString().toRequestBody(mediaType))
                .build()
            // enqueue runs the call on OkHttp's own threads, so this method returns without
            // waiting.
            mOkHttpClient.newCall(request).enqueue(object : Callback {
                // Failures are dropped and never retried.
                override fun onFailure(call: Call, e: IOException) {}

                override fun onResponse(call: Call, response: Response) {
                    // Closing the response releases its connection. The body is never read.
                    response.close()
                }
            })
        } catch (e: Exception) {
            // Catches errors raised while building the request, such as a URL the builder rejects.
            e.printStackTrace()
        }
    }
}
