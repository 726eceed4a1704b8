// Stand-in for Clash for Android's common.constants.Intents: the broadcasts between the service
// and the app (sent to the app's own package only).
package com.github.kr328.clash.common.constants

object Intents {
    private const val PREFIX = "com.github.kr328.clash.intent.action."

    const val ACTION_SERVICE_RECREATED = PREFIX + "SERVICE_RECREATED"
    const val ACTION_CLASH_STARTED = PREFIX + "CLASH_STARTED"
    const val ACTION_CLASH_STOPPED = PREFIX + "CLASH_STOPPED"
    const val ACTION_CLASH_REQUEST_STOP = PREFIX + "CLASH_REQUEST_STOP"
    const val ACTION_PROFILE_CHANGED = PREFIX + "PROFILE_CHANGED"
    const val ACTION_PROFILE_LOADED = PREFIX + "PROFILE_LOADED"

    const val EXTRA_STOP_REASON = "stop_reason"
}
