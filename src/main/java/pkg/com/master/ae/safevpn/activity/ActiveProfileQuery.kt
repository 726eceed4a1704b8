/*
 * Exposes the profile manager's active-profile lookup as a callable object returning a nullable
 * Profile.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal class ActiveProfileQuery {
    suspend operator fun invoke(manager: IProfileManager): Profile? {
        return manager.queryActive()
    }
}
