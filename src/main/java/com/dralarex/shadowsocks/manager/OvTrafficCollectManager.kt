/*
 * start stamps the session start; stop adds the elapsed time to the stored sum once and resets the
 * stamp, so a second stop, or a stop without start, adds nothing.
 */
package com.dralarex.shadowsocks.manager

import com.dralarex.shadowsocks.FobSs

/**
 * Connected time of the sessions not yet uploaded, summed in appPref.durationTimeForOv (ms);
 * cleared once an upload went out.
 */
class OvTrafficCollectManager {
    private var startTime = 0L

    @Synchronized
    fun start() {
        startTime = System.currentTimeMillis()
    }

    @Synchronized
    fun stop() {
        if (startTime > 0) {
            // For example, a session started 90 000 ms ago adds 90 000 to the sum.
            FobSs.appPref.durationTimeForOv += System.currentTimeMillis() - startTime
            startTime = 0
        }
    }

    fun clearTrafficInfo() {
        FobSs.appPref.durationTimeForOv = 0
    }
}
