/*
 * Full-screen dialog sized to the display in pixels; taps on the get-it-now text call
 * getItNowButton, which the caller's init block, run last, can set.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class RewardAdFailedDialog(context: Context, init: (RewardAdFailedDialog.() -> Unit)): BaseTipDialog(context) {
    var getItNowButton:(()->Unit)?=null
    init {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_reward_ad_failed, null)
        setContentView(rootView)
        rootView.layoutParams = rootView.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }
        // If the view is not found, no handler is attached and no error is raised.
        findViewById<TextView>(R.id.get_it_now)?.throttleClicks(block = {
            getItNowButton?.invoke()
        })
        init()
    }
}
