/*
 * Shows a non-cancelable AlertDialog whose two buttons each dismiss it and then call their
 * listener, if one was set.
 */
package pkg.com.master.ae.safevpn.dialog

import android.app.AlertDialog
import android.content.Context
import pkg.com.master.ae.safevpn.R

/**
 * 连接失败弹窗: details 为标题 (为空时显示 connection_failed), message 为内容; "Try again" 回调 OnButtonClickListener, 取消回调 cancel 监听。
 */
class ConnectionFailedDialog(
    private val context: Context,
    private val message: String,
    private val details: String
) {
    interface OnButtonClickListener {
        fun onClick()
    }

    /**
     * Listeners are read when a button is clicked, so they may be set after show(); while a
     * listener is unset, its button only closes the dialog.
     */
    private var buttonClickListener: OnButtonClickListener? = null
    private var cancelButtonClickListener: (() -> Unit)? = null

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        buttonClickListener = listener
    }

    fun setCancelButtonClickListener(listener: () -> Unit) {
        cancelButtonClickListener = listener
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(details.ifEmpty { context.getString(R.string.connection_failed) })
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.try_again) { dialog, _ ->
                dialog.dismiss()
                // Dismissal comes first, so a listener that opens another dialog does not find
                // this one still on screen.
                buttonClickListener?.onClick()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                cancelButtonClickListener?.invoke()
            }
            .show()
    }
}
