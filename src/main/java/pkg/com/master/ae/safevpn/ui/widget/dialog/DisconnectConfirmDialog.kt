/*
 * A full-screen confirmation dialog with disconnect and later buttons, each calling the callback
 * the caller assigns in the init lambda. Neither button closes the dialog, so dismissal is left to
 * those callbacks.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class DisconnectConfirmDialog(context: Context, init: DisconnectConfirmDialog.() -> Unit) :
    BaseTipDialog(context) {

    var disconnectButton: (() -> Unit)? = null
    var laterButton: (() -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_disconnect_confirm, null)
        setContentView(view)
        val layoutParams = view.layoutParams
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = layoutParams

        findViewById<TextView>(R.id.bt_disconnect)?.throttleClicks {
            disconnectButton?.invoke()
        }
        findViewById<TextView>(R.id.bt_later).throttleClicks {
            laterButton?.invoke()
        }
        // The handlers read the properties at click time, so assigning them here, after the
        // handlers are attached, still takes effect.
        init.invoke(this)
    }

}
