/*
 * A suspend callback, run with a coroutine scope, clears the subscribe-URL update flag, stores the
 * given version in AppStore, then refreshes the activity's local Clash state.
 */
package pkg.com.master.ae.safevpn.activity

import kotlinx.coroutines.CoroutineScope
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.store.AppStore

internal class CommitClashLocal(
    private val activity: VmHomeActivity,
    private val version: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.appStore.subscribeUrlUpdate = false
        AppStore(VmApplication.app).currentVersion = version
        activity.updateCommitLocalClash()
    }
}
