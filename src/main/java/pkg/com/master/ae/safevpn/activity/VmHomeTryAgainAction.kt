/*
 * Click handler that queues a TryAgain request on the home activity's request channel.
 */
package pkg.com.master.ae.safevpn.activity

class VmHomeTryAgainAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // Sent without suspending; if the channel rejects it, the retry request is lost.
        activity.requests.trySend(VmHomeActivity.Request.TryAgain)
    }
}
