/*
 * Robolectric tests that drive the VPN service through SsHost. Each test starts configs through
 * the binder and checks the reported states, engine processes, tun setup, notifications, analytics
 * events and files left under Constants.Path.BASE. Timed behaviour is moved forward by advancing
 * the main looper, or a named looper, in virtual time. Engines run in real threads and processes,
 * so the waits mix looper idling with real sleeps.
 */
package com.dralarex.shadowsocks

import GOProtocol.GOProtocol_2
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.dralarex.shadowsocks.Constants.State.CONNECTED
import com.dralarex.shadowsocks.Constants.State.CONNECTING
import com.dralarex.shadowsocks.Constants.State.ERROR
import com.dralarex.shadowsocks.Constants.State.STOPPED
import com.dralarex.shadowsocks.Constants.State.STOPPING
import com.dralarex.shadowsocks.log.CommonLog
import com.dralarex.shadowsocks.netlive.FobLive
import com.dralarex.shadowsocks.notification.SsNotification
import com.dralarex.shadowsocks.operator.SsOperator
import com.dralarex.shadowsocks.trafficstats.FobTraffic
import com.dralarex.shadowsocks.utils.Parser
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import com.tordevio.ss.R
import java.net.InetSocketAddress
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.SocketChannel
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowTunBuilder::class, ShadowLocalSocket::class, ShadowLocalServerSocket::class, ShadowUidTraffic::class])
class SsServiceTest {
    /**
     * A getter, so each access returns the application of the test now running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun ssConfigStartsItsEnginesAndStopsThem() {
        val host = SsHost(context)
        var engines = 0L
        var ssAlive = false
        var status: android.app.Notification? = null
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Inflates the status notification's custom view and reads its content text; when there is
        // no notification, toString() on the null text gives the string "null".
        fun speeds() = notifications.getNotification(SsNotification.SS_STATUS_NOTIFICATION__ID)?.contentView
            ?.apply(context, null)?.findViewById<TextView>(R.id.content_tv)?.text.toString()
        var shown = ""
        val states = host.run(SsHost.ssConfig()) {
            engines = SsHost.engines()
            ssAlive = SsOperator.get().isSsProcessAlive
            // Waits for the first speed text, so the next tick measures only the traffic added
            // below.
            host.waitFor { "B/s" in speeds() } // a first speed tick
            // 6 MiB in and 1 MiB out before the next one, 4 s on
            ShadowUidTraffic.rx += 6L shl 20
            ShadowUidTraffic.tx += 1L shl 20
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            shown = speeds()
            status = notifications.getNotification(SsNotification.SS_STATUS_NOTIFICATION__ID)
        }
        // The full lifecycle of one connect and user stop, with no ERROR in between.
        assertEquals(listOf(CONNECTING, CONNECTED, STOPPING, STOPPED), states)
        assertEquals("tun2socks, ss-local, pdnsd, ss-tunnel", 4L, engines)
        assertTrue(ssAlive)
        assertEquals(SsNotification.SS_NOTIFICATION_CHANNEL_STATUS_ID, status!!.channelId)
        assertEquals("256.0 KB/s↑\t1.5 MB/s↓", shown)
        // Checked after run() returned, so stopping must have cancelled the status notification.
        assertNull("status notification gone", notifications.getNotification(SsNotification.SS_STATUS_NOTIFICATION__ID))
        // speed ticks keep coming on the main thread while the binder's thread stops the service
        repeat(4) {
            host.binder.use(SsHost.ssConfig())
            host.waitFor { host.binder.state == CONNECTED }
            host.binder.stop()
            // Each pass advances 4 s of main-looper time, so speed ticks fire while the service
            // stops, until it reports STOPPED with no engines left.
            while (host.binder.state != STOPPED || SsHost.engines() > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertNull("gone after cycle $it", notifications.getNotification(SsNotification.SS_STATUS_NOTIFICATION__ID))
        }
        val tun = ShadowTunBuilder.tun
        // Only the entries from the last establish are checked, and containsAll allows extra
        // routes.
        assertTrue(tun.toString(), tun.containsAll(listOf("address 26.26.26.1/24", "dns 8.8.8.8", "route 8.8.8.8/32", "route 1.0.0.0/8")))
        assertEquals(0L, SsHost.engines())
        // The ss-local config written under BASE carries the config's port 8388.
        assertTrue(java.io.File(Constants.Path.BASE, "ss-local-vpn.conf").readText().contains("\"server_port\": 8388"))
    }

    @Test
    fun trojanConfigPassesItsTrojanJson() {
        val host = SsHost(context)
        var json: String? = null
        val config = SsHost.ssConfig().apply { proto = "TROJAN" }
        // trojanConfig holds the JSON the engine was given. It is read while connected because
        // stopping clears it, as asserted below.
        host.run(config) { host.waitFor { GOProtocol_2.trojanConfig != null }; json = GOProtocol_2.trojanConfig }
        val trojan = JsonParser.parseString(json).asJsonObject
        assertEquals("client", trojan["run_type"].asString)
        assertEquals("127.0.0.1", trojan["remote_addr"].asString)
        assertEquals(8388, trojan["remote_port"].asInt)
        // password is a JSON array whose first element is the config's password.
        assertEquals("secret", trojan["password"].asJsonArray[0].asString)
        assertEquals(config.localPort, trojan["local_port"].asInt)
        assertNull("stopped with the service", GOProtocol_2.trojanConfig)

        // a stored trojan JSON keeps its settings but listens where tun2socks sends to
        host.states.clear()
        val stored = SsHost.ssConfig().apply { proto = "TROJAN"; trojanJson = """{"run_type":"client","remote_addr":"127.0.0.2","remote_port":443,"local_addr":"0.0.0.0","local_port":1}""" }
        host.run(stored) { host.waitFor { GOProtocol_2.trojanConfig != null }; json = GOProtocol_2.trojanConfig }
        val passed = JsonParser.parseString(json).asJsonObject
        assertEquals("127.0.0.2", passed["remote_addr"].asString)
        assertEquals("127.0.0.1", passed["local_addr"].asString)
        assertEquals(stored.localPort, passed["local_port"].asInt)

        // a stored trojan JSON without a server: the engine refuses it and the service stops
        host.states.clear()
        // Driven through the binder directly rather than run(), since no CONNECTED is expected;
        // the wait allows 15 s for STOPPED and for the engines to exit.
        host.binder.use(SsHost.ssConfig().apply { proto = "TROJAN"; trojanJson = """{"run_type":"client"}""" })
        assertTrue(host.waitFor { STOPPED in host.states && SsHost.engines() == 0L })
        assertTrue(host.states.toString(), ERROR in host.states)
    }

    @Test
    fun engineStartFailureEndsInErrorNotConnected() {
        val host = SsHost(context)
        // Two ways to fail a start: an SSW config using Go with an empty host, and a GTS config
        // whose JSON "{" does not parse.
        for (config in listOf(SsHost.ssConfig().apply { proto = "SSW"; isUseGo = true; this.host = "" }, SsHost.ssConfig().apply { proto = "GTS"; gstJson = "{" })) {
            host.states.clear()
            val states = host.run(config)
            assertTrue(states.toString(), ERROR in states)
            assertFalse(states.toString(), CONNECTED in states)
            assertEquals(STOPPED, states.last())
            assertEquals(0L, SsHost.engines())
            assertFalse("a failed start is no user disconnect", FirebaseAnalytics.instance.events.any { it.first == "time_click" })
        }
    }

    @Test
    fun gtsStoppedWithinItsFirstSecondStaysStopped() {
        val host = SsHost(context)
        host.binder.use(SsHost.ssConfig().apply { proto = "GTS"; gstJson = """{"net":"10.8.0.2/24","proto":"tcp"}""" })
        // Polls up to 500 × 20 ms = 10 s of real time for the GTS engine to report running,
        // without advancing the main looper.
        repeat(500) { if (GOProtocol_2.running != "gts") Thread.sleep(20) } // the engine is up
        host.binder.stop()
        // Again up to 10 s of real time. The looper does not move, so nothing the service posted
        // has run before STOPPED.
        repeat(500) { if (host.binder.state != STOPPED) Thread.sleep(20) } // no main-looper time passes
        // Now 2 s of posted work runs, and the states must still show no CONNECTED, so nothing
        // queued before the stop reports a connection afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf(CONNECTING, STOPPING, STOPPED), host.states)
    }

    @Test
    fun rewardTimeRunningOutStopsTheService() {
        val host = SsHost(context)
        // A small remaining reward time, so the service stops by itself within waitFor's 15 s.
        FobSs.appPref.firstLocalRewardTime = 1500
        host.binder.use(SsHost.ssConfig())
        assertTrue(host.waitFor { STOPPED in host.states && SsHost.engines() == 0L })
        assertEquals(listOf(CONNECTING, CONNECTED, STOPPING, STOPPED), host.states)
        val posted = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // The time-running-out notice is posted on the message channel, not the status channel.
        assertTrue("time running out notice", posted.any { it.channelId == SsNotification.SS_MSG_NOTIFICATION_CHANNEL_ID })
        // time_auto is the event recorded for the automatic stop.
        assertTrue(FirebaseAnalytics.instance.events.any { it.first == "time_auto" })
    }

    @Test
    fun livenessProbeAnsweredReleasesItsConnections() {
        // Built only for its setup of FobSs's static fields; its binder is not used here.
        SsHost(context)
        // Port 0 picks a free port, and the handler answers every path with 200 and the 2-byte
        // body "ok".
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { body -> body.write("ok".toByteArray()) } }
            start()
        }
        try {
            val config = SsHost.ssConfig().apply { proto = "GTS" }
            // All three probe URLs point at the local server, so the check can only succeed
            // through it.
            val live = FobLive(null, config).apply { mUrls = Array(3) { "http://127.0.0.1:${site.address.port}/" } }
            live.startCheck()
            // Lets the check's main-looper work run; the HTTP calls then finish on their own
            // threads and are polled for up to 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            val end = java.lang.System.currentTimeMillis() + 10_000
            while (!live.mLocalResult.isEnd() && java.lang.System.currentTimeMillis() < end) Thread.sleep(20)
            assertTrue(live.mLocalResult.mIsSuccess)
            // After a successful probe, the client's pool must hold no open connections.
            assertEquals(0, live.mLocalHttpClient.connectionPool.connectionCount())
            live.stopCheck()
        } finally {
            // Stops the server even when an assertion fails, with no delay.
            site.stop(0)
        }
    }

    @Test
    fun trafficWrittenToTheStatSocketReachesTheUploadInfo() {
        val host = SsHost(context)
        // Writes one 16-byte sample, tx then rx as little-endian longs, to the service's stat
        // socket and expects a 1-byte reply.
        fun stat(tx: Long, rx: Long) = SocketChannel.open(UnixDomainSocketAddress.of(Constants.Path.BASE + "/stat_path")).use {
            it.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putLong(tx).putLong(rx).flip())
            assertEquals("acknowledged", 1, it.read(ByteBuffer.allocate(1)))
        }
        // a connection ended before its first sample leaves no totals to the next one
        host.run(SsHost.ssConfig().apply { isEnableLog = true }) { stat(7L shl 20, 20L shl 20) }
        host.states.clear()
        host.run(SsHost.ssConfig().apply { isEnableLog = true }) {
            stat(5L shl 20, 10L shl 20)
            // The traffic collector runs on its own looper, found by thread name; two 30 s
            // advances give the 60 s duration asserted below.
            val collect = ShadowLooper.getAllLoopers().first { it.thread.name == "TrafficCollect" }
            repeat(2) { shadowOf(collect).idleFor(Duration.ofSeconds(30)) }
        }
        val info = FobTraffic.get().uploadInfo
        // 5 MiB sent shows as "5.0" and 10 MiB received as "10.0", so totals are in MiB and the
        // earlier 7 and 20 MiB sample is absent.
        assertEquals("5.0", info.uploadTotal)
        assertEquals("10.0", info.downloadTotal)
        // Integer steps: 5242880 / 30 = 174762, / 1024 = 170, × 8 = 1360, so the expected text is
        // "1360".
        assertEquals("${(5L shl 20) / 30 / 1024 * 8}", info.topUpload)
        assertEquals("60", info.duration)
    }

    @Test
    fun rawCiphertextDecryptsBack() {
        FobSs.commonLog = CommonLog(true)
        val parser = Parser(Parser.KEY)
        // A byte array encrypted with encryptRaw must decrypt back to the same text under the same
        // key.
        assertEquals("line secret", parser.decrypt(parser.encryptRaw("line secret".toByteArray())))
    }
}
