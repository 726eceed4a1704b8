/*
 * Builds the envelope that every API request is sent as. The real method, path, query, headers and
 * body go into a PostContentMessage, which is serialised with Gson, AES-encrypted and
 * Base64-encoded. The result is wrapped together with the method in a PostContentSecurityBody and
 * serialised again. encrypt reads its key and IV from AppStore on each call, so values updated
 * there apply at once.
 */
package pkg.com.master.ae.safevpn.api

import com.google.gson.Gson
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Base64
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.model.PostContentMessage
import pkg.com.master.ae.safevpn.model.PostContentSecurityBody

/**
 * 网关请求体: 所有接口都 POST 到 "<baseUrl>/", 真正的方法、路径、参数和请求体放在加密的
 * PostContentMessage 里。
 */
class VmNewApiUtil {

    companion object {
        val shared: VmNewApiUtil by lazy { VmNewApiUtil() }
    }

    private val gson = Gson()

    /**
     * PostContentMessage 序列化为 JSON, 用 AppStore 的 key/IV 加密后放入 PostContentSecurityBody(method, body)。
     */
    fun initPostBody(method: String, path: String, query: HashMap<String, String>, body: String = ""): String {
        // Each message gets a fresh 32-character hex id (a UUID with its dashes removed), the
        // current time in milliseconds as a string, and the first 16 hex characters of a second
        // UUID.
        val message = PostContentMessage(
            UUID.randomUUID().toString().replace("-", ""),
            method,
            path,
            query,
            hashMapOf("Content-Type" to "application/json"),
            body,
            System.currentTimeMillis().toString(),
            UUID.randomUUID().toString().replace("-", "").substring(0, 16)
        )
        return gson.toJson(PostContentSecurityBody(method, encrypt(gson.toJson(message))))
    }

    /**
     * desEncrypt 的逆过程: AES/CBC/NoPadding, 末尾补 0 到 16 字节整数倍, 再 Base64。
     */
    fun encrypt(data: String): String {
        val appStore = AppStore(VmApplication.app)
        val bytes = data.toByteArray(Charsets.UTF_8)
        // The key and IV strings are used as their UTF-8 bytes; the IV must come to 16 bytes and
        // the key to 16, 24 or 32, or init throws.
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(appStore.keyPasswordKeyString.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(appStore.keyPasswordIvString.toByteArray(Charsets.UTF_8))
        )
        // e.g. 20 bytes: (20 + 15) / 16 * 16 = 32, while 32 bytes stay 32; NoPadding would throw
        // on a partial final block.
        return Base64.encodeBase64String(cipher.doFinal(bytes.copyOf((bytes.size + 15) / 16 * 16)))
    }
}
