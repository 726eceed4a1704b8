// Stand-in for the app's backend (its service is not available): an HTTP server on 127.0.0.1 with the
// JDK's com.sun.net.httpserver. It answers the gateway that VmHttpUtil and HealthyCheckHttpUtil post to
// ("<base>/", body {method, body: AES(PostContentMessage)}) in the envelope {"status","message","data"}
// (data AES/CBC, zero padded, Base64, under the app's key/IV), serves a Clash subscription whose proxies
// are TCP ports it opens on 127.0.0.1, answers recommend-nodes from those nodes, records every report
// and uploaded event, and answers the reachability test URL with 204. main() starts it.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

class BackendServer(
    /** AES key and IV of the envelope: the app's AppStore.keyPasswordKeyString / keyPasswordIvString. */
    private val key: String = "YOUR_AES_KEY_16B",
    private val iv: String = "YOUR_AES_IV_16B_",
    /** One url-test group per "Country-Region", holding nodesPerRegion proxies "<region> 01", "<region> 02"... */
    regions: List<String> = DEFAULT_REGIONS,
    nodesPerRegion: Int = 1,
    port: Int = 0,
) : Closeable {
    /** A gateway request as the app built it: inner path, query and JSON body (null when empty). */
    data class Report(val path: String, val query: Map<String, String>, val body: JsonObject?)

    var version = 1
    var isoCode = "US"
    var ad = true
    var ratingEnabled = true
    var admobKey = ""
    var minIntervalSec = 60
    var recommendCount = 7

    /** Every decoded gateway request, in arrival order. */
    val requests = CopyOnWriteArrayList<Report>()
    /** Events uploaded to /event/ (the app's postAppOpenNewUrl). */
    val events = CopyOnWriteArrayList<JsonObject>()

    private val loopback = InetAddress.getLoopbackAddress()
    private val groups: Map<String, List<String>> = regions.associateWith { region ->
        (1..nodesPerRegion).map { "$region %02d".format(it) }
    }
    private val nodes: Map<String, ServerSocket> =
        groups.values.flatten().associateWith { ServerSocket(0, 50, loopback) }
    private val http = HttpServer.create(InetSocketAddress(loopback, port), 0)

    val baseUrl get() = "http://127.0.0.1:${http.address.port}"
    val testUrl get() = "$baseUrl/generate_204"
    val eventUrl get() = "$baseUrl/event/"

    init {
        // A node accepts a connection and closes it: enough for a TCP connect delay.
        nodes.values.forEach { socket ->
            thread(isDaemon = true) {
                while (!socket.isClosed) {
                    try { socket.accept().close() } catch (e: IOException) { }
                }
            }
        }
        http.createContext("/") { exchange -> handle(exchange) { gateway(exchange) } }
        http.createContext("/sub/clash") { exchange -> handle(exchange) { 200 to encryptFile(subscription()) } }
        http.createContext("/event/") { exchange ->
            handle(exchange) {
                events.add(JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject)
                reply(200, "Success", "", "")
            }
        }
        http.createContext("/generate_204") { exchange -> handle(exchange) { 204 to ByteArray(0) } }
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.start()
    }

    /** The reports that arrived on one inner path (e.g. "/app/vpn/reportConnectedNode"). */
    fun reports(path: String) = requests.filter { it.path == path }

    private fun gateway(exchange: HttpExchange): Pair<Int, ByteArray> {
        if (exchange.requestMethod != "POST" || exchange.requestURI.path != "/") return reply(404, "Fail", "Not found", "")
        val report = try {
            val envelope = JsonParser.parseString(exchange.requestBody.readBytes().decodeToString()).asJsonObject
            val message = JsonParser.parseString(decrypt(envelope["body"].asString)).asJsonObject
            val query = message.getAsJsonObject("query")?.entrySet()?.associate { (k, v) -> k to v.asString } ?: emptyMap()
            val body = message["body"]?.asString.orEmpty()
            Report(message["url"].asString, query, if (body.isBlank()) null else JsonParser.parseString(body).asJsonObject)
        } catch (e: Exception) {
            return reply(400, "Fail", "Bad request: ${e.message}", "")
        }
        requests.add(report)
        val query = report.query
        return when (report.path) {
            "/common/system/healthyCheck" -> success(JsonObject().apply { addProperty("time", System.currentTimeMillis()) })
            "/app/vpn/getCurrentVersion" -> success(JsonObject().apply { addProperty("version", version) })
            "/app/vpn/getSubscribeUrlEncrypted" -> success(JsonObject().apply {
                addProperty("url", "$baseUrl/sub/clash?pkgName=${query["pkgName"].orEmpty()}&type=${query["type"].orEmpty()}")
                addProperty("protocol", query["type"].orEmpty())
                addProperty("ad", ad)
                addProperty("rating_enabled", ratingEnabled)
                addProperty("admob_key", admobKey)
                addProperty("min_interval_sec", minIntervalSec.toString())
                addProperty("cs_secret", "")
                addProperty("encrypted", "")
                addProperty("encrypted_android_key", "")
            })
            "/app/vpn/getIPInfo" -> success(JsonObject().apply { addProperty("isoCode", isoCode) })
            "/app/vpn/getRecommendNodes" -> {
                val keyword = query["keyword"].orEmpty()
                val names = groups.keys.filter { keyword.isEmpty() || it.startsWith(keyword) || keyword.startsWith(it) }
                if (names.isEmpty()) reply(404, "Fail", "No nodes for \"$keyword\"", "")
                else success(JsonArray().apply { (names + groups.keys.filter { it !in names }).take(recommendCount).forEach(::add) })
            }
            "/app/vpn/getShouldReport" -> success(JsonObject().apply { addProperty("shouldReport", true) })
            "/app/vpn/reportSelectNode", "/app/vpn/reportNodeDelay", "/app/vpn/reportConnectedNode",
            "/app/vpn/reportDisconnectedNode", "/app/vpn/saveAppDomainStat" -> success(JsonObject())
            else -> reply(404, "Fail", "Unknown path ${report.path}", "")
        }
    }

    /** The Clash profile: every node a proxy on its own port, "LuxV" selecting among all, one url-test group per region. */
    fun subscription(): String = buildString {
        appendLine("proxies:")
        nodes.forEach { (name, socket) ->
            appendLine("  - {name: \"$name\", type: ss, server: 127.0.0.1, port: ${socket.localPort}, cipher: aes-128-gcm, password: local}")
        }
        appendLine("proxy-groups:")
        appendLine("  - {name: LuxV, type: select, proxies: [${nodes.keys.joinToString { "\"$it\"" }}]}")
        groups.forEach { (group, members) ->
            appendLine("  - {name: \"$group\", type: url-test, url: \"$testUrl\", interval: 300, proxies: [${members.joinToString { "\"$it\"" }}]}")
        }
    }

    private fun success(data: Any) = reply(200, "Success", "", encrypt(gson.toJson(data)))

    private fun reply(code: Int, status: String, message: String, data: String): Pair<Int, ByteArray> =
        code to gson.toJson(mapOf("status" to status, "message" to message, "data" to data)).toByteArray()

    private fun handle(exchange: HttpExchange, answer: () -> Pair<Int, ByteArray>) {
        exchange.use {
            val (code, body) = try { answer() } catch (e: Exception) { reply(500, "Fail", e.toString(), "") }
            if (code == 204) {
                it.sendResponseHeaders(204, -1)
            } else {
                it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                it.sendResponseHeaders(code, body.size.toLong())
                it.responseBody.write(body)
            }
        }
    }

    private fun cbc(mode: Int) = Cipher.getInstance("AES/CBC/NoPadding").apply {
        init(mode, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(this@BackendServer.iv.toByteArray()))
    }

    /** As the app's desEncrypt expects: zero padded to the block size, then Base64. */
    fun encrypt(text: String): String {
        val bytes = text.toByteArray()
        return Base64.getEncoder().encodeToString(cbc(Cipher.ENCRYPT_MODE).doFinal(bytes.copyOf((bytes.size + 15) / 16 * 16)))
    }

    fun decrypt(data: String): String =
        cbc(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data)).decodeToString().trimEnd('\u0000', ' ', '\n')

    /** The subscription body in the app's config-file encryption (AES/CFB/NoPadding, key/IV of utils/Decrypt.kt). */
    private fun encryptFile(text: String): ByteArray = Cipher.getInstance("AES/CFB/NoPadding").run {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec(FILE_KEY.toByteArray(), "AES"), IvParameterSpec(FILE_IV.toByteArray()))
        doFinal(text.toByteArray())
    }

    /** A Remote Config local source (see FirebaseRemoteConfig) that points the app at this server. */
    fun writeRemoteConfig(file: File) = file.writeText(gson.toJson(mapOf(
        "baseUrlJson" to gson.toJson(listOf(baseUrl)),
        "testUrl" to testUrl,
        "postAppOpenNewUrl" to eventUrl,
        "keyPasswordKeyString" to key,
        "keyPasswordIvString" to iv,
    )))

    override fun close() {
        http.stop(0)
        nodes.values.forEach { it.close() }
    }

    companion object {
        private val gson = Gson()
        private const val FILE_KEY = "0123456789abcdef0123456789abcdef"
        private const val FILE_IV = "abcdefghijklmnop"
        val DEFAULT_REGIONS = listOf(
            "United States-New York", "United States-Los Angeles", "Japan-Tokyo", "Singapore-Singapore",
            "Germany-Frankfurt", "United Kingdom-London", "France-Paris", "Canada-Toronto",
        )

        /** Arguments: [--port N] [--remote-config FILE] [--key K --iv V] [--nodes-per-region N]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val options = args.toList().chunked(2).filter { it.size == 2 }.associate { it[0] to it[1] }
            val server = BackendServer(
                key = options["--key"] ?: "YOUR_AES_KEY_16B",
                iv = options["--iv"] ?: "YOUR_AES_IV_16B_",
                nodesPerRegion = options["--nodes-per-region"]?.toInt() ?: 1,
                port = options["--port"]?.toInt() ?: 0,
            )
            options["--remote-config"]?.let { server.writeRemoteConfig(File(it)) }
            println("backend on ${server.baseUrl} (test URL ${server.testUrl}, events ${server.eventUrl})")
            // Prints what arrives until stopped.
            var seen = 0
            var seenEvents = 0
            while (true) {
                Thread.sleep(500)
                while (seen < server.requests.size) println("request ${server.requests[seen++]}")
                while (seenEvents < server.events.size) println("event ${server.events[seenEvents++]}")
            }
        }
    }
}
