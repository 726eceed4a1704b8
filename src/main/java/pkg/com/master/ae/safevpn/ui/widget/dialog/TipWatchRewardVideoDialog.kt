/*
 * Shows a two-button prompt whose OK and cancel buttons, each guarded by throttleClicks, call
 * confirmCb and cancelCb. The caller's init block runs after the wiring and sets these callbacks.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class TipWatchRewardVideoDialog(context: Context, init: TipWatchRewardVideoDialog.() -> Unit) :
    BaseTipDialog(context) {

    var cancelCb: (() -> Unit)? = null
    var confirmCb: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_tip_watch_reward_video)
        initDialog()
        findViewById<TextView>(R.id.bt_ok).throttleClicks {
            confirmCb?.invoke()
        }
        findViewById<TextView>(R.id.bt_cancel).throttleClicks {
            cancelCb?.invoke()
        }
        init()
    }

}
