/*
 * Starts or stops the clash service. Which of the two services starts depends on the VPN setting
 * in UiStore.
 */
package pkg.com.master.ae.safevpn.clash.util

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.util.sendBroadcastSelf
import pkg.com.master.ae.safevpn.clash.store.UiStore

/**
 * Returns the VPN permission request when the VPN mode still needs it (the caller launches it
 * and calls again on RESULT_OK); otherwise starts the service and returns null.
 */
fun startClashService(context: Context): Intent? {
    if (UiStore(context).enableVpn) {
        // prepare returns null once the user has granted VPN permission, so the tun service starts
        // only then.
        VpnService.prepare(context)?.let { return it }
        context.startService(TunService::class.intent)
    } else {
        // With the VPN off no permission is needed, and the plain service starts at once.
        context.startService(ClashService::class.intent)
    }
    return null
}

fun stopClashService(context: Context) {
    // Stopping is a broadcast request, the same whether the tun service or the plain service was
    // started.
    context.sendBroadcastSelf(Intent(Intents.ACTION_CLASH_REQUEST_STOP))
}
