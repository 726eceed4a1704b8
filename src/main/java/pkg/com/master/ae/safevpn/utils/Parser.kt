/*
 * Pairs an AES/ECB/PKCS5Padding encrypt cipher with a decrypt cipher, both built once from the key
 * string's UTF-8 bytes, so the key must encode to 16, 24 or 32 bytes or construction throws. The
 * encrypt methods return the ciphertext as Base64 text, and decrypt reverses that; each method
 * catches every exception, prints it and returns an empty string.
 */
package pkg.com.master.ae.safevpn.utils

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.codec.binary.Base64

class Parser(key: String) {
    private val encryptCipher: Cipher
    private val decryptCipher: Cipher

    init {
        encryptCipher =  Cipher.getInstance("AES/ECB/PKCS5Padding")
        decryptCipher =  Cipher.getInstance("AES/ECB/PKCS5Padding")
        encryptCipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        decryptCipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
    }

    fun encrypt(input: String): String {
        try {
            // doFinal also resets the cipher, so the same instance serves every later call.
            val base64_bytes: ByteArray = Base64.encodeBase64(encryptCipher.doFinal(input.toByteArray()))
            return String(base64_bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    fun encrypt(input: ByteArray): String {
        try {
            val base64_bytes: ByteArray = Base64.encodeBase64(encryptCipher.doFinal(input))
            return String(base64_bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    fun encryptRaw(input: ByteArray): String {
        try {
            val base64_bytes: ByteArray = Base64.encodeBase64(encryptCipher.doFinal(input))
            return String(base64_bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    fun decrypt(input: String): String {
        try {
            // The input is Base64-decoded before decryption; a wrong key or damaged text fails the
            // padding check and yields an empty string, and the plaintext is read back as UTF-8.
            val base64_bytes = decryptCipher.doFinal(Base64.decodeBase64(input.toByteArray()))
            return String(base64_bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
    companion object {
        val KEY = "YOUR_AES_KEY_16B"
    }
}
