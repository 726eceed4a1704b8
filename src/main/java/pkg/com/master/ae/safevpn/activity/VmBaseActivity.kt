/*
 * Provides a base for the app's screens that runs each subclass's suspend main() in a main-thread
 * coroutine scope owned by the activity. Lifecycle callbacks and remote service broadcasts are
 * turned into Event values on a channel that main() can read. onStart registers the activity as a
 * broadcast observer and onStop removes it, so service events arrive only while the activity is
 * started. finish() runs the action stored by defer() before really finishing. Helpers gate
 * screens on stored and device country values, choose the active profile from stored identifiers,
 * and decrypt a stored local config into a profile before committing it.
 */
package pkg.com.master.ae.safevpn.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat
import com.github.kr328.clash.service.remote.IFetchObserver
import com.github.kr328.clash.service.util.getImportedDir
import com.ironsource.mediationsdk.IronSource
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.remote.Broadcasts
import pkg.com.master.ae.safevpn.clash.remote.FilesClient
import pkg.com.master.ae.safevpn.clash.remote.Remote
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.store.UiStore
import pkg.com.master.ae.safevpn.clash.util.ActivityResultLifecycle
import pkg.com.master.ae.safevpn.clash.util.copyContentTo
import pkg.com.master.ae.safevpn.clash.util.withProfile
import pkg.com.master.ae.safevpn.log.Logtag
import pkg.com.master.ae.safevpn.utils.VmConfigUtil
import pkg.com.master.ae.safevpn.utils.decryptFile

