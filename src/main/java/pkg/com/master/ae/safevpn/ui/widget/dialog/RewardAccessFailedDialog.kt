/*
 * Tip dialog that applies its layout and initDialog(), sends OK taps to confirmCb, and runs the
 * caller's init block last so that block can set the callback.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class RewardAccessFailedDialog(context: Context, init: (RewardAccessFailedDialog.() -> Unit)): BaseTipDialog(context) {
    var confirmCb: (()->Unit)? = null
    init {
        setContentView(R.layout.dialog_reward_access_failed)
        initDialog()
        findViewById<TextView>(R.id.bt_ok).throttleClicks(block = {
            confirmCb?.invoke()
        })
        init()
    }
}
