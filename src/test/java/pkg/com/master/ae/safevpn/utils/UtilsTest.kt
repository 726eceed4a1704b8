/*
 * Robolectric tests for helpers in the utils package: a countdown timer run on the main looper, a
 * TCP connect-delay probe against local sockets, node data read from an AES/CFB-encrypted config
 * file, a Parser round trip, and the VPN-permission branch of startClashService. Time moves only
 * when the shadow main looper is idled, so ticks and finishes land exactly at the advanced
 * offsets. Each test makes its own sockets and temporary directories, so no test depends on
 * another's state.
 */
package pkg.com.master.ae.safevpn.utils

import android.app.Application
import android.content.Intent
import android.os.Looper
import java.io.File
import java.net.ServerSocket
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.path.createTempDirectory
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import pkg.com.master.ae.safevpn.clash.util.startClashService

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilsTest {

    /**
     * Records each tick's remaining time and counts finishes; the interval is fixed at 1000 ms, so
     * ticks fall on whole seconds.
     */
    private class Timer(millis: Long) : MyCountDownTimer(millis, 1000) {
        val ticks = mutableListOf<Long>()
        var finished = 0
        override fun onTick(millisUntilFinished: Long) {
            ticks += millisUntilFinished
        }

        override fun onFinish() {
            finished++
        }
    }

    @Test
    fun countDownIsCancelledUntilStartedAndAgainAfterFinishOrCancel() {
        val timer = Timer(0)
        // 首次 start 之前就是取消状态，调用方据此才会启动
        assertTrue(timer.mCancelled)
        // The 0 ms given at construction is replaced before start, so the countdown runs 3000 ms.
        timer.setMillisInFuture(3000)
        timer.start()
        assertFalse(timer.mCancelled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        // Looper times 0 and 1000 ms give ticks reporting 3000 and 2000; the next is due at 2000
        // ms, after the 1500 ms idled.
        assertEquals(listOf(3000L, 2000L), timer.ticks)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        // Another 2000 ms takes looper time to 3500, beyond the 3000 ms end, so onFinish has run
        // once.
        assertEquals(1, timer.finished)
        assertTrue(timer.mCancelled)

        val stopped = Timer(5000).start() as Timer
        shadowOf(Looper.getMainLooper()).idle()
        stopped.cancel()
        // After cancel, 6000 ms passes the 5000 ms end with no finish and no second tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
        assertTrue(stopped.mCancelled)
        assertEquals(1, stopped.ticks.size)
        assertEquals(0, stopped.finished)
    }

    @Test
    fun tcpPingTimesAConnectAndGivesMinusOneWhenNothingListens() {
        // The port is freed at once by closing its socket, so nothing listens there when probed.
        val closedPort = ServerSocket(0).use { it.localPort }
        ServerSocket(0).use { server ->
            val delay = VmTcpPingUtil.shared.pingTestWithTimeout("127.0.0.1", server.localPort, 3000)
            assertTrue(delay in 0..3000)
        }
        assertEquals(-1L, VmTcpPingUtil.shared.pingTestWithTimeout("127.0.0.1", closedPort, 1000))
    }

    @Test
    fun nodeListIsReadFromTheEncryptedConfigAndLeftDecryptedForTheCaller() {
        val dir = createTempDirectory().toFile()
        val yaml = """
            proxies:
              - {name: Japan-Tokyo, type: trojan, server: 127.0.0.1, port: 4431, password: p1, udp: true, sni: a.local}
              - {name: US-Dallas, type: trojan, server: 127.0.0.1, port: 4432, password: p2, udp: false, sni: b.local}
        """.trimIndent()
        // 与 decryptFile 相同的 AES/CFB 加密写入 config.yaml.enc
        val cipher = Cipher.getInstance("AES/CFB/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE, SecretKeySpec("0123456789abcdef0123456789abcdef".toByteArray(), "AES"),
            IvParameterSpec("abcdefghijklmnop".toByteArray())
        )
        // Only the encrypted file is written; getNodeDataList must decrypt it itself.
        File(dir, "config.yaml.enc").writeBytes(cipher.doFinal(yaml.toByteArray()))

        val nodes = VmParseYamlUtil.shared.getNodeDataList(dir.absolutePath)
        assertEquals(listOf("Japan-Tokyo", "US-Dallas"), nodes.map { it.name })
        assertEquals(4432, nodes[1].port)
        assertEquals("127.0.0.1", nodes[0].server)
        assertTrue(File(dir, "config.yaml").exists())
        // A directory without the encrypted file yields an empty list rather than an exception.
        assertTrue(VmParseYamlUtil.shared.getNodeDataList(createTempDirectory().toString()).isEmpty())
    }

    @Test
    fun whatEncryptRawGivesDecryptsBack() {
        val parser = Parser(Parser.KEY)
        assertEquals("Japan-Tokyo", parser.decrypt(parser.encryptRaw("Japan-Tokyo".toByteArray())))
    }

    @Test
    fun theVpnPermissionIsAskedForBeforeTheServiceStarts() {
        val app = RuntimeEnvironment.getApplication()
        val request = Intent("android.net.vpn.PREPARE")
        // With prepare returning this intent, VPN permission counts as not granted, so
        // startClashService must hand back that same intent and start no service.
        ShadowVpnService.setPrepareResult(request)
        assertSame(request, startClashService(app))
        assertNull(shadowOf(app).nextStartedService)
    }
}
