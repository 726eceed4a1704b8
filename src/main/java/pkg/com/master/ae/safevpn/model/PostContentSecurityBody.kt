/*
 * Holds a method string and a body string as a serializable pair.
 */
package pkg.com.master.ae.safevpn.model

import java.io.Serializable

data class PostContentSecurityBody(
    var method: String,
    var body: String
) : Serializable
