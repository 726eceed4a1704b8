/*
 * Retrofit GET for recommended nodes: keyword and protocol go as query parameters, and the raw
 * body comes back.
 */
package pkg.com.master.ae.safevpn.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("app/vpn/getRecommendNodes")
    fun getRecommendNodes(
        @Query("keyword") keyword: String,
        @Query("protocol") protocol: String
    ): Call<ResponseBody>
}
