/*
 * Listens for the clash service's broadcasts and forwards each one to every registered Observer.
 * It also keeps clashRunning in step with the start and stop broadcasts. Nothing is heard until
 * register is called, which sets up the receiver and takes the initial running state from
 * StatusClient. Observers are kept in a plain list and told in the order they were added.
 */
package pkg.com.master.ae.safevpn.clash.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents

class Broadcasts {
    interface Observer {
        fun onServiceRecreated()
        fun onStarted()
        fun onStopped(cause: String?)
        fun onProfileChanged()
        fun onProfileLoaded()
    }

    /**
     * True after a started broadcast until a stopped one, or from the start when register found a
     * current profile.
     */
    var clashRunning: Boolean = false

    private val observers = mutableListOf<Observer>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // The flag changes before any observer is called, so an observer that reads
                // clashRunning in onStarted or onStopped already sees the new value.
                Intents.ACTION_CLASH_STARTED -> clashRunning = true
                Intents.ACTION_CLASH_STOPPED -> clashRunning = false
            }
            // A copy, so an observer may remove itself while being told.
            for (observer in observers.toList()) {
                when (intent.action) {
                    Intents.ACTION_SERVICE_RECREATED -> observer.onServiceRecreated()
                    Intents.ACTION_CLASH_STARTED -> observer.onStarted()
                    // cause is null when the stop broadcast carries no reason extra.
                    Intents.ACTION_CLASH_STOPPED ->
                        observer.onStopped(intent.getStringExtra(Intents.EXTRA_STOP_REASON))
                    Intents.ACTION_PROFILE_CHANGED -> observer.onProfileChanged()
                    Intents.ACTION_PROFILE_LOADED -> observer.onProfileLoaded()
                }
            }
        }
    }

    fun addObserver(observer: Observer) {
        // The list allows duplicates: an observer added twice is called twice per broadcast until
        // it is removed twice.
        observers.add(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    /**
     * The service may already run (e.g. after the app's process was restarted), so its state
     * is read once here and then followed through the broadcasts.
     */
    fun register(context: Context) {
        val filter = IntentFilter().apply {
            addAction(Intents.ACTION_SERVICE_RECREATED)
            addAction(Intents.ACTION_CLASH_STARTED)
            addAction(Intents.ACTION_CLASH_STOPPED)
            addAction(Intents.ACTION_PROFILE_CHANGED)
            addAction(Intents.ACTION_PROFILE_LOADED)
        }
        context.registerReceiverCompat(receiver, filter)
        // Read after the receiver is registered; a non-null current profile counts as running.
        clashRunning = StatusClient(context).currentProfile() != null
    }
}
