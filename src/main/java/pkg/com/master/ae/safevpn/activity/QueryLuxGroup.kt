/*
 * Fetches the LuxV proxy group from Clash, ordered by the UI store's proxySort setting.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.queryLuxGroup(activity: VmHomeActivity): ProxyGroup =
    queryProxyGroup("LuxV", activity.uiStore.proxySort)
