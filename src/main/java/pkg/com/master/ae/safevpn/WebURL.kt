/*
 * Fixed web addresses for the terms of service and privacy policy pages.
 */
package pkg.com.master.ae.safevpn

object WebURL {
    const val TERMS_OF_SERVICE = "http://terms-site.example"
    const val PRIVACY_POLICY = "https://policy-site.example/"
}
