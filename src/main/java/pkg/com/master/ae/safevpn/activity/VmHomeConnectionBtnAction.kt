/*
 * Click handler for the connect button. It queues a ConnectionBtn request on the home activity's
 * request channel.
 */
package pkg.com.master.ae.safevpn.activity

class VmHomeConnectionBtnAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // Sent without suspending; if the channel rejects it, the button press is lost.
        activity.requests.trySend(VmHomeActivity.Request.ConnectionBtn)
    }
}
