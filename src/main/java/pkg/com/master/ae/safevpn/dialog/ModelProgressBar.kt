/*
 * Shows a progress dialog for as long as a suspend block runs and lets the block change it through
 * ModelProgressBarScope. withModelProgressBar builds the dialog on the main thread, runs the block
 * in the caller's context and then dismisses the dialog on the main thread. configure and update
 * apply the settings object to the views, also on the main thread.
 */
package pkg.com.master.ae.safevpn.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * 进度弹窗的可配置项, 由 configure/update 修改后刷新到弹窗上。
 */
class ModelProgressBarConfigure {
    var text: String? = null
    /**
     * While true, max and progress are kept but not applied to the bar.
     */
    var isIndeterminate: Boolean = true
    var max: Int = 100
    var progress: Int = 0
    var isCancelable: Boolean = true
}

class ModelProgressBarScope internal constructor(
    private val dialog: AlertDialog,
    private val bar: ProgressBar,
    private val label: TextView
) {
    /**
     * One settings object lives for the whole block, so each update changes only the fields its
     * block sets and keeps the rest.
     */
    private val config = ModelProgressBarConfigure()

    suspend fun configure(block: suspend ModelProgressBarConfigure.() -> Unit) {
        withContext(Dispatchers.Main) {
            config.block()
            dialog.setCancelable(config.isCancelable)
            label.text = config.text
            bar.isIndeterminate = config.isIndeterminate
            // e.g. isIndeterminate = false, max = 200 and progress = 50 show a bar filled to a
            // quarter.
            if (!config.isIndeterminate) {
                bar.max = config.max
                bar.progress = config.progress
            }
        }
    }

    suspend fun update(block: suspend ModelProgressBarConfigure.() -> Unit) = configure(block)

    fun setTitle(title: String) {
        dialog.setTitle(title)
    }

    internal fun dismiss() {
        dialog.dismiss()
    }
}

/**
 * 显示进度弹窗并执行 block, block 结束 (或异常) 后关闭弹窗。
 */
suspend fun Context.withModelProgressBar(block: suspend ModelProgressBarScope.() -> Unit) {
    val context = this
    val scope = withContext(Dispatchers.Main) {
        val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        val label = TextView(context)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is given in raw pixels, not dp.
            setPadding(48, 24, 48, 24)
            addView(label)
            addView(bar)
        }
        val dialog = AlertDialog.Builder(context).setView(content).create()
        dialog.show()
        ModelProgressBarScope(dialog, bar, label)
    }
    try {
        scope.block()
    } finally {
        // NonCancellable lets the switch to the main thread run even when the block ended by
        // cancellation, so the dialog is dismissed in every case.
        withContext(NonCancellable + Dispatchers.Main) {
            scope.dismiss()
        }
    }
}
