/*
 * A base dialog in the app dialog style. initDialog removes decor padding, dims the screen behind
 * it to half strength, and blocks dismissal by back press or outside touch.
 */
package pkg.com.master.ae.safevpn.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import pkg.com.master.ae.safevpn.R

open class BaseTipDialog(context: Context) : Dialog(context, R.style.AppDialog) {

    open fun initDialog() {
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setDimAmount(0.5F)
        // Passing the same value as flag and mask changes only this flag and leaves the others as
        // they are.
        window!!.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
