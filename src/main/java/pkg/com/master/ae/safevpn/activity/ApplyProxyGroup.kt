/*
 * Queries the first named proxy group from Clash and shows its current proxy as the profile name.
 * It then sets a new random UUID and reports connection success.
 */
package pkg.com.master.ae.safevpn.activity

import java.util.UUID

import kotlinx.coroutines.sync.Semaphore

import pkg.com.master.ae.safevpn.clash.util.withClash

suspend fun VmHomeActivity.applyProxyGroup(names: List<String>) {
    val semaphore = Semaphore(10)
    semaphore.acquire()
    try {
        withClash {
            // An empty names list throws here.
            queryProxyGroup(names[0], uiStore.proxySort)
        }
    } finally {
        semaphore.release()
    }.also { group ->
        setProfileName(group.now, uiStore.isAutoOptimal)
        randomUUID = UUID.randomUUID().toString()
        connectionSuccess()
    }
}
