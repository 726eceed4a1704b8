/*
 * Carries one proxy's connection settings; only the name can be reassigned.
 */
package pkg.com.master.ae.safevpn.model

data class ProxiesInfo(

    var name: String,
    val type: String,
    val server: String,
    val port: Int,
    val password: String,
    val udp: Boolean,
    val sni: String
)
