/*
 * Click handler for sharing. It records a share_click analytics event and then calls the home
 * activity's share.
 */
package pkg.com.master.ae.safevpn.activity

import pkg.com.master.ae.safevpn.utils.VmAnalysisUtil

class VmHomeShareAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // Logged before share runs, so every click counts even if sharing fails.
        VmAnalysisUtil.logEvent(activity, "share_click")
        activity.share()
    }
}
