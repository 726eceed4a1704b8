/*
 * Sends named analytics events to both Firebase Analytics and Flurry, and maps ad lifecycle
 * results to those event names. placeToLogEvent picks an event name from an ad placement and a
 * state code, then hands it to logEvent. logEvent fills the shared firebaseAnalytics field the
 * first time it can, then reports the event to each SDK separately. Every SDK call is wrapped in
 * its own try/catch, so a failure in one SDK never reaches the caller and never stops the other
 * SDK from being called.
 */
package pkg.com.master.ae.safevpn.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import pkg.com.master.ae.safevpn.ads.AdPlacement
import pkg.com.master.ae.safevpn.ads.AnalysisAdState

object VmAnalysisUtil {

    const val TAG = "Vm_Analysis"
    @JvmField
    var firebaseAnalytics: FirebaseAnalytics? = null

    @SuppressLint("MissingPermission")
    fun logEvent(ctx: Context, eventName: String, param: Map<String, String>? = null) {
        try {
            // Retried on every call while the field is still null, so a failed first attempt does
            // not disable Firebase for good.
            if (null == firebaseAnalytics) {
                firebaseAnalytics = Firebase.analytics
            }
        } catch (e: Exception) {
        }
        try {
            if (param != null) {
                try {
                    val params: Bundle = Bundle()
                    for (key in param.keys) {
                        val value = param.get(key)
                        // TextUtils.isEmpty is true for both null and "", so entries with a blank
                        // value or key are dropped from the Firebase bundle; for example {"a": "",
                        // "b": "x"} produces a bundle holding only b.
                        if (TextUtils.isEmpty(value)) continue
                        if (TextUtils.isEmpty(key)) continue
                        params.putString(key, value)
                    }
                    firebaseAnalytics?.logEvent(eventName, params)
                } catch (ex: java.lang.Exception) {
                }
                try {
                    // Flurry gets the caller's map unfiltered, including any empty values that
                    // were left out of the Firebase bundle.
                    FlurryAgent.logEvent(eventName, param)
                } catch (e: Exception) {
                }

            } else {
                try {
                    // A null bundle logs the event with no parameters.
                    firebaseAnalytics?.logEvent(eventName, null)
                } catch (ex: java.lang.Exception) {
                }
                try {
                    FlurryAgent.logEvent(eventName)
                } catch (e: Exception) {
                }

            }
        } catch (e: Exception) {
        }

    }


    const val USER_OPEN = "user_open"

    const val AD_AUTOMATIC_LOAD_FAIL = "ad_automatic_load_fail"
    const val AD_AUTOMATIC_FAIL = "ad_automatic_fail"
    const val AD_AUTOMATIC_SUCCESS = "ad_automatic_success"

    const val AD_INTO_SELECT_SERVERS_LOAD_FAIL = "ad_into_select_servers_load_fail"
    const val AD_INTO_SELECT_SERVERS_FAIL = "ad_into_select_servers_fail"
    const val AD_INTO_SELECT_SERVERS_SUCCESS = "ad_into_select_servers_success"

    const val AD_USER_OPEN_FAIL = "ad_user_open_fail"
    const val AD_USER_OPEN_LOAD_FAIL = "ad_user_open_load_fail"
    const val AD_USER_OPEN_SUCCESS = "ad_user_open_success"

    const val AD_SELECT_SERVERS_REWARD_LOAD_FAIL = "ad_select_servers_reward_load_fail"
    const val AD_SELECT_SERVERS_REWARD_FAIL = "ad_select_servers_reward_fail"
    const val AD_SELECT_SERVERS_REWARD_SUCCESS = "ad_select_servers_reward_success"

    const val HOME = "home"
    const val PRIVACY_POLICY_CLICK = "privacy_policy_click"
    const val ABOUT_CLICK = "about_click"
    const val INTO_SELECT_SERVERS_CLICK = "into_select_servers_click"
    const val SHARE_CLICK = "share_click"
    const val SELECT_SERVERS_AUTOMATIC_CLICK = "select_servers_automatic_click"
    const val SMART_LOCATION_CLICK = "smart_location_click"
    const val SELECT_SERVERS_ITEM_CLICK = "select_servers_item_click"
    const val AD_DISCONNECT_CONNECT_LOAD_FAIL = "ad_disconnect_connect_load_fail"
    const val AD_DISCONNECT_CONNECT_FAIL = "ad_disconnect_connect_fail"
    const val AD_DISCONNECT_CONNECT_SUCCESS = "ad_disconnect_connect_success"
    const val DISCONNECT_CLICK = "disconnect_click"
    const val ADD_HOUR2_CLICK = "event_add_hour2_click"
    const val FEED_BACK_CONTENT_All = "feed_back_content_all"
    const val FEED_BACK_CONTENT_OPTIONS = "feed_back_content_options"
    const val HEALTHY_CHECK_RESULT_JSON = "healthy_check_result_json"
    const val HEALTHY_CHECK_RESULT_SUCCESS = "healthy_check_result_success"
    const val HEALTHY_CHECK_RESULT_FAIL = "healthy_check_result_fail"
    const val PARAM_VALUE : String = "param_value"

    /**
     * Maps a placement and an AnalysisAdState code to one event name and logs it. Any placement
     * not listed here, and any state other than load failed, show failed or shown, logs nothing.
     * For example, INST_SPLASH with AD_LOAD_FAILED logs ad_user_open_load_fail.
     */
    fun placeToLogEvent(ctx: Context , place: String, state : Int, param: Map<String, String>? = null ) {
        when(place) {
            AdPlacement.INST_CONNECT -> {
                if (state == AnalysisAdState.AD_LOAD_FAILED){
                    logEvent(ctx, AD_AUTOMATIC_LOAD_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOW_FAILED){
                    logEvent(ctx, AD_AUTOMATIC_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOWN){
                    logEvent(ctx, AD_AUTOMATIC_SUCCESS, param)
                }
            }
            AdPlacement.INST_INTO_SELECT_SERVERS -> {
                if (state == AnalysisAdState.AD_LOAD_FAILED){
                    logEvent(ctx, AD_INTO_SELECT_SERVERS_LOAD_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOW_FAILED){
                    logEvent(ctx, AD_INTO_SELECT_SERVERS_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOWN){
                    logEvent(ctx, AD_INTO_SELECT_SERVERS_SUCCESS, param)
                }
            }
            // The splash placement reports under the ad_user_open_* event names rather than a
            // splash-named event.
            AdPlacement.INST_SPLASH -> {
                if (state == AnalysisAdState.AD_LOAD_FAILED){
                    logEvent(ctx, AD_USER_OPEN_LOAD_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOW_FAILED){
                    logEvent(ctx, AD_USER_OPEN_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOWN){
                    // Unlike the other shown branches, this call passes no param map, so the event
                    // is sent without parameters.
                    logEvent(ctx, AD_USER_OPEN_SUCCESS)
                }
            }
            // REWARD_CONNECT reports under the ad_select_servers_reward_* event names.
            AdPlacement.REWARD_CONNECT -> {
                if (state == AnalysisAdState.AD_LOAD_FAILED){
                    logEvent(ctx, AD_SELECT_SERVERS_REWARD_LOAD_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOW_FAILED){
                    logEvent(ctx, AD_SELECT_SERVERS_REWARD_FAIL, param)
                } else if (state == AnalysisAdState.AD_SHOWN){
                    logEvent(ctx, AD_SELECT_SERVERS_REWARD_SUCCESS, param)
                }
            }
        }
    }




}
