/*
 * Mutable record for one region: title, open flag, server endpoint and delay.
 */
package pkg.com.master.ae.safevpn.model

data class Region(
    var title: String,
    var isOpen: Boolean,
    var server: String,
    var port: Int,
    var delay: Long
)
