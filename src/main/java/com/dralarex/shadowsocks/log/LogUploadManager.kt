/*
 * Wraps the pairs in one Log record whose topic is label and whose time is set now, places it in a
 * LogRequest for store, and serialises that with Gson as a JSON body. The body is posted
 * asynchronously through ApiService.uploadLog. A failure is only logged; nothing is retried here.
 */
package com.dralarex.shadowsocks.log

import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.repo.model.Kv
import com.dralarex.shadowsocks.repo.model.Log
import com.dralarex.shadowsocks.repo.model.LogRequest
import com.google.gson.Gson
import com.tordevio.core.log.LogUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends key-value logs to a log store of the backend; [onDone] runs once the backend took them.
 */
class LogUploadManager(private val apiService: ApiService, private val gson: Gson) {
    fun dealUploadLog(kvs: List<Kv>, store: String, label: String, onDone: () -> Unit) {
        // kvs.toList() makes a new list, so later changes to the caller's list do not alter the
        // queued record.
        val request = LogRequest(logs = listOf(Log(label, kvs.toList())), logstore = store)
        val body = gson.toJson(request).toRequestBody("application/json".toMediaType())
        // enqueue returns at once; Retrofit runs the callbacks on its callback executor, which on
        // Android is the main thread by default.
        apiService.uploadLog(body).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // A non-2xx status counts as failure, and onDone is not called.
                if (response.isSuccessful) onDone() else LogUtils.w("upload $label failed: ${response.code()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                LogUtils.w("upload $label failed: $t")
            }
        })
    }
}
