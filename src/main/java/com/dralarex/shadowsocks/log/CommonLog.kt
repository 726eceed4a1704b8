/*
 * Sends named events to Firebase Analytics, but only when the instance is built with
 * isAllowUploadLog set to true; otherwise every logEvent call returns before touching Firebase.
 */
package com.dralarex.shadowsocks.log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class CommonLog(val isAllowUploadLog: Boolean = false) {
    /**
     * The Firebase Analytics handle is fetched when the object is built, even when uploads are
     * disabled.
     */
    private var firebaseAnalytics: FirebaseAnalytics = Firebase.analytics

    /**
     * A null block logs the event with no parameters; otherwise the block fills a fresh
     * ParametersBuilder whose bundle is sent with the event.
     */
    fun logEvent(eventName: String, block: (ParametersBuilder.() -> Unit)? = null) {
        if (!isAllowUploadLog) return
        if (block == null) {
            firebaseAnalytics.logEvent(eventName, null)
        } else {
            val builder = ParametersBuilder()
            builder.block()
            firebaseAnalytics.logEvent(eventName, builder.bundle)
        }
    }

    companion object {
        const val TAG = "CommonLog"
        //各种错误信息
        const val DECRYPT_ERROR_INFO = "decrypt_error_info"
        const val ENCRYPT_ERROR_INFO = "encrypt_error_info"

        const val PARAM_CONNECT_DURATION_TIME = "connect_duration_time"

        const val PARAM_COUNTRY = "country"


        const val DISCONNECT_AUTO = "disconnect_auto"
        const val TIME_CLICK = "time_click"
        const val TIME_AUTO = "time_auto"

        const val ENCRYPT = "encrypt"
        const val DECRYPT = "decrypt"

        const val TEST_SS_EVENT = "test_ss_event"
    }
}
