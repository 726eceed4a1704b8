/*
 * Shows a non-cancelable AlertDialog with a fixed title and text, so the user can leave it only
 * through the retry button.
 */
package pkg.com.master.ae.safevpn.dialog

import android.app.AlertDialog
import android.content.Context
import pkg.com.master.ae.safevpn.R

/**
 * 初始化失败弹窗: 只有一个 "Try again" 按钮, 点击回调 OnButtonClickListener。
 */
class InitializeFailedDialog(private val context: Context) {

    interface OnButtonClickListener {
        fun onClick()
    }

    private var buttonClickListener: OnButtonClickListener? = null

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        buttonClickListener = listener
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.initialization_failed)
            .setMessage(R.string.initialization_failed_content)
            .setCancelable(false)
            .setPositiveButton(R.string.try_again) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed before the listener runs; with no listener set, the
                // button only closes it.
                buttonClickListener?.onClick()
            }
            .show()
    }
}
