// Part of the Clash for Android stand-in: a profile's configuration YAML, read for its
// proxies and proxy groups, and the HTTP fetch of a subscription. A profile is kept as
// config.yaml or, in the product's config-file encryption (AES/CFB/NoPadding with the key/IV
// of the app's utils/Decrypt.kt), as config.yaml.enc.
package com.github.kr328.clash.service

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.github.kr328.clash.core.model.Proxy
import java.io.File
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient
import okhttp3.Request

internal class ClashConfig private constructor(root: Map<*, *>) {
    private val proxies = entries(root["proxies"])
    private val groups = entries(root["proxy-groups"])

    val groupNames: List<String> = groups.map { it["name"].toString() }

    fun isSelector(group: String) = group(group)?.get("type") == "select"

    /** The names listed in a group, in order; null when there is no such group. */
    fun members(group: String): List<String>? =
        group(group)?.let { (it["proxies"] as? List<*>)?.map(Any?::toString) ?: emptyList() }

    /** The server and port of a proxy entry; null for groups, built-ins and unknown names. */
    fun address(name: String): Pair<String, Int>? {
        val proxy = proxies.firstOrNull { it["name"]?.toString() == name } ?: return null
        val port = proxy["port"]?.toString()?.toIntOrNull() ?: return null
        return (proxy["server"] ?: return null).toString() to port
    }

    fun type(name: String): Proxy.Type {
        val yamlType = (proxies + groups).firstOrNull { it["name"]?.toString() == name }
            ?.get("type")?.toString() ?: name
        return TYPES[yamlType.lowercase()] ?: Proxy.Type.Unknown
    }

    private fun group(name: String) = groups.firstOrNull { it["name"]?.toString() == name }

    companion object {
        private val yaml = ObjectMapper(YAMLFactory())
        private const val PLAIN = "config.yaml"
        private const val ENCRYPTED = "config.yaml.enc"
        private const val KEY = "0123456789abcdef0123456789abcdef"
        private const val IV = "abcdefghijklmnop"
        private val http by lazy { OkHttpClient() }

        private val TYPES = mapOf(
            "direct" to Proxy.Type.Direct, "reject" to Proxy.Type.Reject,
            "select" to Proxy.Type.Selector, "url-test" to Proxy.Type.URLTest,
            "fallback" to Proxy.Type.Fallback, "load-balance" to Proxy.Type.LoadBalance,
            "ss" to Proxy.Type.Shadowsocks, "ssr" to Proxy.Type.ShadowsocksR,
            "snell" to Proxy.Type.Snell, "socks5" to Proxy.Type.Socks5, "http" to Proxy.Type.Http,
            "vmess" to Proxy.Type.Vmess, "vless" to Proxy.Type.Vless, "trojan" to Proxy.Type.Trojan,
            "hysteria" to Proxy.Type.Hysteria, "hysteria2" to Proxy.Type.Hysteria2,
            "tuic" to Proxy.Type.Tuic, "wireguard" to Proxy.Type.WireGuard
        )

        private fun entries(value: Any?): List<Map<*, *>> =
            (value as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()

        /** Throws IOException unless the content is a YAML mapping with proxies or proxy groups. */
        fun parse(content: ByteArray): ClashConfig {
            val root = try {
                yaml.readValue(content, Any::class.java)
            } catch (e: IOException) {
                throw IOException("Invalid configuration: ${e.message}", e)
            }
            if (root !is Map<*, *> || (root["proxies"] !is List<*> && root["proxy-groups"] !is List<*>)) {
                throw IOException("Invalid configuration: no proxies or proxy-groups")
            }
            return ClashConfig(root)
        }

        fun read(file: File) = parse(file.readBytes())

        private fun decrypt(content: ByteArray): ByteArray = Cipher.getInstance("AES/CFB/NoPadding").run {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
            doFinal(content)
        }

        /** The profile folder's config.yaml if present, else its decrypted config.yaml.enc. */
        fun load(dir: File): ClashConfig = File(dir, PLAIN).let {
            if (it.exists()) read(it) else parse(decrypt(File(dir, ENCRYPTED).readBytes()))
        }

        fun exists(dir: File) = File(dir, PLAIN).exists() || File(dir, ENCRYPTED).exists()

        fun download(url: String): ByteArray =
            http.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Fetch $url: HTTP ${response.code}")
                response.body!!.bytes()
            }

        /**
         * Downloads url, verifies it and only then writes it as dir/config.yaml.enc (encrypted
         * body) or dir/config.yaml (plain YAML), dropping the other form.
         */
        fun fetchInto(dir: File, url: String, verifying: () -> Unit) {
            val content = download(url)
            verifying()
            val name = try {
                parse(decrypt(content))
                ENCRYPTED
            } catch (e: IOException) {
                parse(content)
                PLAIN
            }
            dir.mkdirs()
            File(dir, if (name == PLAIN) ENCRYPTED else PLAIN).delete()
            File(dir, name).writeBytes(content)
        }
    }
}
