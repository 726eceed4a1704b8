package com.dralarex.shadowsocks.repo.model

/**
 * Defaults select the log store and project that receive these logs.
 */
data class LogRequest(
    val logs: List<com.dralarex.shadowsocks.repo.model.Log>,
    val logstore: String = "client_connect_log",
    val project: String = "tikvpn",
) : com.dralarex.shadowsocks.repo.model.BaseRequest()
