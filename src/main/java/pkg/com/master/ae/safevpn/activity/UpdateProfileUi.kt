/*
 * Activates every profile whose name equals name and switches the stores to server-config mode
 * with automatic node choice. It then refreshes activity.active and calls startJob and then
 * updateCommitLocalClash.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.remote.IProfileManager

import kotlinx.coroutines.CoroutineScope

import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.util.withProfile

/**
 * 按名称激活配置并刷新首页状态。
 */
internal suspend fun CoroutineScope.updateProfileUi(
    manager: IProfileManager, activity: VmHomeActivity, name: String
) {
    manager.queryAll().apply {
        // With no profiles, none of the store flags below are changed.
        if (isNotEmpty()) {
            // Every name match is activated in turn, so with duplicates the last stays active.
            forEach { pro ->
                if (pro.name == name) {
                    // The uuid is stored as text. VmChannelSelectedActivity uses it as the
                    // directory name under importedDir.
                    AppStore(activity).currentServerYamlUrl = pro.uuid.toString()
                    activity.appStore.isUseLocal = false
                    manager.setActive(pro)
                }
            }
            // These resets happen whenever any profile exists, even if none matched name.
            activity.appStore.subscribeUrlUpdate = false
            activity.uiStore.isAutoOptimal = true
            activity.uiStore.currentlyNodeName = ""
        }
    }

    // Queried after any setActive call, so it sees the latest selection.
    activity.active = withProfile { queryActive() }

    // Runs even when no profile matched or none exist.
    activity.startJob()
    // Runs after startJob, in that fixed order.
    activity.updateCommitLocalClash()
}
