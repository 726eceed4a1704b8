/*
 * Measures how long a TCP connect to a host and port takes, returning milliseconds or -1 on any
 * failure; the shared companion instance is created lazily.
 */
package pkg.com.master.ae.safevpn.utils

import java.net.InetSocketAddress
import java.net.Socket

/**
 * TCP ping：计时建立一次 TCP 连接，返回毫秒；连不上或超时返回 -1。
 */
class VmTcpPingUtil {
    companion object {
        val shared: VmTcpPingUtil by lazy { VmTcpPingUtil() }
    }

    fun pingTestWithTimeout(host: String, port: Int, timeoutMs: Long): Long {
        val start = System.currentTimeMillis()
        return try {
            // The timing includes name resolution done by InetSocketAddress. The socket is closed
            // right after connecting, with no data sent.
            Socket().use { it.connect(InetSocketAddress(host, port), timeoutMs.toInt()) }
            System.currentTimeMillis() - start
        } catch (e: Exception) {
            -1L
        }
    }
}
