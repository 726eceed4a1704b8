/*
 * Drives VmHomeActivity through connect, disconnect, reward, timeout, version update and server
 * picking, with one BackendServer for the class and the app's Clash service behind Remote. Every
 * wait goes through waitFor, which alternates 50 ms of main-looper time with short real sleeps
 * until its condition holds or 20 s pass. Helpers do what Android or a user would: runVpnService
 * creates the TunService the app requested, report builds the report page and hands its result
 * back to home, and tap waits out the click throttle. Each test first bootstraps a profile, then
 * launches home, then taps.
 */
package pkg.com.master.ae.safevpn.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.TunService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.clash.remote.Remote
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.store.UiStore
import pkg.com.master.ae.safevpn.clash.util.stopClashService
import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.clash.util.withProfile
import pkg.com.master.ae.safevpn.ui.widget.dialog.DisconnectConfirmDialog

/**
 * The home screen driven as a user does, against the backend stand-in (stubs/backend) and the
 * Clash stand-in: the app bootstraps its profile from the backend, then the test taps the screen.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFlowTest {
    companion object {
        private lateinit var backend: BackendServer
        /**
         * The source property's value before this class set it. stopBackend puts it back, or
         * clears the property if there was none.
         */
        private var previousSource: String? = null

        /** The app reads the backend's address from Remote Config when it starts (VmApplication). */
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = BackendServer()
            // A recommended region whose only node is closed: its group has no reachable node.
            ((BackendServer::class.java.getDeclaredField("nodes").apply { isAccessible = true }
                .get(backend) as Map<*, *>)["France-Paris 01"] as ServerSocket).close()
            val source = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }
            backend.writeRemoteConfig(source)
            previousSource = System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.path)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            backend.close()
            previousSource?.let { System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, it) }
                ?: System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<VmHomeActivity>
    /**
     * Read through the controller each time, so it is valid only after launchHome has built the
     * activity.
     */
    private val home get() = controller.get()

    @Before
    fun setUp() {
        // The app's Clash service binding (Remote.launch in VmApplication) connects first.
        idle()
        // A null prepare result makes VpnService.prepare report the permission as already granted,
        // so a connect needs no consent screen.
        ShadowVpnService.setPrepareResult(null)
        // Each test starts with an empty request log, server version 1 and seven recommended
        // groups. Tests that change these rely on this reset.
        backend.requests.clear()
        backend.version = 1
        backend.recommendCount = 7
        AppStore(app).probabilityUploadUrlTest = "0"
    }

    @After
    fun tearDown() {
        // controller is set only once a test has launched home. pause, stop and destroy then run
        // its lifecycle down in order.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // The Clash stand-in's service state outlives the test (static), so the service is stopped.
        stopClashService(app)
        idle()
    }

    /**
     * Advances the main looper's clock by 50 ms and runs the tasks due in that time, so delayed
     * posts move forward with each wait pass.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Loops until condition holds. Once timeoutMs of real time has passed, check() fails with the
     * name of what was awaited. The condition is tested first, so one that is already true returns
     * without idling.
     */
    private fun waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
    }

    /** VmApplication's start (health check, version, subscription, profile) against the backend. */
    private fun bootstrap() {
        waitFor("the server profile") {
            // Both the stored profile URL and an active Clash profile must exist. runBlocking is
            // needed because withProfile is called from a plain lambda.
            AppStore(app).currentServerYamlUrl.isNotEmpty() && runBlocking { withProfile { queryActive() } } != null
        }
    }

    private fun launchHome() {
        // setup() runs create, start and resume, but the screen's init finishes later, hence the
        // wait below.
        controller = Robolectric.buildActivity(VmHomeActivity::class.java).setup()
        // initView has loaded the profile and set the buttons up (the last one here).
        waitFor("the home screen") { home.findViewById<View>(R.id.add_time_2hour_btn).hasOnClickListeners() }
    }

    private fun text(id: Int) = home.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) {
        // A second tap within throttleClicks' 1 s window is dropped, as for a user.
        Thread.sleep(1_100)
        home.findViewById<View>(id).performClick()
    }

    /** Android starts the VPN service that startClashService asked for. */
    private fun runVpnService() {
        waitFor("the VPN service start") {
            // generateSequence drains the started-service queue until the TunService intent
            // appears; other started services are dropped. Only create() is called on the
            // TunService.
            generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == TunService::class.java.name }
                ?.also { Robolectric.buildService(TunService::class.java, it).create() } != null
        }
        // Creating the service is not enough: the wait holds until Remote.broadcasts reports Clash
        // running.
        waitFor("the service running") { Remote.broadcasts.clashRunning }
    }

    /** The report page the home screen opened: shown, then left by its "+2 h" button or by back. */
    private fun report(plusTwoHours: Boolean = false): Intent {
        // Assigned inside the condition, so the matching intent outlives the wait.
        var opened: Intent? = null
        waitFor("the report page") {
            // nextStartedActivityForResult consumes its entry, so a start of another activity is
            // dropped and the next pass looks at the following one.
            opened = shadowOf(home).nextStartedActivityForResult?.intent
                ?.takeIf { it.component?.className == VmConnectReportActivity::class.java.name }
            opened != null
        }
        val page = Robolectric.buildActivity(VmConnectReportActivity::class.java, opened).setup().get()
        // A listener on star_l5 marks the page's content as set up.
        waitFor("the report page content") { page.findViewById<View>(R.id.star_l5)?.hasOnClickListeners() == true }
        page.findViewById<View>(if (plusTwoHours) R.id.result_add_hour2_btn else R.id.rlStart).performClick()
        waitFor("the report page to close") { page.isFinishing }
        // The page's result code and data reach home through receiveResult, because the two
        // activities are built separately.
        shadowOf(home).receiveResult(opened, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // The intent is returned so that callers can read which report type home asked for.
        return opened!!
    }

    /**
     * A full connect: tap, let the requested VPN service run, wait for the connected status text,
     * then take the report page home opens. A test that connects again repeats the whole sequence.
     */
    private fun connect(): Intent {
        tap(R.id.bt_connection)
        runVpnService()
        waitFor("the connected state") { text(R.id.tv_status) == app.getString(R.string.you_are_connected) }
        return report()
    }

    private fun connectionIds(path: String) = backend.reports(path).map { it.body!!["connectionId"].asString }

    @Test
    fun connectPatchesTheFastestNodeStartsTheServiceAndOpensTheConnectedReport() {
        // Both values are stored before bootstrap and home start, so this test's connect runs with
        // them.
        AppStore(app).apply { startUrlTestType = 2; startUrlTestDelay = 300 }
        bootstrap()
        launchHome()

        val opened = connect()
        // Type 1 is the report home opens after a connect. The disconnect and timeout tests expect
        // 3, and the picker test expects 2.
        assertEquals(1, opened.getIntExtra("vm_connect_report_activity_type", -1))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.countdown_time_layout).visibility)
        val left = home.currentTime
        // The countdown must drop below the value read right after connecting and stay above zero,
        // which shows it ticks without running out.
        waitFor("the countdown") { home.currentTime in 1 until left }

        // The best node of the recommended groups is the one chosen in the selector.
        val chosen = runBlocking { withClash { queryProxyGroup("LuxV", ProxySort.Default) } }.now
        assertEquals("LuxV->$chosen", UiStore(app).connectedNodeName)
        waitFor("the connect report") { backend.reports("/app/vpn/reportConnectedNode").isNotEmpty() }
        val connected = backend.reports("/app/vpn/reportConnectedNode").single().body!!
        assertTrue(connected["isSucceed"].asBoolean)
        assertTrue(connected["isAuto"].asBoolean)
        // The report's best node is the connected one's group, not the closed region's.
        assertEquals(chosen.substringBeforeLast(" "), connected["nodeStats"].asJsonArray.single().asJsonObject["name"].asString)
        // The time from the tap to the connection, not since 1970.
        assertTrue(backend.reports("/app/vpn/reportSelectNode").single().body!!["connectMillisecond"].asLong in 0 until 60_000)
        // The periodic URL test reports the selector's delays.
        waitFor("the url-test report") { backend.reports("/app/vpn/reportNodeDelay").isNotEmpty() }
        // Only the first delay report is checked, since later periodic ones may follow.
        assertEquals("url-test", backend.reports("/app/vpn/reportNodeDelay").first().body!!["delayType"].asString)
    }

    @Test
    fun disconnectAsksStopsTheServiceReportsAndOpensTheDisconnectedReport() {
        bootstrap()
        // Agree before the start's import: no profile nor subscription yet when home starts, so it
        // takes the local profile and imports anew. Connecting works after that, and after a relaunch.
        File(app.filesDir, "profiles.json").delete()
        // With both stored URLs empty and the profiles file gone, home finds neither a profile nor
        // a subscription when it starts.
        AppStore(app).apply { subscribeUrl = ""; currentServerYamlUrl = "" }
        launchHome()
        // This second bootstrap waits for home's own import to store a URL and make a profile
        // active.
        bootstrap()
        connect()

        tap(R.id.bt_connection)
        // The disconnect tap must open the confirm dialog. The service stops only after the
        // dialog's bt_disconnect is clicked.
        waitFor("the confirm dialog") { ShadowDialog.getLatestDialog() is DisconnectConfirmDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_disconnect).performClick()
        waitFor("the service stop") { !Remote.broadcasts.clashRunning }
        val opened = report()
        assertEquals(3, opened.getIntExtra("vm_connect_report_activity_type", -1))
        assertEquals(app.getString(R.string.tap_connection), text(R.id.tv_status))
        waitFor("the disconnect report") { backend.reports("/app/vpn/reportDisconnectedNode").isNotEmpty() }
        val disconnected = backend.reports("/app/vpn/reportDisconnectedNode").single().body!!
        assertTrue(disconnected["isAuto"].asBoolean)
        // The disconnect report must carry the same connectionId as the single connect report,
        // which ties the two to one session.
        assertEquals(connectionIds("/app/vpn/reportConnectedNode"), listOf(disconnected["connectionId"].asString))
        controller.pause().stop().destroy()
        launchHome()
        connect()
    }

    @Test
    fun rewardedAdAddsTwoHoursFromHomeAndFromTheReportPage() {
        bootstrap()
        launchHome()
        tap(R.id.bt_connection)
        runVpnService()
        // From the report page: its "+2 h" answers RESULT_OK, the home screen shows the rewarded ad.
        var before = home.currentTime
        report(plusTwoHours = true)
        // Two hours is 7,200,000 ms. The 60,000 ms slack allows for the countdown's ticks during
        // the ad, so the time must exceed before + 7,140,000 ms.
        waitFor("two more hours") { home.currentTime > before + 2 * 3_600_000 - 60_000 }

        // On home, once the button's 15 s cooldown is over.
        waitFor("the +2 h button") { home.findViewById<View>(R.id.add_time_2hour_btn).isClickable }
        // before is read again because the first reward already moved the time.
        before = home.currentTime
        tap(R.id.add_time_2hour_btn)
        waitFor("two more hours again") { home.currentTime > before + 2 * 3_600_000 - 60_000 }
    }

    @Test
    fun theServiceStopsWhenTheFreeTimeRunsOut() {
        // The countdown is cut to 30,000 ms so the free time runs out during the test. The stop
        // then opens the report of type 3.
        AppStore(app).adCountdownTime = 30_000
        bootstrap()
        launchHome()
        connect()
        waitFor("the time to run out") { !Remote.broadcasts.clashRunning }
        assertEquals(3, report().getIntExtra("vm_connect_report_activity_type", -1))
    }

    @Test
    fun theVersionPollRunsFromAFirstInstallAndUpdatesTheProfileWhenTheServerVersionChanges() {
        // Stored before home starts, so its version poll runs with the short delay of 200.
        AppStore(app).jobTimeTaskDelay = 200
        // First install: no profile yet when the home screen starts; it bootstraps one itself.
        launchHome()
        // Reassigned on each pass, because the folder name is the stored URL, which stays empty
        // until the profile arrives.
        var config = File("")
        waitFor("the server profile") {
            config = File(app.filesDir, "imported/${AppStore(app).currentServerYamlUrl}/config.yaml.enc")
            AppStore(app).currentServerYamlUrl.isNotEmpty() && config.exists()
        }
        // Marked old, so the update's new download shows.
        assertTrue(config.setLastModified(0))
        // Raising the server's version is the change the poll must notice.
        backend.version = 2
        // The server profile's current folder, read again: a bootstrap still running may import anew.
        waitFor("the profile update") {
            AppStore(app).currentVersion == 2 &&
                File(app.filesDir, "imported/${AppStore(app).currentServerYamlUrl}/config.yaml.enc").lastModified() > 0
        }
    }

    @Test
    fun aRegionChosenInTheServerPickerReconnectsToIt() {
        // Fewer recommended groups than 7, for the auto connect and the picker's reconnect.
        backend.recommendCount = 4
        bootstrap()
        launchHome()
        connect()

        // The channel info row opens the server picker for a result.
        tap(R.id.cl_channel_info)
        var pickerIntent: Intent? = null
        waitFor("the server picker") {
            pickerIntent = shadowOf(home).nextStartedActivityForResult?.intent
            pickerIntent != null
        }
        assertEquals(VmChannelSelectedActivity::class.java.name, pickerIntent!!.component!!.className)
        val picker = Robolectric.buildActivity(VmChannelSelectedActivity::class.java, pickerIntent).setup().get()
        assertEquals(app.getString(R.string.select_server), picker.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The picker's region list is searched until a TextView reading "Tokyo 01" appears.
        val region = waitForView(picker.findViewById(R.id.rv_country)) { it is TextView && it.text.toString() == "Tokyo 01" }
        // The region row (item of the country's inner list) takes the click.
        generateSequence(region) { it.parent as? View }.first { (it.parent as? View)?.id == R.id.rvChild }
            .performClick()
        waitFor("the picker to close") { picker.isFinishing }
        // Like report(), the picker's result is handed to home by hand.
        shadowOf(home).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        runVpnService()
        val opened = report()
        // Type 2 is the report after a reconnect from the picker. The chosen region becomes the
        // current node, auto optimal turns off, and Clash's LuxV selector points at it.
        assertEquals(2, opened.getIntExtra("vm_connect_report_activity_type", -1))
        assertEquals("Japan-Tokyo 01", UiStore(app).currentlyNodeName)
        assertFalse(UiStore(app).isAutoOptimal)
        assertEquals("Japan-Tokyo 01", runBlocking { withClash { queryProxyGroup("LuxV", ProxySort.Default) } }.now)
        // The manual connect's report carries none of the auto connect's nodes.
        waitFor("the manual connect report") { backend.reports("/app/vpn/reportConnectedNode").size == 2 }
        val manual = backend.reports("/app/vpn/reportConnectedNode").last().body!!
        // The two node lists of the manual report are read in order, and both must be empty.
        assertEquals(listOf(0, 0), listOf("nodeStats", "allNodeStats").map { manual[it].asJsonArray.size() })
    }

    /**
     * Searches depth first for the first view that matches. Each pass measures and lays out root
     * at 1080 by 4000 px, so a list that creates its rows only during layout has them ready to
     * search even though nothing is drawn.
     */
    private fun waitForView(root: View, match: (View) -> Boolean): View {
        fun find(view: View): View? = if (match(view)) view else
            (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var found: View? = null
        waitFor("a matching view") {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 4000)
            found = find(root)
            found != null
        }
        return found!!
    }

}
