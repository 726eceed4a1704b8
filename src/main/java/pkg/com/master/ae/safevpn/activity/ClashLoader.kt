/*
 * Creates a URL-type profile named from the version and points it at the url. It then commits the
 * profile while relaying fetch progress, and refreshes the home screen from the main thread
 * afterwards.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IFetchObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pkg.com.master.ae.safevpn.clash.util.withProfile

internal class ClashLoader(
    private val version: Int,
    private val url: String,
    private val activity: VmHomeActivity
) {
    // Creates a URL profile, points it at the given url and commits it,
    // reporting fetch progress through updateStatus.
    suspend operator fun invoke(updateStatus: suspend (FetchStatus) -> Unit) {
        withProfile {
            // create returns the uuid that patch and commit then address.
            val uuid = create(Profile.Type.Url, "VpnMaster$version")
            patch(uuid, "VpnMaster$version", url, 0)
            // Observer callbacks launch children of this scope, so invoke returns only after every
            // relayed status update finishes.
            coroutineScope {
                commit(uuid, IFetchObserver { status ->
                    launch { updateStatus(status) }
                })
                withContext(Dispatchers.Main) {
                    updateProfileUi(this@withProfile, activity, "VpnMaster$version")
                }
            }
        }
    }
}
