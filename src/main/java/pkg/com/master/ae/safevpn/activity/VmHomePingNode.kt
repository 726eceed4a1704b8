/*
 * Pings one node's server and port over TCP with the timeout from app settings, and pairs the
 * result, truncated to Int, with the recommended name.
 */
package pkg.com.master.ae.safevpn.activity

import pkg.com.master.ae.safevpn.model.OptimalBean
import pkg.com.master.ae.safevpn.model.ProxiesInfo
import pkg.com.master.ae.safevpn.utils.VmTcpPingUtil

suspend fun pingNode(info: ProxiesInfo, activity: VmHomeActivity, recommend: String): OptimalBean {
    val ping = VmTcpPingUtil.shared.pingTestWithTimeout(
        info.server, info.port, activity.appStore.tcpPingTimeout
    )
    return OptimalBean(
        recommend, ping.toInt()
    )
}
