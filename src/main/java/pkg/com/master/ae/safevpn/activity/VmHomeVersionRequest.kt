/*
 * Suspends until the current-version request, sent with the package name and the shared sub value,
 * completes, then returns the response body or throws the callback's exception.
 */
package pkg.com.master.ae.safevpn.activity

import kotlin.coroutines.suspendCoroutine

import pkg.com.master.ae.safevpn.api.LuxCommonVpnUtil
import pkg.com.master.ae.safevpn.api.VmHttpUtil

suspend fun requestCurrentVersion(activity: VmHomeActivity): String =
    suspendCoroutine { cont ->
        VmHttpUtil.mInstance.getCurrentVersion(
            activity.packageName,
            LuxCommonVpnUtil.shared.sub,
            VmHomeVersionCallback(cont)
        )
    }
