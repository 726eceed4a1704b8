/*
 * Click handler for the home screen's About entry. It logs an analytics event and opens
 * VmAboutActivity.
 */
package pkg.com.master.ae.safevpn.activity

import org.jetbrains.anko.startActivity

import pkg.com.master.ae.safevpn.utils.VmAnalysisUtil

class VmHomeAboutAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // Logged before navigating, so the event is recorded whether or not the screen opens.
        VmAnalysisUtil.logEvent(activity, "about_click")
        // Anko's startActivity opens the screen with no extras.
        activity.startActivity<VmAboutActivity>()
    }
}
