/*
 * Classifies a local failure by exception type. Order matters because UnknownHostException and
 * SocketTimeoutException are IOExceptions, so the IOException branch must stay after them.
 * JsonParseException is not an IOException and is matched on its own.
 */
package com.dralarex.shadowsocks.repo

import com.google.gson.JsonParseException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

enum class Error {
    REMOTE_TOKEN_INVALID,
    REMOTE_MESSAGE,
    LOCAL_UNKNOWN_HOST,
    LOCAL_TIME_OUT,
    LOCAL_NET_STATE,
    LOCAL_PARSE,
    LOCAL_UNKNOWN;

    companion object {
        fun getLocal(throwable: Throwable): Error = when (throwable) {
            is UnknownHostException -> LOCAL_UNKNOWN_HOST
            is SocketTimeoutException -> LOCAL_TIME_OUT
            is JsonParseException -> LOCAL_PARSE
            is IOException -> LOCAL_NET_STATE
            else -> LOCAL_UNKNOWN
        }
    }
}
