/*
 * Drives the home screen's countdown display with one-second ticks and shuts the connection down
 * when time runs out. Each tick saves the remaining milliseconds on the activity and writes the
 * hour, minute and second parts into three text views. onFinish stops the service and then resets
 * the connection UI through the activity.
 */
package pkg.com.master.ae.safevpn.activity

import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.clash.util.stopClashService
import pkg.com.master.ae.safevpn.utils.MyCountDownTimer
import pkg.com.master.ae.safevpn.utils.getMillisToHours
import pkg.com.master.ae.safevpn.utils.getMillisToMinutes
import pkg.com.master.ae.safevpn.utils.getMillisToSeconds

class VmHomeCountDownTimer(private val activity: VmHomeActivity, millisInFuture: Long) :
    MyCountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.currentTime = millisUntilFinished
        val hour = getMillisToHours(millisUntilFinished)
        val minute = getMillisToMinutes(millisUntilFinished)
        val second = getMillisToSeconds(millisUntilFinished)
        activity.findViewById<TextView>(R.id.hourTv).text = hour
        activity.findViewById<TextView>(R.id.minuteTv).text = minute
        activity.findViewById<TextView>(R.id.secondTv).text = second
    }

    override fun onFinish() {
        // The service is stopped before the activity's disconnect flag and views are updated.
        stopClashService(activity)
        activity.uiStore.isClickDisconnect = true
        activity.disconnectionRotate()
        activity.showOrHideCountDownTimer(false)
        activity.connectionTime(false)
    }
}
