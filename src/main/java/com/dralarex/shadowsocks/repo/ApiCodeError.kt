/*
 * Maps a backend code to its entry; null or an unlisted code gives UNKNOWN_ERROR.
 */
package com.dralarex.shadowsocks.repo

enum class ApiCodeError(val code: Int) {
    UNKNOWN_ERROR(-1);

    companion object {
        fun toError(code: Int?): ApiCodeError = values().firstOrNull { it.code == code } ?: UNKNOWN_ERROR
    }
}
