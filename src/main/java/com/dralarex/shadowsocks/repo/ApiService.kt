/*
 * A single endpoint: a POST to "log" relative to the base URL, sending the given body as is and
 * returning the raw response.
 */
package com.dralarex.shadowsocks.repo

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The log backend, built by the host with Retrofit on its base URL.
 */
interface ApiService {
    @POST("log")
    fun uploadLog(@Body body: RequestBody): Call<ResponseBody>
}
