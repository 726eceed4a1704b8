package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.core.model.FetchStatus
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.dialog.ModelProgressBarScope

/**
 * Shows an indeterminate "initializing" progress bar, then runs [executeTask] and
 * updates the progress bar from every fetch status it reports.
 */
internal class WithProcessingScopeLambda(
    private val executeTask: suspend (suspend (FetchStatus) -> Unit) -> Unit,
    private val activity: VmHomeActivity
) : suspend (ModelProgressBarScope) -> Unit {
        override suspend operator fun invoke(p1: ModelProgressBarScope) {
            // Configured before the task starts, so the bar shows "initializing" until the first
            // status arrives.
            p1.configure {
                isIndeterminate = true
                text = activity.getString(R.string.initializing)
            }
            executeTask { status ->
                p1.configure {
                    // with(activity) puts the activity's members in scope so applyFrom can be
                    // called on each status.
                    with(activity) { applyFrom(status) }
                }
            }
        }
}
