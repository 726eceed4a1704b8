/*
 * Lists Clash proxy group names, passing false to queryProxyGroupNames.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.remote.IClashManager

suspend fun IClashManager.proxyGroupNames() = queryProxyGroupNames(false)
