/*
 * Adapts a fetch task to the progress-bar block signature. The block is invoked with a
 * ModelProgressBarScope, and every status the task reports is applied to that bar through the
 * activity's applyFrom.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.core.model.FetchStatus
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.dialog.ModelProgressBarScope

/**
 * Shows an indeterminate "initializing" progress bar, then runs [executeTask] and
 * updates the progress bar from every fetch status it reports.
 */
internal class FetchProgressBlock(
    private val executeTask: suspend (suspend (FetchStatus) -> Unit) -> Unit,
    private val activity: VmHomeActivity
) : suspend (ModelProgressBarScope) -> Unit {
        /**
         * Returns only after executeTask returns, so whoever runs the progress bar waits for the
         * whole fetch.
         */
        override suspend operator fun invoke(progressBar: ModelProgressBarScope) {
            // Configured before the task starts, so the bar shows "initializing" until the first
            // status arrives.
            progressBar.configure {
                isIndeterminate = true
                text = activity.getString(R.string.initializing)
            }
            // The task calls this lambda once for each FetchStatus. If it never calls it, the bar
            // keeps showing initializing.
            executeTask { status ->
                progressBar.configure {
                    // with(activity) puts the activity's members in scope so applyFrom can be
                    // called on each status.
                    with(activity) { applyFrom(status) }
                }
            }
        }
}
