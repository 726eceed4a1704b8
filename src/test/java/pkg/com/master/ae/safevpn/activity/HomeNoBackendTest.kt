/*
 * Checks the home screen when every backend address refuses connections. Before any test runs, the
 * companion sets a system property that points Remote Config at a temporary JSON file. Every URL
 * in that file names one closed loopback port. The property is restored afterwards. The test waits
 * for the app's start-up bootstrap to flag a network error, builds the home activity, presses
 * connect, and then makes a listening socket the only base URL. It confirms that Try again starts
 * a fresh health check against that socket.
 */
package pkg.com.master.ae.safevpn.activity

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.remote.Remote
import pkg.com.master.ae.safevpn.clash.store.AppStore

/** The home screen when no backend answers: Remote Config names a closed port on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class HomeNoBackendTest {
    companion object {
        /**
         * Binds an ephemeral loopback port with a backlog of 1, and `use` closes it at once. The
         * resulting port number has nothing listening on it.
         */
        private val closed = "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        private var previousSource: String? = null

        @BeforeClass
        @JvmStatic
        fun pointAtNothing() {
            val source = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }
            // The `baseUrlJson` value is itself a JSON array encoded as a string, hence the
            // escaped quotes around the URL.
            source.writeText("""{"baseUrlJson": "[\"$closed\"]", "testUrl": "$closed/", "postAppOpenNewUrl": "$closed/"}""")
            // `setProperty` returns the earlier value, which is kept for `restore`.
            previousSource = System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.path)
        }

        @AfterClass
        @JvmStatic
        fun restore() {
            // Puts back the earlier value. When there was none, the property is cleared instead.
            previousSource?.let { System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, it) }
                ?: System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Polls for up to 20 s, naming `what` in the timeout message. Unlike `HomeMenuTest`'s
     * `waitFor`, it does not idle once more after success.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun connectingShowsTheConnectionFailedDialogAndRollsBack() {
        // The app's Clash service binding (Remote.launch in VmApplication) connects first.
        shadowOf(Looper.getMainLooper()).idle()
        // No health check has passed, so the backend calls go to the last base URL, also closed.
        AppStore(app).currentBaseUrl = closed
        // The start's bootstrap has found no base URL answering: home opens the initialize-failed dialog.
        waitFor("the bootstrap") { VmApplication.app.isNetError.get() }
        // Built only after `isNetError` is set, so the home screen starts up already seeing the
        // failed bootstrap.
        val home = Robolectric.buildActivity(VmHomeActivity::class.java).setup().get()
        val status = home.findViewById<TextView>(R.id.tv_status)
        // initView has looked for a profile and set the buttons up (the last one here).
        waitFor("the home screen") { home.findViewById<View>(R.id.add_time_2hour_btn).hasOnClickListeners() }
        // At this point the latest dialog is the initialize-failed one. It is kept so that later
        // dialogs can be told apart from it by identity.
        val initFailed = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.initialization_failed), shadowOf(initFailed).title.toString())

        home.findViewById<View>(R.id.bt_connection).performClick()
        // Needs a different dialog instance that has the same title, raised by the connect
        // attempt.
        waitFor("the failure dialog") {
            ShadowAlertDialog.getLatestAlertDialog()
                ?.let { it != initFailed && shadowOf(it).title.toString() == app.getString(R.string.initialization_failed) } == true
        }
        // The status text is back at its idle prompt and the Clash flag is off, which shows the
        // connection attempt was rolled back.
        assertEquals(app.getString(R.string.tap_connection), status.text.toString())
        assertFalse(Remote.broadcasts.clashRunning)

        // Its Try again reruns the bootstrap, which reads the base URL list anew (one listening now).
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            AppStore(app).baseUrlJson = "[\"http://127.0.0.1:${server.localPort}\"]"
            // With a 10 ms timeout, `accept` throws when nobody has connected yet, so
            // `runCatching` fails and the wait retries. Success means the bootstrap's check
            // reached this socket.
            server.soTimeout = 10
            // The positive button of the first, initialize-failed dialog.
            initFailed.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor("the bootstrap's health check") { runCatching { server.accept().close() }.isSuccess }
        }
    }
}
