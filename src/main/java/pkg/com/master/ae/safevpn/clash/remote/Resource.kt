/*
 * Holds one nullable value that callers can await: a read while it is null queues its callback in
 * pending, and setting a non-null value delivers it to every queued callback, then empties the
 * queue. Each state change is synchronized on the instance.
 */
package pkg.com.master.ae.safevpn.clash.remote

import kotlinx.coroutines.suspendCancellableCoroutine

class Resource<T : Any> {
    @JvmField
    var value: T? = null
    @JvmField
    val pending = mutableSetOf<Callback<T>>()

    suspend fun get(): T = suspendCancellableCoroutine { cont ->
        val callback = ContinuationCallback(cont)

        // Drops a cancelled waiter from pending so it is not held until the next set.
        cont.invokeOnCancellation {
            cancel(callback)
        }

        get(callback)
    }

    fun set(v: T?) {
        setAndNotify(v)
    }

    fun reset(v: T) {
        resetIfMatched(v)
    }

    @Synchronized
    fun get(callback: Callback<T>) {
        if (value == null) {
            pending.add(callback)

            return
        }

        callback.accept(value!!)
    }

    @Synchronized
    fun setAndNotify(value: T?) {
        this.value = value
        if (this.value == null) return

        for (callback in pending) {
            callback.accept(this.value!!)
        }
        pending.clear()
    }

    @Synchronized
    fun resetIfMatched(value: T?) {
        // Clears only when the stored value equals the argument, so an outdated reset leaves a
        // newer value in place.
        if (this.value == value) {
            this.value = null
        }
    }

    @Synchronized
    fun cancel(callback: Callback<T>) {
        pending.remove(callback)
    }

    interface Callback<T> {
        fun accept(value: T)
    }
}
