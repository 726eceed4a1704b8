// Stand-in for Clash for Android's common.log.Log: warnings go to logcat under one tag.
package com.github.kr328.clash.common.log

object Log {
    private const val TAG = "ClashForAndroid"

    fun w(message: String, throwable: Throwable? = null) {
        android.util.Log.w(TAG, message, throwable)
    }
}
