package pkg.com.master.ae.safevpn.clash.remote

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.TunService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.getImportedDir
import com.github.kr328.clash.service.util.sendServiceRecreated
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import pkg.com.master.ae.safevpn.clash.store.UiStore
import pkg.com.master.ae.safevpn.clash.util.copyContentTo
import pkg.com.master.ae.safevpn.clash.util.startClashService
import pkg.com.master.ae.safevpn.clash.util.stopClashService
import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.clash.util.withProfile

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClashGlueTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val loopback = InetAddress.getLoopbackAddress()
    private val openPort = ServerSocket(0, 50, loopback)
    private val closedPort = ServerSocket(0, 50, loopback).apply { close() }.localPort
    private val yaml = """
        proxies:
          - {name: up, type: ss, server: 127.0.0.1, port: ${openPort.localPort}}
          - {name: down, type: trojan, server: 127.0.0.1, port: $closedPort}
        proxy-groups:
          - {name: LuxV, type: select, proxies: [up, down]}
          - {name: Auto, type: url-test, proxies: [up]}
    """.trimIndent()
    // The backend serves the profile in the app's config-file encryption (utils/Decrypt.kt).
    private val encrypted = Cipher.getInstance("AES/CFB/NoPadding").run {
        init(Cipher.ENCRYPT_MODE, SecretKeySpec("0123456789abcdef0123456789abcdef".toByteArray(), "AES"),
            IvParameterSpec("abcdefghijklmnop".toByteArray()))
        doFinal(yaml.toByteArray())
    }
    private val http = ServerSocket(0, 50, loopback)
    private val base = "http://127.0.0.1:${http.localPort}"

    @Before
    fun setUp() {
        // A tiny HTTP server: /sub answers the encrypted YAML, /plain the YAML, any other path an HTML page.
        thread(isDaemon = true) {
            while (true) {
                val socket = try { http.accept() } catch (e: IOException) { break }
                socket.use {
                    val lines = it.getInputStream().bufferedReader().lineSequence().takeWhile(String::isNotEmpty).toList()
                    val path = lines.first().split(" ")[1]
                    val body = mapOf("/sub" to encrypted, "/plain" to yaml.toByteArray())[path] ?: "<html>Sign in</html>".toByteArray()
                    it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray() + body)
                }
            }
        }
        // What VmApplication does: Global, then Remote.launch() binding the service (Robolectric
        // creates bound services for real: robolectric.bindRealServices in the pom).
        Global.init(app)
        Remote.launch()
        idle()
    }

    @After
    fun tearDown() {
        http.close()
        openPort.close()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** As ClashLoader does: create, patch with the URL, commit. */
    private suspend fun importProfile(path: String, statuses: MutableList<FetchStatus> = mutableListOf()): UUID =
        withProfile {
            val uuid = create(Profile.Type.Url, "VpnMaster3")
            patch(uuid, "VpnMaster3", "$base$path", 0)
            commit(uuid) { statuses.add(it) }
            uuid
        }

    @Test
    fun profileFetchedCommittedAndItsGroupsRead() = runBlocking {
        val statuses = mutableListOf<FetchStatus>()
        val uuid = importProfile("/sub", statuses)

        assertTrue(encrypted.contentEquals(File(getImportedDir(app), "$uuid/config.yaml.enc").readBytes()))
        assertFalse(File(getImportedDir(app), "$uuid/config.yaml").exists())
        val active = withProfile { queryActive() }!!
        assertEquals(uuid, active.uuid)
        assertTrue(active.imported)
        assertEquals(listOf(active), withProfile { queryAll() })
        assertEquals(FetchStatus.Action.FetchConfiguration, statuses.first().action)
        assertEquals("VpnMaster3", statuses.first().args[0])

        assertEquals(listOf("LuxV"), withClash { queryProxyGroupNames(true) })
        assertEquals(listOf("LuxV", "Auto"), withClash { queryProxyGroupNames(excludeNotSelectable = false) })
        val group = withClash { queryProxyGroup("LuxV", ProxySort.Default) }
        assertEquals(listOf("up", "down"), group.proxies.map { it.name })
        assertEquals(listOf("Shadowsocks", "Trojan"), group.proxies.map { it.type.name })
        assertEquals("up", group.now)

        assertTrue(withClash { patchSelector("LuxV", "down") })
        assertEquals("down", withClash { queryProxyGroup("LuxV", ProxySort.Default) }.now)
        // Only a select group takes a choice, and only one of its members.
        assertFalse(withClash { patchSelector("Auto", "up") })
        assertFalse(withClash { patchSelector("LuxV", "nowhere") })
        // setActive (as loadClash calls it) resets the choice.
        withClash { setActive(active) }
        assertEquals("up", withClash { queryProxyGroup("LuxV", ProxySort.Default) }.now)
    }

    @Test
    fun delaysAreTimedTcpConnects() = runBlocking {
        // A plain YAML body is kept as it is.
        val uuid = importProfile("/plain")
        assertEquals(yaml, File(getImportedDir(app), "$uuid/config.yaml").readText())
        assertEquals(listOf(0L, 0L), withClash { queryProxyGroup("LuxV", ProxySort.Default) }.proxies.map { it.delay })

        // As runHealthCheck: check the group, then read it back.
        withClash { healthCheck("LuxV") }
        val checked = withClash { queryProxyGroup("LuxV", ProxySort.Delay) }.proxies.associate { it.name to it.delay }
        assertTrue(checked["up"]!! in 1L until 2000L)
        assertFalse(checked["down"]!! in 1L until 2000L)

        // As getNodesDelay: a group read and measured from a profile folder.
        val measured = withClash { queryProxyGroup("${getImportedDir(app)}/$uuid", "Auto") }!!
        assertTrue(measured.proxies.single().delay in 1L until 2000L)
        assertNull(withClash { queryProxyGroup("${getImportedDir(app)}/$uuid", "Missing") })
    }

    @Test
    fun nonYamlBodyFailsTheCommit() = runBlocking {
        val statuses = mutableListOf<FetchStatus>()
        try {
            importProfile("/login", statuses)
            fail("commit accepted an HTML page")
        } catch (e: IOException) {
        }
        assertEquals(FetchStatus.Action.Verifying, statuses.last().action)
        val profile = withProfile { queryAll() }.single()
        assertFalse(profile.imported)
        assertFalse(File(getImportedDir(app), "${profile.uuid}").exists())
        assertNull(withProfile { queryActive() })
        assertEquals(emptyList<String>(), withClash { queryProxyGroupNames(false) })
    }

    @Test
    fun localConfigCopiedThroughFilesProviderAndCommitted() = runBlocking {
        // As updateCommitLocalClash: copy into "<uuid>/config.yaml" (read before config.yaml.enc),
        // patch with no source, commit.
        val uuid = importProfile("/sub")
        val local = "proxy-groups:\n  - {name: Local, type: select, proxies: [DIRECT]}\n"
        copyContentTo(app.contentResolver, local.byteInputStream(), FilesClient(app).buildDocumentUri("$uuid/config.yaml"))
        withProfile {
            patch(uuid, "VpnMaster3", "", 0)
            commit(uuid) { }
        }
        assertEquals(listOf("Local"), withClash { queryProxyGroupNames(true) })
        assertEquals("Direct", withClash { queryProxyGroup("Local", ProxySort.Default) }.proxies.single().type.name)
    }

    @Test
    fun startAndStopReachTheObserver() {
        val events = mutableListOf<String>()
        val observer = object : Broadcasts.Observer {
            override fun onServiceRecreated() { events.add("recreated") }
            override fun onStarted() { events.add("started") }
            override fun onStopped(cause: String?) { events.add("stopped") }
            override fun onProfileChanged() { events.add("changed") }
            override fun onProfileLoaded() { events.add("loaded") }
        }
        Remote.broadcasts.addObserver(observer)
        shadowOf(app).clearStartedServices() // the bound RemoteService
        sendServiceRecreated(app) // as VmApplication in the service's process

        // The VPN permission is asked for first; nothing starts until it is granted.
        val request = Intent("android.net.vpn.PREPARE")
        ShadowVpnService.setPrepareResult(request)
        assertSame(request, startClashService(app))
        assertNull(shadowOf(app).nextStartedService)
        ShadowVpnService.setPrepareResult(null)

        assertNull(startClashService(app))
        val started = shadowOf(app).nextStartedService
        assertEquals(TunService::class.java.name, started.component!!.className)
        Robolectric.buildService(TunService::class.java, started).create() // Android starts it
        idle()
        assertEquals(listOf("recreated", "started"), events)
        assertTrue(Remote.broadcasts.clashRunning)
        assertNotNull(StatusClient(app).currentProfile())

        stopClashService(app)
        idle()
        assertEquals(listOf("recreated", "started", "stopped"), events)
        assertFalse(Remote.broadcasts.clashRunning)
        assertNull(StatusClient(app).currentProfile())
        Remote.broadcasts.removeObserver(observer)

        UiStore(app).enableVpn = false
        startClashService(app)
        assertEquals(ClashService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
