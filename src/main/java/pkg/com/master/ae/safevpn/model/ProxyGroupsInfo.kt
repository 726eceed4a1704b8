/*
 * Names a proxy group, gives its type and lists its proxies as strings.
 */
package pkg.com.master.ae.safevpn.model

data class ProxyGroupsInfo(
    val name: String,
    val type: String,
    val proxies: List<String>
)
