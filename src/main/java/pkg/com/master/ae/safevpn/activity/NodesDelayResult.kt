/*
 * Starts Clash when the activity's optimalList has entries. Otherwise it logs an api-error event,
 * passes false to the countdown-timer and connection-time calls, calls disconnectionRotate, and
 * shows a connection-failed toast.
 */
package pkg.com.master.ae.safevpn.activity

import android.widget.Toast
import pkg.com.master.ae.safevpn.R

internal suspend fun VmHomeActivity.showNodesDelayResult() {
    if (optimalList.isNotEmpty()) {
        startClash()
    } else {
        initAppEventData("api-error", "optimal List size < 0")
        showOrHideCountDownTimer(false)
        connectionTime(false)
        disconnectionRotate()
        Toast.makeText(this, getString(R.string.connection_failed), Toast.LENGTH_SHORT).show()
    }
}
