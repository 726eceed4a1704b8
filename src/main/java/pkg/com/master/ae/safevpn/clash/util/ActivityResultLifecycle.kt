/*
 * Drives a LifecycleRegistry through CREATED, STARTED and DESTROYED around one suspend block, so
 * anything observing this owner is active only while that block runs.
 */
package pkg.com.master.ae.safevpn.clash.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A lifecycle for one activity result: created while the callback is registered, started by
 * start() so the result can be delivered, destroyed (which unregisters) when use() ends.
 * Used on the main thread.
 */
class ActivityResultLifecycle : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = registry

    suspend fun <T> use(block: suspend (lifecycle: ActivityResultLifecycle, start: () -> Unit) -> T): T {
        registry.currentState = Lifecycle.State.CREATED
        try {
            // STARTED is reached only if the block calls start; until then observers stay at
            // CREATED.
            return block(this) { registry.currentState = Lifecycle.State.STARTED }
        } finally {
            // finally ensures DESTROYED is reached even when the block throws or is cancelled.
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }
}
