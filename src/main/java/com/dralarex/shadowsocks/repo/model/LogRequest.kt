/*
 * Carries a batch of log entries with default logstore and project names.
 */
package com.dralarex.shadowsocks.repo.model

data class LogRequest(
    val logs: List<Log>,
    val logstore: String = "client_connect_log",
    val project: String = "tikvpn",
) : BaseRequest()
