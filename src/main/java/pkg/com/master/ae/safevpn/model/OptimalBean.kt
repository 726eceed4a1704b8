package pkg.com.master.ae.safevpn.model

import java.io.Serializable

/**
 * No serialVersionUID is declared, so changing the fields changes the default serialized form.
 */
data class OptimalBean(var name: String, var delay: Int):Serializable
