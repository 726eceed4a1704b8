// Stand-in for the Flurry analytics SDK (com.flurry.android, not served here): the builder only
// records its settings, and events are kept in memory, newest last.
package com.flurry.android

import android.content.Context

object FlurryAgent {
    val events = mutableListOf<Pair<String, Map<String, String>?>>()
    var apiKey: String? = null
        private set

    fun logEvent(eventId: String) {
        events += eventId to null
    }

    fun logEvent(eventId: String, parameters: Map<String, String>?) {
        events += eventId to parameters?.toMap()
    }

    class Builder {
        fun withDataSaleOptOut(optOut: Boolean) = this
        fun withCaptureUncaughtExceptions(capture: Boolean) = this
        fun withIncludeBackgroundSessionsInMetrics(include: Boolean) = this
        fun withLogLevel(level: Int) = this
        fun withPerformanceMetrics(metrics: Int) = this

        fun build(context: Context, apiKey: String) {
            FlurryAgent.apiKey = apiKey
        }
    }
}
