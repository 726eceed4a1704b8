/*
 * Drives the home screen's menus through a Robolectric controller that is built fresh for each
 * test, after the privacy flag is set. Click handlers, the drawer's slide and ad loading all
 * finish asynchronously. So the helpers advance the paused main looper in 50 ms steps and poll
 * until a condition holds. Each launched screen is read from the application's shadow queue in
 * launch order, so every `started()` call consumes exactly one intent. Global switches such as
 * `Remote.broadcasts.clashRunning` and the `LoLAds` config are set directly to reach each branch.
 */
package pkg.com.master.ae.safevpn.activity

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.zenredex.apex.ok.google.adlibrary.LoLAds
import java.security.Permission
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.ads.LolAdWrapper
import pkg.com.master.ae.safevpn.clash.remote.Remote
import pkg.com.master.ae.safevpn.clash.store.AppStore

/**
 * The home screen's menus as a user reaches them: the drawer (left button, and the right button
 * behind the inst_branch_drawer ad), its App proxy / About / Share rows, and back twice to exit.
 * No backend: the default Remote Config source points the app at 127.0.0.1:9.
 */
@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    /**
     * Re-read on every access; this is the same application object whose stores the activity
     * writes and whose started-intent queue the tests read.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned in `setUp`. `tearDown` assumes it is set.
     */
    private lateinit var controller: ActivityController<VmHomeActivity>
    private val home get() = controller.get()
    /**
     * Looked up on each access. The layout's `R.id.root` view must be the `DrawerLayout`, or the
     * first use of this property throws a `ClassCastException`.
     */
    private val drawer get() = home.findViewById<DrawerLayout>(R.id.root)

    @Before
    fun setUp() {
        // Written before the activity is built, so `setup()` runs against an agreed privacy state.
        AppStore(app).isAgreePrivacy = true
        controller = Robolectric.buildActivity(VmHomeActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        // Any exception from the lifecycle calls is swallowed, so teardown cannot replace the
        // test's own result, for instance after the back test has already finished the activity.
        runCatching { controller.pause().stop().destroy() }
    }

    private fun idle() {
        // Moves the paused looper's clock ahead 50 ms and runs every task that is due by then,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Robolectric draws no frames; the drawer's slide advances on draw, so a frame is stood in.
        drawer.computeScroll()
    }

    /**
     * Polls against real time for up to 10 s, throwing `IllegalStateException("timed out")` on
     * expiry. Each round idles the looper, then sleeps 20 ms so background threads can post their
     * results. The idle after success flushes work that the met condition triggered.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    /** Taps a view once its click handler is bound (the home screen binds them after its setup). */
    private fun tap(id: Int) = waitFor { home.findViewById<View>(id).performClick() }

    /**
     * Throws a `NullPointerException` when nothing was launched. Use
     * `shadowOf(app).nextStartedActivity` directly to assert that no launch happened.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity!!

    @Test
    fun drawerRowsOpenAppProxyAboutAndTheShareChooser() {
        // `tap` clicks exactly once: `performClick` returns false while no listener is bound, and
        // its first true result both ends the wait and is the click itself.
        tap(R.id.rlStart)
        waitFor { drawer.isDrawerOpen(GravityCompat.START) }

        // While connected the app list is not opened, only a prompt shown.
        Remote.broadcasts.clashRunning = true
        tap(R.id.llAppProxy)
        // A null result shows the app list was not queued for launch.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.app_proxy_prompt), ShadowToast.getTextOfLatestToast())
        Remote.broadcasts.clashRunning = false
        // `tap` cannot notice a click the throttle drops, because `performClick` still returns
        // true. Waiting out the window is therefore the only guard before the second tap on the
        // same row.
        Thread.sleep(1_100) // past throttleClicks' window
        tap(R.id.llAppProxy)
        // The checks consume intents in tap order: App proxy first, then About.
        assertEquals(VmAppProxyActivity::class.java.name, started().component!!.className)
        tap(R.id.llAbout)
        assertEquals(VmAboutActivity::class.java.name, started().component!!.className)

        tap(R.id.llShare)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent in `EXTRA_INTENT`.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // `share_content` is formatted with the package name. The text must end in `id=<package>`,
        // so the shared text finishes with a link that names this app.
        assertEquals(app.getString(R.string.share_content, app.packageName), text)
        assertTrue(text.endsWith("id=" + app.packageName))
    }

    @Test
    fun rightButtonOpensTheDrawerFirstLoadingThenShowingTheDrawerAd() {
        // The default ad config has no inst_branch_drawer place; Remote Config would deliver it.
        val place = "\"VpnMaster_inst_branch_drawer\": {\"data\": [{\"config\": [[\"admob_inst\", " +
            "{\"ca-app-pub-0000000000000000/0000000009\": 100}]], \"showIntervalEnable\": false}]}"
        // Inserts the place right after the first `{` of the stored ad JSON, so it becomes the
        // first key. For example, `{"a":1}` becomes `{<place>,"a":1}`. This relies on `adJson`
        // starting with an object brace.
        LoLAds.setAdConfig(AppStore(app).adJson.replaceFirst("{", "{$place,"))

        // No ad cached: the drawer opens at once and the ad is loaded for the next time.
        tap(R.id.rlEnd)
        waitFor { drawer.isDrawerOpen(GravityCompat.START) }
        waitFor { LolAdWrapper.shared.hasCache("inst_branch_drawer") }
        // Still 0, showing no ad was shown on this first tap.
        assertEquals(0L, AppStore(app).lastAdClickedAt)

        // Closed so that the next opening can be observed on its own.
        drawer.closeDrawer(GravityCompat.START)
        waitFor { !drawer.isDrawerOpen(GravityCompat.START) }
        Thread.sleep(1100) // past the button's 1 s click throttle

        // Ad cached: it is shown, and the drawer opens once it closes.
        tap(R.id.rlEnd)
        // The drawer opens here only after the ad closes, so this wait also covers showing and
        // dismissing the ad.
        waitFor { drawer.isDrawerOpen(GravityCompat.START) }
        assertTrue(AppStore(app).lastAdClickedAt > 0) // written when the ad closed
    }

    private fun pressBack() {
        // Both key events are sent, because `Activity` acts on back at key-up, after tracking the
        // key-down.
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun backOnceWarnsAndTwiceWithinTwoSecondsExits() {
        // Waits for the buttons to be bound, as a sign that the home screen's setup is done before
        // back is pressed.
        waitFor { home.findViewById<View>(R.id.rlStart).hasOnClickListeners() }
        pressBack()
        assertFalse(home.isFinishing)
        assertEquals(app.getString(R.string.tap_twice_to_exit), ShadowToast.getTextOfLatestToast())

        // The second press ends the process; the exit is caught here so the test JVM lives on.
        var exitStatus: Int? = null
        val previous = System.getSecurityManager()
        // Every permission check is allowed, so only `System.exit` is intercepted. `checkExit`
        // records the status and throws, which stops the JVM from terminating.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("exit $status")
            }
        })
        try {
            // `runCatching` absorbs the `SecurityException` that leaves `pressBack` through the
            // exit call. The `finally` block restores the previous manager even if something else
            // throws.
            runCatching { pressBack() }
        } finally {
            System.setSecurityManager(previous)
        }
        // Shows that the exit was requested with status 0.
        assertEquals(0, exitStatus)
        idle() // VmBaseActivity.finish() finishes through a coroutine
        assertTrue(home.isFinishing)
    }
}
