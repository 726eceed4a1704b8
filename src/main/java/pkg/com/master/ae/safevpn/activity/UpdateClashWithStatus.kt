/*
 * Updates a Clash profile in place from a subscription URL and then picks a node. Inside one
 * profile-manager session it patches the profile's source and commits it, passing each fetch
 * status to updateStatus. It then applies version on the main thread and refreshes the activity's
 * active profile. Last, when Clash is running and node is not empty, it points the first proxy
 * group's selector at node.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.service.model.Profile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.clash.util.withProfile

/**
 * Exceptions from the profile or Clash calls are not caught here, so they reach the caller.
 */
internal suspend fun VmHomeActivity.updateClashWithStatus(
    profile: Profile,
    subscribeUrl: String,
    node: String,
    version: Int,
    updateStatus: suspend (FetchStatus) -> Unit
) {
        withProfile {
            // Keeps uuid, name and interval and changes only the URL, so the commit below fetches
            // from subscribeUrl.
            this.patch(
                profile.uuid,
                profile.name,
                subscribeUrl,
                profile.interval
            )
            // coroutineScope returns only after every launched status update has finished, so
            // later steps run after the last progress report.
            coroutineScope {
                // Fetch progress is forwarded to updateStatus from this scope
                this@withProfile.commit(profile.uuid) { status ->
                    launch {
                        // Each status gets its own coroutine, so commit's callback returns without
                        // waiting for the UI update.
                        updateStatus(status)
                    }
                }

                // Runs only once commit has returned, and on the main thread.
                withContext(Dispatchers.Main) {
                    applyVersion(version)
                }
            }

            val all = queryAll()
            if (all.isNotEmpty()){
                for (profile in all){
                }
            }
            // A nested withProfile call. active holds the profile reported as active after the
            // commit.
            active = withProfile { queryActive() }

            // An empty node leaves the current selection unchanged, and the selector is patched
            // only while Clash is running.
            if (node.isNotEmpty() && clashRunning) {
                val groupNames = withClash {
                    queryProxyGroupNames(false)
                }
                // Fall back to the default group when no proxy group is reported
                val groupName = if (groupNames.isNotEmpty()) {
                    // Only the first reported group is changed. With groups A and B, the node is
                    // selected in A.
                    groupNames[0]
                } else {
                    "LuxV"
                }
                val ok = withClash { patchSelector(groupName, node) }
                // The UI shows the new node only when the selector patch succeeds.
                if (ok) {
                    uiStore.resultNodeName = node

                }
            }
        }

}
