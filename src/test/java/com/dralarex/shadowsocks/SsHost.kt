/*
 * Lets the VPN service run on the JVM. Robolectric shadows replace the tun builder, Android local
 * sockets and per-uid traffic counters. SsHost fills FobSs's static fields, creates the service,
 * binds to it and records every state the binder reports. run() starts one config and waits for it
 * to connect or stop. If it connected, run() does the caller's work and then stops it. In every
 * case it waits until no child engine process is left, then returns the states seen.
 */
package com.dralarex.shadowsocks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.dralarex.shadowsocks.database.SsConfig
import com.dralarex.shadowsocks.log.CommonLog
import com.dralarex.shadowsocks.log.ConnectLogManager
import com.dralarex.shadowsocks.log.LogUploadManager
import com.dralarex.shadowsocks.notification.ServiceNotification
import com.dralarex.shadowsocks.notification.SsNotification
import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.utils.Parser
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.tordevio.core.FobApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import java.io.FileDescriptor
import java.io.InputStream
import java.io.OutputStream
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.util.WeakHashMap
import java.net.InetAddress
import retrofit2.Retrofit
import java.io.File
import java.time.Duration
import java.util.Collections

/**
 * Robolectric as the system's VPN manager: the builder's address, route and DNS calls (whose
 * Android-only address parsing the JVM lacks) are checked and recorded; establish() hands out a
 * file standing for the tun device and keeps what was built in [tun].
 */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    /**
     * The builder Robolectric is shadowing, returned from each call so chained builder calls keep
     * working.
     */
    @RealObject lateinit var builder: VpnService.Builder
    private val built = mutableListOf<String>()

    private fun add(kind: String, address: String, prefix: Int? = null): VpnService.Builder {
        InetAddress.getByName(address.also { require(it.first().isLetterOrDigit() || it.startsWith(":")) })
        built += "$kind $address" + (prefix?.let { "/$it" } ?: "")
        return builder
    }

    @Implementation fun addAddress(address: String, prefix: Int) = add("address", address, prefix)
    @Implementation fun addRoute(address: String, prefix: Int) = add("route", address, prefix)
    @Implementation fun addDnsServer(address: String) = add("dns", address)

    @Implementation
    fun establish(): ParcelFileDescriptor {
        // A copy, so later calls on this builder do not change what the test reads.
        tun = built.toList()
        // A new empty temp file, opened read-write, acts as the tun descriptor, so whatever the
        // service reads or writes goes to a plain file.
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /**
         * Volatile, so a read from another thread sees the list from the latest establish().
         */
        @Volatile var tun = listOf<String>()
    }
}

/** Robolectric has no Android unix sockets: LocalSocket/LocalServerSocket over the JVM's. */
@Implements(LocalSocket::class)
class ShadowLocalSocket {
    /**
     * Set by ShadowLocalServerSocket.accept on the accepted socket; the stream getters throw on
     * null until it is set.
     */
    var channel: SocketChannel? = null
    private var server: ServerSocketChannel? = null
    /**
     * A fresh descriptor object per socket, used only as the map key that links bind() to the
     * LocalServerSocket built from it.
     */
    private val fd = FileDescriptor()

    @Implementation
    fun bind(address: LocalSocketAddress) {
        // The socket's name is used as a file path for a JVM unix-domain server, which is why
        // SsHost keeps BASE short.
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(address.name))
        // Handed over through the map keyed by this fd; the LocalServerSocket(fd) constructor
        // removes the entry, so each bind feeds one server socket.
        servers[fd] = server!!
    }

    @Implementation fun getFileDescriptor() = fd
    @Implementation fun getInputStream(): InputStream = Channels.newInputStream(channel!!)
    @Implementation fun getOutputStream(): OutputStream = Channels.newOutputStream(channel!!)
    @Implementation fun getAncillaryFileDescriptors(): Array<FileDescriptor>? = null
    @Implementation fun close() { channel?.close(); server?.close() }

    companion object {
        /**
         * Weak keys let an fd that no server was built from be collected; the synchronized wrapper
         * guards concurrent access.
         */
        val servers = Collections.synchronizedMap(WeakHashMap<FileDescriptor, ServerSocketChannel>())
    }
}

@Implements(LocalServerSocket::class)
class ShadowLocalServerSocket {
    private lateinit var server: ServerSocketChannel

