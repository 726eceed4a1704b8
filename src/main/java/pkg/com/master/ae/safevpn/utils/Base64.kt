/*
 * Decodes Base64 text to bytes with commons-codec, the codec whose encoder VmNewApiUtil.encrypt
 * uses.
 */
package pkg.com.master.ae.safevpn.utils

object Base64 {
    fun decode(data: String?): ByteArray = org.apache.commons.codec.binary.Base64.decodeBase64(data)
}
