/*
 * Returns the AtomicBoolean itself, so callers can test and set it atomically; it starts false and
 * lasts as long as the instance.
 */
package com.dralarex.shadowsocks.manager

import java.util.concurrent.atomic.AtomicBoolean

/**
 * In-memory state of the running library: whether the "time is running out" notice was shown.
 */
class SsCache {
    private val msgNotificationShowed = AtomicBoolean(false)

    fun isMsgNotificationShowed(): AtomicBoolean = msgNotificationShowed
}
