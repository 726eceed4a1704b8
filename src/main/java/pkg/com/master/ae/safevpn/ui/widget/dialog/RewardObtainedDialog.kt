/*
 * Shows a single-button notice whose OK button, guarded by throttleClicks, calls whatever
 * confirmCb holds at the moment of the click.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class RewardObtainedDialog(context: Context, init: RewardObtainedDialog.() -> Unit) : BaseTipDialog(context) {
    var confirmCb: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_reward_obtained)
        initDialog()
        findViewById<TextView>(R.id.bt_ok).throttleClicks {
            confirmCb?.invoke()
        }
        // The caller's setup runs last, so a confirmCb it assigns here is the one the button later
        // reads.
        init()
    }
}
