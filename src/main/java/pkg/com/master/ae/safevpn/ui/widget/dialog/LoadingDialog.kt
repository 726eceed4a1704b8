/*
 * Blocks the screen with a centered loading dialog that the user cannot close by back press or
 * outside touch, and offers a cancel button only after ten seconds. Each show() hides the button,
 * stops any earlier timer coroutine and starts a new one on the main thread, while dismiss() and
 * cancel() stop it. The revealed button dismisses the dialog and finishes the owning activity
 * unless that activity is already destroyed.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.utils.throttleClicks

class LoadingDialog(val act: Activity) :
    Dialog(act, R.style.Loading) {
    var ctx: Context = context
    var showCancelJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.apply {
            val attr = attributes
            attr.gravity = Gravity.CENTER
            attributes = attr
        }
        setContentView(R.layout.master_dialog_loading)

        findViewById<AppCompatButton>(R.id.btnCancel).throttleClicks {
            dismiss()
            if (null != act && !act.isDestroyed) {
                act.finish()
            }
        }

    }

    override fun show() {
        // Called first because the first show() runs onCreate, which sets the content view that
        // the button lookup below depends on.
        super.show()
        showCancelJob?.apply {
            if (isActive) {
                cancel()
            }
        }
        findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.GONE
        /**  10S后显示Cancel按钮*/
        showCancelJob = CoroutineScope(Dispatchers.Main).launch {
            delay(10 * 1000)
            if (isShowing) {
                findViewById<AppCompatButton>(R.id.btnCancel).visibility = View.VISIBLE
            }
        }

    }

    override fun dismiss() {
        super.dismiss()
        showCancelJob?.apply {
            if (isActive) {
                cancel()
            }
        }
    }

    override fun cancel() {
        super.cancel()
        showCancelJob?.apply {
            if (isActive) {
                cancel()
            }
        }
    }

}
