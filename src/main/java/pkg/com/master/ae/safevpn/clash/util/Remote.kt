/*
 * Gives suspend access to the remote service's clash and profile managers, first awaiting the
 * bound service from Remote.
 */
package pkg.com.master.ae.safevpn.clash.util

import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import pkg.com.master.ae.safevpn.clash.remote.Remote

/**
 * The block runs in the caller's context (callers update views from it); the managers do their
 * own I/O off the main thread. Waits until the remote service is bound.
 */
suspend fun <T> withClash(block: suspend IClashManager.() -> T): T =
    Remote.service.remote.get().clash().block()

/**
 * Waits and runs in the caller's context the same way as withClash, but with the profile manager
 * as the receiver.
 */
suspend fun <T> withProfile(block: suspend IProfileManager.() -> T): T =
    Remote.service.remote.get().profile().block()
