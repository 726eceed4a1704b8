/*
 * Decrypts AES data three ways: it wraps a stream for lazy CFB decryption with a built-in key,
 * decrypts one file into another with a caller-supplied key, and CBC-decrypts a string whose key
 * and IV are read from AppStore. File failures are reported through initAppEventData. Every
 * function catches its exceptions and prints the stack trace, and the stream and string variants
 * return null on failure.
 */
package pkg.com.master.ae.safevpn.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.security.Key
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.api.UploadEventName
import pkg.com.master.ae.safevpn.clash.store.AppStore

fun decryptFile(isStream: InputStream): InputStream? {
    try {
        val keyB = "0123456789abcdef0123456789abcdef".toByteArray(Charsets.UTF_8)
        val ivB = "abcdefghijklmnop".toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/CFB/NoPadding")
        // 使用AES算法创建SecretKeySpec实例
        val secretKeySpec = SecretKeySpec(keyB, "AES")
        // 使用密钥和IV来初始化密码器
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(ivB))
        // Nothing is decrypted here; bytes are deciphered as the caller reads the returned stream,
        // and the caller is responsible for closing it.
        return CipherInputStream(isStream, cipher)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
    return null
}

fun decryptFile(
    encryptedFilePath: String,
    decryptedFilePath: String,
    key: ByteArray,
    iv: ByteArray
) {
    try {
        // Create a Cipher instance
        val cipher = Cipher.getInstance("AES/CFB/NoPadding")
        // 使用AES算法创建SecretKeySpec实例
        val secretKeySpec = SecretKeySpec(key, "AES")
        // 使用密钥和IV来初始化密码器
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
        val encryptedFile = File(encryptedFilePath)
        val decryptedFile = File(decryptedFilePath)
        val fis = FileInputStream(encryptedFile)
        val fos = FileOutputStream(decryptedFile)
        // update may hold back a partial block, and doFinal emits whatever remains. Since CFB adds
        // no padding, the total output length equals the input length.
        val buffer = ByteArray(1024)
        var length: Int
        while ((fis.read(buffer).also { length = it }) != -1) {
            val decryptedData = cipher.update(buffer, 0, length)
            fos.write(decryptedData)
        }
        val finalData = cipher.doFinal()
        fos.write(finalData)
        fis.close()
        fos.close()
    } catch (e: java.lang.Exception) {
        // The error text goes to the event upload before the trace is printed.
        initAppEventData("decrypt-file-error", e.toString())
        e.printStackTrace()
    }
}

fun initAppEventData(name: String, message: String) {
    try {
        val jObj = JSONObject()
        jObj.put(name, message)
        // The name/message pair is nested under "data" in the object postJson returns for
        // "connect_failed", whatever name the caller passed. It is then handed to UploadEventName.
        VmConfigUtil.postJson(VmApplication.app, "connect_failed").let {
            it.put("data", jObj)
            UploadEventName.shared.initAppEventData(it)
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}

fun desEncrypt(data: String): String? {
    // Key and IV come from two separate AppStore instances built over the application context.
    return desEncrypt(data, AppStore(VmApplication.app).keyPasswordKeyString, AppStore(
            VmApplication.app).keyPasswordIvString)
}

fun desEncrypt(data: String?, key: String, iv: String): String? {
    try {
        val bytes = Base64.decode(data)
        // NoPadding CBC needs the decoded bytes to be a multiple of 16, or doFinal throws and null
        // is returned. The UTF-8 key must be 16, 24 or 32 bytes and the IV 16. For example, a
        // 3-character plaintext filled to 16 bytes with zeros comes back as those 3 characters.
        val cipher = Cipher.getInstance("AES/CBC/NOPadding")
        val keySpec: Key = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
        val ivSpec: AlgorithmParameterSpec = IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        // Strip the zero padding and surrounding control characters
        return String(cipher.doFinal(bytes), Charsets.UTF_8).trim { it <= ' ' }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
