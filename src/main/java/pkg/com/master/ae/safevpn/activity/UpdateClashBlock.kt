/*
 * A suspend callback, run with a profile manager, writes the subscription URL into the profile,
 * commits it, then on the main thread clears the update flag, records the version, posts a
 * DataUpdateEvent and refreshes the activity. It then reads the active profile and, only when a
 * node is given and Clash is running, selects that node in the first proxy group.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.remote.IProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.clash.util.withProfile
import pkg.com.master.ae.safevpn.event.DataUpdateEvent

internal class UpdateClashBlock(
    private val profile: Profile,
    private val subscribeUrl: String,
    private val activity: VmHomeActivity,
    private val node: String,
    private val version: Int
) : suspend (IProfileManager) -> Unit {
    override suspend fun invoke(manager: IProfileManager) {
        manager.patch(
            profile.uuid,
            profile.name,
            subscribeUrl,
            profile.interval
        )
        coroutineScope {
            // The observer's launches are children of this coroutineScope, so the block waits for
            // them before continuing.
            manager.commit(profile.uuid, IFetchObserver { status -> launch { } })
            // The update flag, version and event change only on the main dispatcher, after commit
            // returns.
            withContext(Dispatchers.Main) {
                activity.appStore.subscribeUrlUpdate = false
                AppStore(VmApplication.app).currentVersion = version
                EventBus.getDefault().post(DataUpdateEvent())
                activity.updateCommitLocalClash()
            }
        }
        activity.active = withProfile { queryActive() }
        // An empty node or stopped Clash ends the method here, leaving updateClashGetNode
        // unchanged.
        if (node.isEmpty() || activity.clashRunning.not()) {
            return
        }
        val proxyGroupNames = withClash { queryProxyGroupNames(excludeNotSelectable = false) }
        // Fall back to the default group when the core reports no groups
        var selectorName = "LuxV"
        if (proxyGroupNames.isNotEmpty()) {
            selectorName = proxyGroupNames[0]
        }
        // resultNodeName is set only when patchSelector reports success.
        if (withClash {
                patchSelector(selectorName, node)
            }) {
            activity.uiStore.resultNodeName = node
        }
        AppStore(VmApplication.app).updateClashGetNode = ""
    }
}