    /**
     * Takes the channel that ShadowLocalSocket.bind stored for this fd; the !! fails at once when
     * the fd was never bound or was already used.
     */
    @Implementation fun __constructor__(fd: FileDescriptor) { server = ShadowLocalSocket.servers.remove(fd)!! }
    /**
     * Blocks until a client connects, then gives the new LocalSocket's shadow the accepted channel
     * so its streams work.
     */
    @Implementation fun accept(): LocalSocket = LocalSocket().also { Shadow.extract<ShadowLocalSocket>(it).channel = server.accept() }
    @Implementation fun close() = server.close()
}

/** The app's own byte counters, as its traffic moves them. */
@Implements(TrafficStats::class)
class ShadowUidTraffic {
    companion object {
        /**
         * Tests raise these totals to simulate traffic; both getters ignore uid and report the
         * same numbers for any app.
         */
        @Volatile var rx = 0L
        @Volatile var tx = 0L
        @JvmStatic @Implementation fun getUidRxBytes(uid: Int) = rx
        @JvmStatic @Implementation fun getUidTxBytes(uid: Int) = tx
    }
}

/** The host's part: fill FobSs, create the channels, bind the service, watch its states. */
class SsHost(context: Context) {
    /**
     * Synchronized because the binder callback can add states while the test reads them; run()
     * returns a copy.
     */
    val states: MutableList<Int> = Collections.synchronizedList(mutableListOf<Int>())
    val binder: BaseService.ServiceBinder

    init {
        // A fresh temp directory per host. A short path keeps the unix socket paths under it
        // within the system's length limit.
        Constants.Path.BASE = java.nio.file.Files.createTempDirectory("ss").toString() // short: unix socket paths
        // Engine executables are run from stubs/native, resolved against the working directory.
        Constants.Path.EXE = File("stubs/native").absolutePath
        FobApp.context = context
        FobSs.sContext = context
        FobSs.sMainCls = Activity::class.java
        FobSs.sBootCls = Activity::class.java
        FobSs.appPref = AppPreferences(context, Parser(Parser.KEY))
        FobSs.commonLog = CommonLog(true)
        // Empties the recorded events, so assertions about logged events see only this host's.
        FirebaseAnalytics.instance.events.clear()
        // A loopback base URL, so upload requests never leave the machine.
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1:9/").build().create(ApiService::class.java)
        FobSs.connectLogManager = ConnectLogManager(api, Gson(), FobSs.appPref, LogUploadManager(api, Gson()))
        FobSs.ssNotification = SsNotification(context, ServiceNotification(context, channel = SsNotification.SS_NOTIFICATION_CHANNEL_STATUS_ID))
        FobSs.ssNotification.createNotificationChannels()
        // create() runs onCreate. The service is only bound, never started by command, so
        // everything goes through the binder.
        val service = Robolectric.buildService(ShadowsocksVpnService::class.java).create().get()
        binder = service.onBind(Intent(Constants.Action.SERVICE)) as BaseService.ServiceBinder
        // Appends each reported state in order; the second callback argument is ignored.
        binder.registerCallback { state, _ -> states += state }
    }

    /** Runs the main looper until [done] holds (or 15 s pass). */
    fun waitFor(done: () -> Boolean): Boolean {
        // Allows 15 s of wall time, checked after each step. done() is evaluated once more at the
        // end, so a late success still counts.
        val end = java.lang.System.currentTimeMillis() + 15_000
        while (!done() && java.lang.System.currentTimeMillis() < end) {
            // Advances Robolectric's main looper by 200 ms of virtual time so posted and delayed
            // tasks run, then sleeps 50 ms of real time for engine threads and processes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
        return done()
    }

    fun run(config: SsConfig, whileConnected: () -> Unit = {}): List<Int> {
        // Stored in preferences before the start, so it matches the config being run.
        FobSs.appPref.lineName = config.name
        binder.use(config)
        // Either outcome ends the wait, since a config that fails reports STOPPED without ever
        // connecting.
        waitFor { binder.state == Constants.State.CONNECTED || Constants.State.STOPPED in states }
        if (binder.state == Constants.State.CONNECTED) {
            whileConnected()
            // Stopped only when connected; a failed start is already heading to STOPPED on its
            // own.
            binder.stop()
        }
        // Also waits for child processes to exit, so the next run or assertion starts with no
        // engines alive.
        waitFor { binder.state == Constants.State.STOPPED && engines() == 0L }
        return states.toList()
    }

    companion object {
        /** Engine processes (the stand-in executables) this JVM is running. */
        fun engines() = ProcessHandle.current().children().filter { it.isAlive }.count()

        /**
         * A loopback server on port 8388 with a fixed password and cipher, the baseline the tests
         * adjust with apply.
         */
        fun ssConfig() = SsConfig("Line 1", "127.0.0.1", "secret", "aes-256-cfb", 8388)
    }
}
