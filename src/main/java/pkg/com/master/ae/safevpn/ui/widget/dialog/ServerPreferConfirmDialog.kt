/*
 * Builds a full-screen two-button dialog from an inflated layout and forwards each throttled
 * button press to its nullable callback. The caller's init block runs after the wiring and is
 * where notNowButton and okButton get set, because the click lambdas read them only when pressed.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class ServerPreferConfirmDialog(
    context: Context,
    init: ServerPreferConfirmDialog.() -> Unit
) : BaseTipDialog(context) {
    var notNowButton: (() -> Unit)? = null
    var okButton: (() -> Unit)? = null

    init {
         val view =  LayoutInflater.from(context).inflate(R.layout.dialog_cancel_server_prefer, null)
        setContentView(view)
        // The params are read after setContentView has attached the view, and are then stretched
        // to the display's full pixel width and height.
        val params = view.layoutParams
        params.width = context.resources.displayMetrics.widthPixels
        params.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = params
        // The safe call lets the layout omit the not-now button without throwing.
        findViewById<TextView>(R.id.bt_server_not_now)?.throttleClicks {
            notNowButton?.invoke()
        }
        findViewById<TextView>(R.id.bt_server_ok).throttleClicks {
            okButton?.invoke()
        }
        init()
    }
}
