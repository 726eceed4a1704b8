/*
 * Holds the outcome of one network call. A success carries data, a code and headers. A failure is
 * described by a local Error kind, a parsed ApiError and the server's code and message fields.
 * Instances come only from the companion factories or copy, and getErrorMessage turns the failure
 * fields into display text.
 */
package com.dralarex.shadowsocks.repo.resource

import android.content.Context
import com.tordevio.ss.R
import com.dralarex.shadowsocks.network.model.ApiError
import com.dralarex.shadowsocks.repo.ApiCodeError
import com.dralarex.shadowsocks.repo.Error
import okhttp3.Headers

/**
 * The constructor is private, so headers default to a shared empty Headers and error defaults to
 * LOCAL_UNKNOWN even on success.
 */
class Resource<out T> private constructor(
    val success: Boolean,
    val data: T? = null,
    val code: Int? = null,
    val headers: Headers = defaultHeaders,
    val error: Error = Error.LOCAL_UNKNOWN,
    val apiError: ApiError? = null,
    val errorsMsg: List<String>? = null,
    val status: String? = null,
    val errorMsg: String? = null,
    val apiCodeError: ApiCodeError? = null
) {

    fun isInvalidToken(): Boolean {
        return error == Error.REMOTE_TOKEN_INVALID
    }

    /**
     * Returns an empty string without a context; otherwise a server errorMsg takes priority over
     * the Error kind.
     */
    fun getErrorMessage(context: Context?): String {
        if (context == null) return ""
        errorMsg?.let {
            // A message paired with UNKNOWN_ERROR is replaced by generic text: errorMsg "x" with
            // UNKNOWN_ERROR shows the unknown-server-error string, while any other code shows "x".
            return if (apiCodeError == ApiCodeError.UNKNOWN_ERROR) {
                context.getString(R.string.error_unknown_server_error)
            } else {
                return it
            }
        }
        // Reached only when errorMsg is null; REMOTE_MESSAGE shows the parsed ApiError's text, and
        // each other kind shows its own string.
        return when (error) {
            Error.REMOTE_TOKEN_INVALID -> context.getString(R.string.error_http_invalid_token)
            Error.REMOTE_MESSAGE -> apiError?.error.toString()
            Error.LOCAL_UNKNOWN_HOST -> context.getString(R.string.error_http_unknown_host)
            Error.LOCAL_TIME_OUT -> context.getString(R.string.error_http_time_out)
            Error.LOCAL_NET_STATE -> context.getString(R.string.error_http_net_state_error)
            Error.LOCAL_PARSE -> context.getString(R.string.error_http_parse_error)
            Error.LOCAL_UNKNOWN -> context.getString(R.string.error_http_unknown_error)
        }
    }

    companion object {
        private val defaultHeaders = Headers.Builder().build()

        fun <T> success(data: T?, code: Int? = null, headers: Headers = defaultHeaders) =
            Resource(success = true, data = data, code = code, headers = headers)

        fun <T> error(httpError: Error) =
            Resource<T>(success = false, error = httpError)

        fun <T> error(apiError: ApiError) =
            Resource<T>(success = false, apiError = apiError, error = Error.REMOTE_MESSAGE)
    }

    /**
     * Unlike the other fields, data is not carried over and defaults to null, so callers must pass
     * it; the type parameter lets the copy hold a different data type.
     */
    fun <R> copy(
        success: Boolean = this.success,
        data: R? = null,
        code: Int? = this.code,
        headers: Headers = this.headers,
        error: Error = this.error,
        apiError: ApiError? = this.apiError,
        errorsMsg: List<String>? = this.errorsMsg,
        status: String? = this.status,
        errorMsg: String? = this.errorMsg,
        apiCodeError: ApiCodeError? = this.apiCodeError
    ) = Resource(success, data, code, headers, error, apiError, errorsMsg, status, errorMsg, apiCodeError)
}
