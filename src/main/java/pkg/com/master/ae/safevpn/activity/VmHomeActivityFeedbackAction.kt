/*
 * Wraps the activity as a no-argument function that, when invoked, opens VmFeedbackActivity with
 * no extras through Anko's activity launcher.
 */
package pkg.com.master.ae.safevpn.activity

import org.jetbrains.anko.internals.AnkoInternals

internal class VmHomeActivityFeedbackAction(
    private val activity: VmHomeActivity
) : () -> Unit {
    override fun invoke() {
        startFeedback()
    }

    private fun startFeedback() {
        AnkoInternals.internalStartActivity(activity, VmFeedbackActivity::class.java, arrayOf())
    }
}
