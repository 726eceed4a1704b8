package com.dralarex.shadowsocks.repo.model

/**
 * One log record: its topic (label) and key-value contents, time in seconds.
 */
data class Log(
    val topic: String,
    val contents: List<Kv>,
    val time: Long = System.currentTimeMillis() / 1000,
)
