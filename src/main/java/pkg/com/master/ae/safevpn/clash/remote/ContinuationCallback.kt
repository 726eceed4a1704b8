/*
 * Adapts a suspended coroutine to a Resource callback, resuming it with the delivered value.
 */
package pkg.com.master.ae.safevpn.clash.remote

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ContinuationCallback<T>(private val continuation: CancellableContinuation<T>) : Resource.Callback<T> {
    override fun accept(value: T) {
        continuation.resume(value)
    }
}
