// Stand-in for Flurry's performance-metric flags (com.flurry.android, not served here).
package com.flurry.android

object FlurryPerformance {
    const val NONE = 0
    const val COLD_START = 1
    const val SCREEN_TIME = 2
    const val ALL = COLD_START or SCREEN_TIME
}
