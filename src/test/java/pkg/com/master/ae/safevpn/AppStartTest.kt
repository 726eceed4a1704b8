/*
 * Runs the app's first start end to end under Robolectric with native graphics. A BackendServer is
 * started once for the class, and the path of its remote config file is passed on through a system
 * property. The launcher activity from the manifest is built, and each activity it starts is built
 * in turn. runUntil pumps the main looper and starts the services the app requested, and follow
 * turns the last started intent into a live activity. The checks then read the stores and the
 * texts captured from each screen.
 */
package pkg.com.master.ae.safevpn

import android.app.Activity
import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import pkg.com.master.ae.safevpn.activity.VmHomeActivity
import pkg.com.master.ae.safevpn.activity.VmSplashPrivacyAct
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.store.UiStore

/**
 * The README's start command: the backend replacement up, the launcher activity started from the
 * manifest as Android would, the flow followed screen to screen; the reached screens' visible texts
 * are printed and each is written as target/start-<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    companion object {
        private lateinit var backend: BackendServer
        /**
         * Holds the property's earlier value, which stopBackend puts back only when there was one.
         */
        private var previousSource: String? = null

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer()
            // deleteOnExit removes the file when the JVM ends, not when this class finishes.
            val source = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }
            backend.writeRemoteConfig(source)
            // Pointing the property at the file the backend wrote before any test runs means the
            // app's start reads that config.
            previousSource = System.setProperty("firebase.remoteconfig.file", source.path)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.close()
            previousSource?.let { System.setProperty("firebase.remoteconfig.file", it) }
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper and the services the app started until [done] or the time runs out. */
    private fun runUntil(seconds: Int = 20, done: () -> Boolean): Boolean {
        // The deadline uses wall-clock time: seconds * 1000, so 20000 ms by default.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            // Each pass starts at most one requested service. Its class is loaded from the
            // intent's component, then the service is created and given one start command (flags
            // 0, startId 1), so services the app asked for actually run.
            shadowOf(app).nextStartedService?.let {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(it.component!!.className) as Class<Service>
                Robolectric.buildService(type, it).create().startCommand(0, 1)
            }
            // done is checked after the looper and services have run. A timeout returns false
            // instead of failing, which leaves the decision to the caller.
            if (done()) return true
            // The 50 ms pause lets work on other threads progress between passes.
            Thread.sleep(50)
        }
        return false
    }

    /** Opens the activity the current one started, as Android would. */
    private fun follow(from: Activity): Activity {
        // The activity's own started intent is tried first, then one started through the
        // application. With neither, error() throws, naming the screen.
        val intent = shadowOf(from).nextStartedActivity
            ?: shadowOf(app).nextStartedActivity
            ?: error("${from.javaClass.simpleName} opened nothing")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // Passing the intent gives the new activity its extras, and setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Collects the texts of visible TextViews with non-blank text, depth first. A hidden view
     * prunes its whole subtree, since isShown also checks its ancestors.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun show(activity: Activity): List<String> {
        val root = activity.window.decorView
        val shown = texts(root)
        println("== ${activity.javaClass.simpleName}")
        shown.forEach { println("  $it") }
        // A view not yet laid out has zero size, so both sides are raised to at least 1, because
        // createBitmap rejects zero.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File("target/start-${activity.javaClass.simpleName}.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return shown
    }

    @Test
    fun firstStartShowsPrivacyThenAgreeOpensHomeWithTheProfileGroup() {
        // The launch intent comes from the manifest's launcher entry, so the test starts whatever
        // activity the app declares rather than naming one.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(
            Class.forName(launch.component!!.className) as Class<Activity>, launch
        ).setup().get()
        // The launcher gets up to 20 s to start its next screen. The result is not checked,
        // because follow fails anyway if nothing started.
        runUntil { shadowOf(launcher).peekNextStartedActivity() != null }

        val privacy = follow(launcher)
        assertTrue(privacy is VmSplashPrivacyAct)
        // A 2 s run whose condition never holds only lets the privacy screen settle before it is
        // captured.
        runUntil(2) { false }
        show(privacy)

        privacy.findViewById<View>(R.id.btnAgree).performClick()
        // The agreement must already be stored by the click, before the next screen opens.
        assertTrue(AppStore(app).isAgreePrivacy)
        runUntil { shadowOf(privacy).peekNextStartedActivity() != null }
        val home = follow(privacy)
        assertTrue(home is VmHomeActivity)
        // The home bootstrap imports the backend's profile and takes its first proxy group as the
        // current one; in auto mode the title stays the "optimal location" text.
        val groups = BackendServer.DEFAULT_REGIONS + "LuxV"
        val reached = runUntil(30) { UiStore(app).setCurrentNowGroup in groups }
        val shown = show(home)
        println("current group: " + UiStore(app).setCurrentNowGroup)
        assertTrue("the profile's group became current", reached)
        assertTrue(shown.contains(app.getString(R.string.optimal_free)))
    }
}
