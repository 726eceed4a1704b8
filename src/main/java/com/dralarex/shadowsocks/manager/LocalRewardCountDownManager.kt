/*
 * Listeners are kept by key, so adding one under an existing key replaces the earlier listener.
 * start cancels any running countdown before launching a new one, so only one job ticks at a time.
 * start and stop are both synchronized on the manager.
 */
package com.dralarex.shadowsocks.manager

import com.dralarex.shadowsocks.FobSs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * Once a second, on the main thread, tells every listener the reward time left (ms, the stored
 * end minus now); the ticks end when it reaches zero, when no end is stored (0) or on stop().
 */
class LocalRewardCountDownManager {
    private val listeners = ConcurrentHashMap<String, suspend (Long) -> Unit>()
    private var job: Job? = null

    fun addListener(key: String, listener: suspend (Long) -> Unit) {
        listeners[key] = listener
    }

    fun removeListener(key: String) {
        listeners.remove(key)
    }

    @Synchronized
    fun start() {
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                val end = FobSs.appPref.localRewardTime
                if (end <= 0) break // no reward time (cleared)
                val left = end - System.currentTimeMillis()
                // Listeners are called one after another inside the coroutine, so a suspending
                // listener delays the next tick. The last tick can pass a negative value, such as
                // -300 when the end passed 300 ms ago.
                listeners.values.forEach { it(left) }
                if (left <= 0) break
                delay(1000)
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }
}
