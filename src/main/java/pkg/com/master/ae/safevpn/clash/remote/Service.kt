/*
 * Binds the remote clash service and publishes its binder through remote. onServiceConnected sets
 * the binder and onServiceDisconnected resets the held value.
 */
package pkg.com.master.ae.safevpn.clash.remote

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.remote.IRemoteService

class Service {
    /**
     * Holds the bound service; callers of get() wait until it is connected.
     */
    val remote = Resource<IRemoteService>()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // as? gives null when the binder is not an IRemoteService.
            remote.set(binder as? IRemoteService)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            remote.value?.let { remote.reset(it) }
        }
    }

    fun bind(context: Context) {
        // BIND_AUTO_CREATE starts the service if needed and keeps it alive while bound; nothing in
        // this class unbinds it.
        context.bindService(RemoteService::class.intent, connection, Context.BIND_AUTO_CREATE)
    }
}
