/*
 * Click handler that queues an AddHour2ConnectionTime request on the home activity's request
 * channel for the activity to process.
 */
package pkg.com.master.ae.safevpn.activity

class VmHomeAddHour2ConnectionTimeAction(private val activity: VmHomeActivity) : () -> Unit {
    override fun invoke() {
        // trySend never suspends; when the channel cannot accept it, this request is dropped.
        activity.requests.trySend(VmHomeActivity.Request.AddHour2ConnectionTime)
    }
}
