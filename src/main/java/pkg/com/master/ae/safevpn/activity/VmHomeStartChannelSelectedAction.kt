/*
 * Click handler that queues a StartChannelSelected request on the home activity's request channel.
 */
package pkg.com.master.ae.safevpn.activity

class VmHomeStartChannelSelectedAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // Sent without suspending; if the channel rejects it, the selection request is lost.
        activity.requests.trySend(VmHomeActivity.Request.StartChannelSelected)
    }
}
