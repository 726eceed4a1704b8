/*
 * Extends or clears the stored reward end time that LocalRewardCountDownManager counts down from.
 */
package com.dralarex.shadowsocks.manager

import com.dralarex.shadowsocks.FobSs

/**
 * The reward time is stored as its end (ms) in appPref.localRewardTime.
 */
class BackgroundAdRewardManager {
    /** Adds [durationMs] to the time left, counting from now when none is left. */
    fun updateLocalRewardTime(durationMs: Long) = synchronized(FobSs.appPref) {
        val now = System.currentTimeMillis()
        // For example, an end 10 000 ms from now plus 5 000 gives now + 15 000; an end already
        // past, or 0, gives now + 5 000.
        FobSs.appPref.localRewardTime = maxOf(FobSs.appPref.localRewardTime, now) + durationMs
    }

    fun clearLocalRewardTime() {
        FobSs.appPref.localRewardTime = 0
    }
}
