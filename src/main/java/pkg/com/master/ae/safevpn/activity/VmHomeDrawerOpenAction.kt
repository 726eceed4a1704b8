/*
 * Click handler that asks the home activity to open its drawer by queuing a DrawerOpen request.
 */
package pkg.com.master.ae.safevpn.activity

class VmHomeDrawerOpenAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // Sent without suspending; if the channel rejects it, the drawer stays closed.
        activity.requests.trySend(VmHomeActivity.Request.DrawerOpen)
    }
}
