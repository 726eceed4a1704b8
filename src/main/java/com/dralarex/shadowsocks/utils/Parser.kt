/*
 * Encrypts strings or bytes with AES in ECB mode with PKCS5 padding into Base64 text, and decrypts
 * such text back, using the key given at construction. Both ciphers are initialised once and
 * reused by every call, and Cipher objects are not thread-safe, so calls on one instance should
 * not overlap. Every method returns an empty string instead of throwing, and the String variants
 * also log the error together with the input.
 */
package com.dralarex.shadowsocks.utils

import com.dralarex.shadowsocks.FobSs
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Base64

class Parser(key: String) {

    companion object {
        val KEY = "AES_KEY_16_BYTES"
    }

    private val encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
    private val decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding")

    init {
        // The key bytes use the platform default charset and must be 16, 24 or 32 bytes long, or
        // init throws and construction fails.
        encryptCipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        decryptCipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
    }

    fun encrypt(input: String): String {
        return try {
            String(Base64.encodeBase64(encryptCipher.doFinal(input.toByteArray(Charsets.UTF_8))))
        } catch (e: Exception) {
            FobSs.commonLog.logEvent("encrypt"){
                param("encrypt_error_info", "error: ${e.message} input: $input")
            }

            e.printStackTrace()
            ""
        }

    }

    fun encrypt(input: ByteArray): String {
        return try {
            String(Base64.encodeBase64(encryptCipher.doFinal(input)))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun encryptRaw(input: ByteArray): String {
        return try {
            String(Base64.encodeBase64(encryptCipher.doFinal(input)))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun decrypt(input: String): String {
        return try {
            // The plaintext is turned back into a String with the platform default charset, while
            // encrypt encodes its input as UTF-8.
            String(decryptCipher.doFinal(Base64.decodeBase64(input.toByteArray())))
        } catch (e: Exception) {
            FobSs.commonLog.logEvent("decrypt"){
                param("decrypt_error_info", "error: ${e.message} input: $input")
            }

            e.printStackTrace()
            ""
        }

    }
}