abstract class VmBaseActivity : AppCompatActivity(),
    CoroutineScope by MainScope(), Broadcasts.Observer {
    val TAG = Logtag.VM_ACT_LOG
    val TAG_UPDATE = Logtag.VM_UPDATE_LOG
    val uiStore by lazy { UiStore(this) }
    val appStore by lazy { AppStore(this) }
    /**
     * Unlimited capacity means trySend from the callbacks never fails for lack of room, so events
     * queue up even while main() is not receiving.
     */
    val events = Channel<Event>(Channel.UNLIMITED)
    var activityStarted: Boolean = false
    /**
     * Holds only the latest operation passed to defer(); a later call replaces an earlier one.
     */
    private var defer: suspend () -> Unit = {}

    val clashRunning: Boolean
        get() = Remote.broadcasts.clashRunning

    /**
     * Set when finish() first runs and never reset, so further finish() calls are ignored while
     * the deferred action runs.
     */
    private var deferRunning = false

    /**
     * Gives each result request its own registry key: "0", then "1", and so on within this
     * activity.
     */
    private val nextRequestKey = AtomicInteger(0)

    enum class Event {
        ServiceRecreated,
        ActivityStart,
        ActivityStop,
        ClashStop,
        ClashStart,
        ProfileLoaded,
        ProfileChanged,
        ActivityOnResume,
    }

    fun defer(operation: suspend () -> Unit) {
        defer = operation
    }

    /**
     * Suspends until the launched contract returns. The callback resumes the suspended coroutine
     * with the result, and the work runs on the main thread because that is where the registry is
     * used.
     */
    suspend fun <I, O> startActivityForResult(
        contracts: ActivityResultContract<I, O>,
        input: I
    ): O =
        withContext(Dispatchers.Main) {
            val activity = this@VmBaseActivity

            val key = nextRequestKey.getAndIncrement().toString()
            val lifecycle = ActivityResultLifecycle()

            lifecycle.use { lifecycle, start ->
                suspendCoroutine<O> {
                    val registry = activity.activityResultRegistry
                    val callback = ActivityResultCallback<O> { v: O ->
                        it.resume(v)
                    }
                    val launcher = registry.register(key, lifecycle, contracts, callback)

                    // Called after register and before launch, so the lifecycle handed to the
                    // registry is started before the input is sent.
                    start()

                    launcher.launch(input)
                }
            }
        }

    override fun finishActivity(requestCode: Int) {
    }

    abstract suspend fun main()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setStatusBarUpperAPI21(resources.getColor(R.color.color_status_1))

        // main() runs in this activity's MainScope, so onDestroy's cancel() also stops it.
        launch {
            main()
        }
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
        events.trySend(Event.ActivityOnResume)
        // Checked on every resume; when the checks fail, the permission screen is opened but this
        // activity is left in place.
        if (!withPermission()) {
            startActivity<VmWithPermissionActivity>()
            return
        }
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this)
    }

    override fun onStart() {
        super.onStart()

        activityStarted = true
        Remote.broadcasts.addObserver(this)

        events.trySend(Event.ActivityStart)
        // The splash is considered only after at least 1000 ms since uiStore.lastActiveAtTime. For
        // example, last active at 5000 and now 5800 gives 800, so nothing happens.
        if (1000 <= System.currentTimeMillis() - uiStore.lastActiveAtTime) {
            if (VmApplication.app.showReenterSplash.get()) {

                // The timestamp is refreshed even when an ad is showing, but the flag is cleared
                // only when the splash is actually started, so it shows once until the flag is set
                // again.
                uiStore.lastActiveAtTime = System.currentTimeMillis()
                if (!VmApplication.app.isAdShowing.get()) {
                    VmApplication.app.showReenterSplash.set(false)
                    startActivity(Intent(this, VmSplashActivity::class.java))
                }
            }

        }

    }

    override fun onStop() {
        super.onStop()

        activityStarted = false
        Remote.broadcasts.removeObserver(this)

        events.trySend(Event.ActivityStop)
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops main() and every coroutine launched on this
        // scope.
        cancel()

        super.onDestroy()
    }

    /**
     * Finishing is postponed until the deferred action completes. NonCancellable lets
     * super.finish() still run in the finally block even if the scope is cancelled while defer()
     * is suspended.
     */
    override fun finish() {
        if (deferRunning) {
            return
        }

        deferRunning = true

        launch {
            try {
                defer()
            } finally {
                withContext(NonCancellable) {
                    super.finish()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }


    /**
     * Up navigation is handled as a back press; returning true marks the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()

        return true
    }

    /**
     * Each broadcast callback maps to exactly one Event; onStopped ignores its cause.
     */
    override fun onProfileChanged() {
        events.trySend(Event.ProfileChanged)
    }

    override fun onProfileLoaded() {
        events.trySend(Event.ProfileLoaded)
    }

    override fun onServiceRecreated() {
        events.trySend(Event.ServiceRecreated)
    }

    override fun onStarted() {
        events.trySend(Event.ClashStart)
    }

    override fun onStopped(cause: String?) {
        events.trySend(Event.ClashStop)
    }

    /**
     * Clears translucent status, lets the window draw the bar background, and sets its color. The
     * content's first child, if any yet, is made to fit system windows, and light status bar icons
     * are requested.
     */
    fun setStatusBarUpperAPI21(@ColorInt color: Int) {
        val w = window
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        w.statusBarColor = color
        val mContentView = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        mContentView.getChildAt(0)?.fitsSystemWindows = true

        val windowInsetCompat = WindowCompat.getInsetsController(w, w.decorView)
        windowInsetCompat?.isAppearanceLightStatusBars = true

    }

    open fun shouldDisplayHomeAsUpEnabled(): Boolean {
        return true
    }

    /**
     * Returns false when the stored ipCountryCode is "IR" or "RU". Any other value, for example
     * "DE", falls through to withIso().
     */
    fun withPermission(): Boolean {
        val ipCountryCode = appStore.ipCountryCode
        val res = ipCountryCode != "IR" && ipCountryCode != "RU"
        return if (res) {
            withIso()
        } else {
            res
        }
    }

    /**
     * Returns false only when VmConfigUtil.getCountryCode returns "432" or "250".
     */
    fun withIso(): Boolean {
        val countryCode: String = VmConfigUtil.getCountryCode(this)
        if ("432" == countryCode || "250" == countryCode) {
            return false
        }
        return true
    }

    /**
     * Does nothing while the service is running. Otherwise it marks local use off and activates
     * each imported profile whose uuid string equals currentServerYamlUrl. A null uuid throws at
     * the !!, and that exception is caught and printed like any other.
     */
    suspend fun setActiveServer() {
        if (clashRunning) {
            return
        }
        appStore.isUseLocal = false
        try {
            withProfile {
                val list = queryAll()
                if (list.isEmpty()) return@withProfile
                list.forEach { profile ->
                    if (profile.uuid!!.toString() == appStore.currentServerYamlUrl && profile.imported) {
                        setActive(profile)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same matching as setActiveServer but without the running check or the imported requirement,
     * and it flags local use on.
     */
    suspend fun setActiveLocal() {
        appStore.isUseLocal = true
        try {
            withProfile {
                val list = queryAll()
                if (list.isEmpty()) return@withProfile
                list.forEach { profile ->
                    if (profile.uuid!!.toString() == appStore.currentLocalYamlUrl) {
                        setActive(profile)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads <imported dir>/<currentLocalYamlUrl>/config.yaml.enc, decrypts it into the profile's
     * "<uuid>/config.yaml" document, patches the profile, then commits it. A missing file, a
     * malformed UUID or a null profile throws, and the exception is caught and printed.
     */
    suspend fun updateCommitLocalClash() {
        try {
            val path =
                getImportedDir(this).absolutePath + "/" + appStore.currentLocalYamlUrl + "/" + "config.yaml.enc"
            val inputStream = FileInputStream(File(path))
            withProfile {
                val uuid = UUID.fromString(appStore.currentLocalYamlUrl)
                val profile = queryByUUID(uuid)
                val profileUuid = profile?.uuid
                val uri = FilesClient(this@VmBaseActivity).buildDocumentUri("$profileUuid/config.yaml")
                copyContentTo(
                    this@VmBaseActivity.contentResolver,
                    decryptFile(inputStream),
                    uri
                )
                patch(profileUuid!!, profile!!.name, "", 0)
                // Inside the observer, launch resolves to this block's scope, so coroutineScope
                // does not return until any store update launched there has finished.
                coroutineScope {
                    commit(
                        profileUuid,
                        IFetchObserver { status ->
                            launch {
                                AppStore(this@VmBaseActivity).currentLocalYamlUrl =
                                    profileUuid.toString()
                            }
                        }
                    )
                }


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
