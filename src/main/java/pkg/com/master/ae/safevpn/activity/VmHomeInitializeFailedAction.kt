/*
 * Always queues the connection-failed dialog request on the activity's channel.
 */
package pkg.com.master.ae.safevpn.activity

class VmHomeInitializeFailedAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.requests.trySend(VmHomeActivity.Request.DialogConnectionFailedBtn)
    }
}
