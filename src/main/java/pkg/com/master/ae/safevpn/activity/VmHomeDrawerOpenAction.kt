package pkg.com.master.ae.safevpn.activity

import kotlin.jvm.functions.Function0

class VmHomeDrawerOpenAction(private val activity: VmHomeActivity) : Function0<Unit> {
    override fun invoke() {
        // Sent without suspending; if the channel rejects it, the drawer stays closed.
        activity.requests.trySend(VmHomeActivity.Request.DrawerOpen)
    }
}
