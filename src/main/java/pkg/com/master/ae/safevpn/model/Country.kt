/*
 * A mutable country record holding a title, an open flag, a current value and its regions.
 */
package pkg.com.master.ae.safevpn.model

data class Country(var title: String, var isOpen: Boolean, var now: String, var region: List<Region>)
