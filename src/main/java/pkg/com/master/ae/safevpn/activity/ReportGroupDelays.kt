/*
 * Turns every proxy in the queried group into an OptimalBean holding its name and integer delay.
 * It then sends the list to reportNodeDelay, tagged url-test, with the stored protocol status and
 * network type.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.core.model.ProxyGroup
import pkg.com.master.ae.safevpn.api.LuxCommonVpnUtil
import pkg.com.master.ae.safevpn.model.OptimalBean

internal fun VmHomeActivity.reportGroupDelays(
    group: ProxyGroup,
    networkType: String,
    reportType: String
) {
    val optimalBeans = ArrayList<OptimalBean>()
    optimalBeans.clear()
    group.proxies.forEachIndexed { _, proxy ->
        optimalBeans.add(OptimalBean(proxy.name, proxy.delay.toInt()))
    }
    val protocolStatus = appStore.protocolStatus
    LuxCommonVpnUtil.shared.reportNodeDelay(
        "url-test", protocolStatus, networkType, optimalBeans, reportType
    )
}
