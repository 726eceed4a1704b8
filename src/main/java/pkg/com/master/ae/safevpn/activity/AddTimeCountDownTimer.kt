/*
 * Counts down in one-second ticks, writing the remaining seconds with an "s" suffix into the
 * countdown text view, then calls back into the activity to update the add-time button when time
 * runs out.
 */
package pkg.com.master.ae.safevpn.activity

import android.widget.TextView

import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.getMillisToSeconds
import pkg.com.master.ae.safevpn.utils.MyCountDownTimer

class AddTimeCountDownTimer(
    private val activity: VmHomeActivity,
    millisInFuture: Long
) : MyCountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        val seconds = getMillisToSeconds(millisUntilFinished)
        // The view is looked up on every tick, so the timer keeps only the activity reference.
        activity.findViewById<TextView>(R.id.hour_2_countdown_tv).text = "${seconds}s"
    }

    override fun onFinish() {
        activity.updateAddTimeBtnState(true)
    }
}
