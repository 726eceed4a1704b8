package com.dralarex.shadowsocks.network.model

/**
 * Envelope of a backend answer; code 0 means ok.
 */
open class ApiResult(
    var code: Int = 0,
    var error: String? = null,
    var errors: List<String>? = null,
    var status: String? = null,
)
