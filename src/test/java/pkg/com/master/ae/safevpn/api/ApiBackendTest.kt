/*
 * Runs the app's backend client against a local `BackendServer` on 127.0.0.1. Each `setUp`
 * attaches a `VmApplication` over the Robolectric application, initialises `Global` and `Remote`,
 * and points `AppStore` at the server's base and event URLs. Each test then calls the client and
 * polls with `await` until a store value, a callback result or a recorded request appears. The
 * server keeps requests by path, so assertions read the query or JSON body the app sent.
 */
package pkg.com.master.ae.safevpn.api

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.telephony.TelephonyManager
import backend.BackendServer
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.service.util.importedDir
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.activity.VmCommonClashListener
import pkg.com.master.ae.safevpn.clash.remote.Remote
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.util.withProfile
import pkg.com.master.ae.safevpn.firebase.RemoteConfig
import pkg.com.master.ae.safevpn.model.OptimalBean
import pkg.com.master.ae.safevpn.utils.initAppEventData

/**
 * The app's backend client against the backend replacement on 127.0.0.1. VmApplication's own
 * onCreate would first reach the default (unroutable) addresses, so the test builds the pieces it
 * sets up (Global, Remote, VmApplication.app) over a plain Application.
 */
/** A VmApplication over [base], attached as Android attaches one; its onCreate not yet run. */
internal fun vmApplicationOver(base: Context) = VmApplication().also {
    // Calls `ContextWrapper`'s protected `attachBaseContext` by reflection so the new application
    // resolves resources and files through `base`. A `ContextWrapper` accepts a base context only
    // once.
    ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        .apply { isAccessible = true }.invoke(it, base)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiBackendTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance for each test, so every test gets its own server.
     */
    private val server = BackendServer()
    private lateinit var appStore: AppStore
    /**
     * Binds a free port and closes it, leaving a URL on which nothing listens.
     */
    private val deadUrl = "http://127.0.0.1:" + ServerSocket(0).run { close(); localPort }

    @Before
    fun setUp() {
        // Assigned first, since the client code reads `VmApplication.app`.
        VmApplication.app = vmApplicationOver(app)
        Global.init(app)
        Remote.launch()
        appStore = AppStore(app)
        appStore.currentBaseUrl = server.baseUrl
        appStore.postAppOpenNewUrl = server.eventUrl
    }

    @After
    fun tearDown() = server.close()

    /**
     * Returns the first non-null value, idling the looper between polls for up to 15 s. `fail`
     * already throws. The `throw` after it only gives the function a result type.
     */
    private fun <T : Any> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        fail("timed out")
        throw AssertionError()
    }

    @Test
    fun bootstrapChoosesTheAnsweringBaseUrlAndImportsTheSubscription() = runBlocking {
        server.version = 3
        server.isoCode = "IR"
        // a malformed entry fails its own check only
        appStore.baseUrlJson = """["$deadUrl", "http://bad host/", "${server.baseUrl}"]"""
        // The current URL is dead too, so the bootstrap has to fall back to the list.
        appStore.currentBaseUrl = deadUrl

        LuxCommonVpnUtil.shared.init(app)
        // The subscription's yaml id becomes available once the import finishes. It is also the
        // uuid of the imported profile.
        val uuid = await { appStore.currentServerYamlUrl.ifEmpty { null } }

        assertEquals(server.baseUrl, appStore.currentBaseUrl)
        assertTrue(appStore.basicUrlConfirmation)
        assertEquals(3, appStore.currentVersion)
        // The subscribe URL is built from the chosen base URL and the package name.
        assertEquals("${server.baseUrl}/sub/clash?pkgName=${app.packageName}&type=clash", appStore.subscribeUrl)
        assertEquals("clash", appStore.protocolStatus)
        assertEquals("IR", await { appStore.ipCountryCode.ifEmpty { null } })
        val profile = withProfile { queryAll() }.single()
        assertEquals(uuid, profile.uuid.toString())
        // The profile name carries the server's version, 3.
        assertEquals("VpnMaster3", profile.name)
        assertTrue(profile.imported)
        // The imported config is stored encrypted under `importedDir/<uuid>`.
        assertTrue(File(app.importedDir, "$uuid/config.yaml.enc").exists())
        // The version was asked for with the key the app passes.
        assertEquals("SubscribeUrl", server.reports("/app/vpn/getCurrentVersion").single().query["key"])
    }

    /**
     * Whichever callback runs first sets `result`: a node list on success, or the exception on
     * error.
     */
    private fun recommend(keyword: String): Any {
        var result: Any? = null
        val listener = object : VmCommonClashListener {
            override fun onNodesReceived(nodesList: MutableList<String>) { result = nodesList }
            override fun onError(e: Exception?) { result = e }
        }
        LuxCommonVpnUtil.shared.getCountryRecommendNodes(keyword, "clash", listener)
        return await { result }
    }

    @Test
    fun failRepliesReachTheFailureBranches() {
        val error = recommend("Atlantis") as Exception
        // A keyword the server has no nodes for comes back as an error that names it.
        assertEquals("No nodes for \"Atlantis\"", error.message)

        // A reply the server cannot read (other key) is a "Fail": the subscription callback fails.
        appStore.keyPasswordKeyString = "another-key-16by"
        var failure: String? = null
        LuxCommonVpnUtil.shared.initSubscribeUrl(1, app, object : LuxCallback {
            override fun onSuccess(data: String) = fail("no success expected")
            override fun onFailure(message: String?) { failure = message }
        })
        // The failure message is the empty string, and the stored subscribe URL is cleared to
        // empty as well.
        assertEquals("", await { failure })
        assertEquals("", appStore.subscribeUrl)
    }

    /**
     * The body of the latest request recorded at `path`.
     */
    private fun report(path: String): JsonObject = await { server.reports(path).lastOrNull()?.body }

    @Test
    fun connectAndDisconnectReportsArriveWithTheAppsFields() {
        appStore.protocolStatus = "clash"
        LuxCommonVpnUtil.shared.reportConnectedNode(
            true, "", "clash", true, "c-1", 120, 340, "wifi",
            listOf(OptimalBean("Japan-Tokyo", 120)), listOf(OptimalBean("Japan-Tokyo", 120), OptimalBean("France-Paris", 300))
        )
        val connected = report("/app/vpn/reportConnectedNode")
        assertEquals("c-1", connected["connectionId"].asString)
        assertTrue(connected["isSucceed"].asBoolean)
        // `delayType` is not among the arguments. The client fills in `tcpPing` itself.
        assertEquals("tcpPing", connected["delayType"].asString)
        assertEquals(340, connected["urlTestMillisecond"].asInt)
        assertEquals("Japan-Tokyo", connected.getAsJsonArray("nodeStats")[0].asJsonObject["name"].asString)
        assertEquals(2, connected.getAsJsonArray("allNodeStats").size())

        LuxCommonVpnUtil.shared.reportCurrentConnectedNode("c-1", 900, "LuxV->Japan-Tokyo 01")
        val selected = report("/app/vpn/reportSelectNode")
        assertEquals("LuxV->Japan-Tokyo 01", selected["name"].asString)
        assertEquals(900, selected["connectMillisecond"].asInt)

        LuxCommonVpnUtil.shared.reportDisconnectedNode("c-1", false)
        val disconnected = report("/app/vpn/reportDisconnectedNode")
        assertEquals("c-1", disconnected["connectionId"].asString)
        assertFalse(disconnected["isAuto"].asBoolean)

        LuxCommonVpnUtil.shared.connectionFailReport(1, "c-2", true)
        // `connectionFailReport` posts to the same path, so this waits for a second report, which
        // must carry `isSucceed` false.
        await { server.reports("/app/vpn/reportConnectedNode").takeIf { it.size == 2 } }
        assertFalse(report("/app/vpn/reportConnectedNode")["isSucceed"].asBoolean)
    }

    @Test
    fun eventsAreUploadedToThePostAppOpenUrl() {
        // Posts a `connect_failed` event whose data maps the given key to the given message.
        initAppEventData("yaml-error", "yaml file not found")
        val event = await { server.events.firstOrNull() }
        assertEquals("connect_failed", event["eventName"].asString)
        assertEquals("yaml file not found", event.getAsJsonObject("data")["yaml-error"].asString)

        // The permission and the network type are set before `init`, so `app_open` carries LTE's
        // integer constant as a string.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        UploadEventName.shared.init(app)
        val open = await { server.events.firstOrNull { it["eventName"].asString == "app_open" } }
        assertEquals(app.packageName, open["pkgName"].asString)
        assertTrue(open.getAsJsonObject("data").has("build_model"))
        assertEquals("${TelephonyManager.NETWORK_TYPE_LTE}", open.getAsJsonObject("data")["tele_getnetworktype"].asString)
    }

    @Test
    fun remoteConfigPointsTheAppAtTheLocalSource() {
        val source = File(app.filesDir, "remote-config.json")
        server.writeRemoteConfig(source)
        // Overrides a single value in the server's config, to check that values from the source
        // reach `AppStore`.
        source.writeText(JSONObject(source.readText()).put("connectionCountdown", 60000).toString())
        // Set only while `init` runs. The `finally` block clears it.
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.path)
        try {
            RemoteConfig.getInstance().init(app)
            await { appStore.testUrl.takeIf { it == server.testUrl } }
        } finally {
            System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
        }
        // The stored base URL list parses back to just the local server.
        assertEquals(listOf(server.baseUrl), LuxCommonVpnUtil.shared.parseJSON(appStore.baseUrlJson))
        assertEquals(server.eventUrl, appStore.postAppOpenNewUrl)
        assertEquals(60000L, appStore.connectionCountdown)
        // Settings not in the source keep their defaults.
        assertEquals(3000L, appStore.tcpPingTimeout)

        // Stays null if neither callback has run by the time `runBlocking` returns, which fails
        // the final assertion.
        var reachable: Boolean? = null
        runBlocking {
            NetworkConnectionChecker.shared.checkConnection(object : NetworkConnectionChecker.ConnectionListener {
                override fun onConnectionSuccess() { reachable = true }
                override fun onConnectionFailure(message: String) { reachable = false }
            })
        }
        assertEquals(true, reachable)
    }
}
