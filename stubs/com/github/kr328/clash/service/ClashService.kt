// Part of the Clash for Android stand-in: the Clash and VPN (tun) services. The tunnel is a
// device, so starting one only marks it running with the active profile and sends the started
// broadcast; a stop request (or the service's end) sends the stopped broadcast.
package com.github.kr328.clash.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.IBinder
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.service.util.sendBroadcastSelf

internal class ServiceRuntime(private val service: Service) {
    private val stopRequest = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stop(null)
        }
    }

    fun start() {
        service.registerReceiverCompat(stopRequest, IntentFilter(Intents.ACTION_CLASH_REQUEST_STOP))
        currentProfile = ProfileManager(service).active()?.name ?: ""
        service.sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STARTED))
    }

    fun stop(cause: String?) {
        if (currentProfile == null) return
        currentProfile = null
        service.unregisterReceiver(stopRequest)
        service.sendBroadcastSelf(Intent(Intents.ACTION_CLASH_STOPPED).putExtra(Intents.EXTRA_STOP_REASON, cause))
        service.stopSelf()
    }

    companion object {
        /** The running service's profile name; null while stopped. */
        @Volatile
        var currentProfile: String? = null
    }
}

class ClashService : Service() {
    private val runtime = ServiceRuntime(this)

    override fun onCreate() {
        super.onCreate()
        runtime.start()
    }

    override fun onDestroy() {
        runtime.stop(null)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

class TunService : VpnService() {
    private val runtime = ServiceRuntime(this)

    override fun onCreate() {
        super.onCreate()
        runtime.start()
    }

    override fun onDestroy() {
        runtime.stop(null)
        super.onDestroy()
    }
}
