/*
 * Runs the README example under Robolectric with the shadowed tun builder and local sockets. One
 * SsHost drives two configs in turn, the second being a copy switched to Trojan on port 443, and
 * prints the states each run reported, by name.
 */
package com.dralarex.shadowsocks

import android.app.Application
import com.tordevio.core.util.IPUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** README example: an SS and a Trojan config started and stopped, printing the states seen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowTunBuilder::class, ShadowLocalSocket::class, ShadowLocalServerSocket::class])
class SsExample {
    @Test
    fun run() {
        val host = SsHost(RuntimeEnvironment.getApplication())
        // Maps each int constant of Constants.State to its field name by reflection; every public
        // field there must be a static int, or getInt(null) throws.
        val names = Constants.State::class.java.fields.associate { it.getInt(null) to it.name }
        for (config in listOf(SsHost.ssConfig(), SsHost.ssConfig().apply { name = "Line 2"; proto = "TROJAN"; remotePort = 443 })) {
            // The host keeps every state since it was created, so clearing the list per config
            // keeps one run's states apart from the next.
            host.states.clear()
            val states = host.run(config)
            println("${config.name} ${config.proto}: " + states.joinToString(" -> ") { names[it]!! })
        }
    }
}
