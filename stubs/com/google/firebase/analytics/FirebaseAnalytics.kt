// Stand-in for Firebase Analytics (an analytics service, not served here): events are only
// kept in memory, newest last, so that the host program's logging calls run.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics {
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        // Kept in memory; the SDK uploads events.
        events += name to params
    }

    companion object {
        val instance = FirebaseAnalytics()
    }
}
