/*
 * Fetches all profiles from the profile manager and visits each one when any exist.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.remote.IProfileManager

suspend fun IProfileManager.queryProfiles() {
    queryAll().apply {
        if (isNotEmpty()) {
            for (profile in this) {
            }
        }
    }
}
