/*
 * Converts Retrofit responses and stream failures into Resource values. createResource handles one
 * Response and parses the error body the same way createErrorResource does. mapOriginalResource
 * applies it across a Flowable and turns thrown errors into failed Resources. mapResource then
 * reads the ApiResult body and decides success by its code field.
 */
package com.dralarex.shadowsocks.repo.resource

import com.google.gson.Gson
import com.dralarex.shadowsocks.network.model.ApiError
import com.dralarex.shadowsocks.network.model.ApiResult
import com.dralarex.shadowsocks.repo.ApiCodeError
import com.dralarex.shadowsocks.repo.Error
import com.orhanobut.logger.Logger
import io.reactivex.Flowable
import retrofit2.Response

/**
 * 将Response包装为Resource<T>
 */
inline fun <T> Response<T>.createResource(gson: Gson, crossinline interceptor: (Response<*>, ApiError?) -> Resource<T>? = { _, _ -> null }) =
    if (isSuccessful) {
        // Any 2xx response counts as success here, even with a null body.
        Resource.success(body(), headers = headers())
    } else {
        var apiError: ApiError? = null
        // The error body is read once into a string; a JSON parse failure is only logged, leaving
        // apiError null.
        val errorJson = errorBody()?.string()
        try {
            apiError = gson.fromJson(errorJson, ApiError::class.java)
        } catch (e: Exception) {
            Logger.t("Http Handle").i("Error Data parsing failed")
        }
        // Precedence: an interceptor result wins, then a REMOTE_MESSAGE resource built from the
        // parsed ApiError, and LOCAL_UNKNOWN only when neither exists.
        interceptor(this, apiError) ?: apiError?.let {
            Resource.error<T>(it)
        } ?: Resource.error<T>(Error.LOCAL_UNKNOWN)
    }

/**
 * Runs the same error-body parsing on any response without checking isSuccessful, with T chosen by
 * the caller.
 */
inline fun <T> Response<*>.createErrorResource(gson: Gson, crossinline interceptor: (Response<*>, ApiError?) -> Resource<T>? = { _, _ -> null }) =
    run {
        var apiError: ApiError? = null
        val errorJson = errorBody()?.string()
        try {
            apiError = gson.fromJson(errorJson, ApiError::class.java)
        } catch (e: Exception) {
            Logger.t("Http Handle").i("Error Data parsing failed")
        }
        interceptor(this, apiError) ?: apiError?.let {
            Resource.error<T>(it)
        } ?: Resource.error<T>(Error.LOCAL_UNKNOWN)
    }

/**
 * Thrown failures map to an Error kind through Error.getLocal, with no data or ApiError.
 */
fun <T> Throwable.createResource() = Resource.error<T>(Error.getLocal(this))

/**
 * 将Flowable<Response<T>>转为Flowable<Resource<T>>
 */
fun <T> Flowable<Response<T>>.mapOriginalResource(
    gson: Gson,
    interceptor: (
        Response<*>,
        ApiError?
    ) -> Resource<T>? = { _, _ -> null }
) = this.map {
    it.createResource(gson, interceptor)
}.onErrorReturn {
    // A thrown error becomes one failed Resource emitted in place of the error signal, so
    // subscribers receive it as an ordinary item.
    it.createResource()
}

/**
 * 将Flowable<Response<T>>转为Flowable<Resource<T>>
 */
fun <T: ApiResult> Flowable<Response<T>>.mapResource(
    gson: Gson,
    interceptor: (
        Response<*>,
        ApiError?
    ) -> Resource<T>? = { _, _ -> null }
) = this.mapOriginalResource(gson, interceptor).map { resource ->
    resource.data?.let {
        val data: T? = it
        // Success follows the body's code, not the HTTP status: HTTP 200 with code 5 gives success
        // false and apiCodeError from toError(5), while code 0 leaves apiCodeError null.
        val success = it.code == 0
        val code: Int? = it.code
        val errorMsg: String? = it.error
        val errorsMsg: List<String>? = it.errors
        val status: String? = it.status
        val apiCodeError = if (!success) {
            ApiCodeError.toError(it.code)
        } else {
            null
        }
        resource.copy(
            success = success,
            data = data,
            code = code,
            errorsMsg = errorsMsg,
            status = status,
            errorMsg = errorMsg,
            apiCodeError = apiCodeError
        )
    } ?: resource.let {
        // Reached without body data, whether from an HTTP error, a thrown error or a null success
        // body. The result is always unsuccessful, with code and apiCodeError taken from any
        // ApiError and UNKNOWN_ERROR otherwise.
        val apiError = resource.apiError
        resource.copy(
            success = false,
            data = it.data,
            code = apiError?.code,
            apiCodeError = if (apiError != null) {
                ApiCodeError.toError(apiError.code)
            } else {
                ApiCodeError.UNKNOWN_ERROR
            }
        )
    }
}
