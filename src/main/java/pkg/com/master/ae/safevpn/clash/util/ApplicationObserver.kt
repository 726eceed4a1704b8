/*
 * Registers one set of activity lifecycle callbacks on the application and uses them to keep a
 * started-activity count and a set of live activities. Each start or stop passes the new count to
 * the callback given to onActivityAmountChanged. That same call is what begins the tracking, so
 * nothing is counted before it.
 */
package pkg.com.master.ae.safevpn.clash.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.github.kr328.clash.common.Global
import pkg.com.master.ae.safevpn.activity.VmSplashActivity

/**
 * Follows the app's activities: how many are started (0 = the app is in the background) and
 * which are alive.
 */
object ApplicationObserver {
    /**
     * Holds each activity until it is destroyed; isSplashRemains scans this set.
     */
    private val createdActivities = mutableSetOf<Activity>()
    private var startedActivities = 0
    private var amountChanged: (Int) -> Unit = {}

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdActivities.add(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            // Pre-increment passes the new count: the first activity started gives 1, and stopping
            // the last one gives 0.
            amountChanged(++startedActivities)
        }

        override fun onActivityStopped(activity: Activity) {
            amountChanged(--startedActivities)
        }

        override fun onActivityDestroyed(activity: Activity) {
            createdActivities.remove(activity)
        }

        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Starts following the application's activities; callback gets the started count on each change.
     */
    fun onActivityAmountChanged(callback: (Int) -> Unit) {
        amountChanged = callback
        // A second call registers the same callbacks again, after which each start and stop is
        // counted twice.
        Global.application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun isSplashRemains(): Boolean = createdActivities.any { it is VmSplashActivity }
}
