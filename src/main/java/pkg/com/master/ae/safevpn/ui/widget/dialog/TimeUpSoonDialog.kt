/*
 * Builds a full-screen dialog with two throttled buttons and a count-down view, sending each press
 * to the nullable callback set by the caller's init block. That block runs after the wiring, and
 * the caller can then fetch the count-down view through getCountDownTv to keep updating its text.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.ui.widget.GradientTextView
import pkg.com.master.ae.safevpn.utils.throttleClicks

class TimeUpSoonDialog(
    context: Context,
    init: TimeUpSoonDialog.() -> Unit
) : BaseTipDialog(context) {
    var getLaterButton: (() -> Unit)? = null
    var earnTwoHoursButton: (() -> Unit)? = null

    init {
        val view =  LayoutInflater.from(context).inflate(R.layout.dialog_time_up_soon, null)
        setContentView(view)
        // The params are sized after setContentView attaches the view, so the dialog matches the
        // screen's pixel dimensions.
        val params = view.layoutParams
        params.width = context.resources.displayMetrics.widthPixels
        params.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = params
        findViewById<TextView>(R.id.earn_two_hours)?.throttleClicks {
            earnTwoHoursButton?.invoke()
        }
        findViewById<TextView>(R.id.get_later).throttleClicks {
            getLaterButton?.invoke()
        }
        init()
    }

    /**
     * Looks the view up as a GradientTextView but returns it as a plain TextView, so callers need
     * only the TextView API to set the remaining time.
     */
    fun getCountDownTv() : TextView {
        return findViewById<GradientTextView>(R.id.tv_count_down)
    }
}
