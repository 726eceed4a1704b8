/*
 * A full-screen dialog with an OK button that calls okButton. It counts down once per second,
 * updates the label, and dismisses itself at zero if it is still showing.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class ChannelWatchAdDialog(context: Context, init: ChannelWatchAdDialog.() -> Unit) :
    BaseTipDialog(context) {

    var okButton: (() -> Unit)? = null
    var time = 3

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_channel_watch_ad, null)
        setContentView(view)
        val layoutParams = view.layoutParams
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.height = context.resources.displayMetrics.heightPixels
        view.layoutParams = layoutParams

        findViewById<TextView>(R.id.bt_channel_ok)?.throttleClicks {
            okButton?.invoke()
        }
        // Countdown before automatic dismissal
        MainScope().launch {
            // Starting from time = 3, the loop runs three times, about three seconds, before the
            // dismiss check.
            while (time > 0) {
                // MainScope is not tied to the dialog, so the loop keeps ticking after the dialog
                // closes. A time value set in the init block changes the countdown length, so 5
                // gives about five seconds.
                delay(1000L)
                // The count is decremented before the text is set, so the label reads 2s, 1s, 0s.
                time--
                findViewById<TextView>(R.id.tv_count_down_3s).text = "Auto-off after ${time}s…"
            }
            // This check skips dismissing a dialog that was already closed.
            if (isShowing) {
                dismiss()
            }
        }
        init.invoke(this)
    }
}
