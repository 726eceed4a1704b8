package com.dralarex.shadowsocks.network.model

/**
 * Error body of a failed HTTP call.
 */
data class ApiError(val code: Int? = null, val error: Any? = null)
