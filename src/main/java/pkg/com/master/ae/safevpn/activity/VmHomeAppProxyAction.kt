/*
 * Click handler for the app proxy entry. It opens VmAppProxyActivity only while Clash is stopped;
 * otherwise it shows a toast.
 */
package pkg.com.master.ae.safevpn.activity

import android.widget.Toast

import org.jetbrains.anko.startActivity

import pkg.com.master.ae.safevpn.R

class VmHomeAppProxyAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // While Clash is running, the app proxy screen is never opened; only a short toast prompt
        // appears.
        if (activity.clashRunning) {
            Toast.makeText(
                activity, activity.getString(R.string.app_proxy_prompt), Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Opened without extras.
        activity.startActivity<VmAppProxyActivity>()
    }
}
