/*
 * Samples this app's uid byte counters from TrafficStats on the main thread and turns the
 * difference since the last sample into a per-second rate. start replaces any earlier job. stop
 * cancels the job under the same mutex the tick holds while calling the listener.
 */
package com.dralarex.shadowsocks.manager

import android.net.TrafficStats
import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale

/**
 * Every [start] interval tells the listener this app's download and upload speed, each as a
 * number and its unit ("12.5", "KB/s").
 */
class NetWorkSpeedManager {
    private var job: Job? = null
    // Held while the listener is told and while stopping: once stop() returns, no tick reaches it.
    private val telling = Mutex()

    @Synchronized
    fun start(intervalMs: Long, listener: suspend (String, String, String, String) -> Unit) {
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            val uid = Process.myUid()
            // The baseline is taken at start, so the first tick covers one interval rather than
            // all traffic counted before.
            var lastRx = TrafficStats.getUidRxBytes(uid)
            var lastTx = TrafficStats.getUidTxBytes(uid)
            while (isActive) {
                delay(intervalMs)
                val rx = TrafficStats.getUidRxBytes(uid)
                val tx = TrafficStats.getUidTxBytes(uid)
                // intervalMs must be positive. Negative differences are clamped to 0. For example,
                // 512 000 bytes in 2 000 ms gives 256 000 B/s, shown as "250.0" "KB/s".
                val down = humanize((rx - lastRx).coerceAtLeast(0) * 1000 / intervalMs)
                val up = humanize((tx - lastTx).coerceAtLeast(0) * 1000 / intervalMs)
                lastRx = rx
                lastTx = tx
                telling.withLock { if (isActive) listener(down.first, down.second, up.first, up.second) }
            }
        }
    }

    @Synchronized
    fun stop() = runBlocking {
        telling.withLock {
            job?.cancel()
            job = null
        }
    }

    private fun humanize(bytesPerSecond: Long): Pair<String, String> = when {
        // Thresholds are 1024-based: 1 048 576 B/s and above shows MB/s, 1024 up to that shows
        // KB/s, and below 1024 shows whole bytes with B/s.
        bytesPerSecond >= 1024 * 1024 -> String.format(Locale.ENGLISH, "%.1f", bytesPerSecond / 1048576.0) to "MB/s"
        bytesPerSecond >= 1024 -> String.format(Locale.ENGLISH, "%.1f", bytesPerSecond / 1024.0) to "KB/s"
        else -> bytesPerSecond.toString() to "B/s"
    }
}
