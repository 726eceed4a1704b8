/*
 * Full-screen dialog sized to the display in pixels; taps on the got-it button call gotItButton,
 * which the caller's init block, run last, can set.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class RewardAdSuccessfulDialog(context: Context, init: (RewardAdSuccessfulDialog.() -> Unit)): BaseTipDialog(context) {

    var gotItButton:(()->Unit)?=null
    init {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_reward_ad_successful, null)
        setContentView(rootView)
        rootView.layoutParams = rootView.layoutParams.apply {
            width = context.resources.displayMetrics.widthPixels
            height = context.resources.displayMetrics.heightPixels
        }

        // Safe call: if the layout has no bt_got_it view, no click handler is attached and
        // construction still succeeds.
        findViewById<TextView>(R.id.bt_got_it)?.throttleClicks(block = {
            gotItButton?.invoke()
        })
        init()
    }
}
