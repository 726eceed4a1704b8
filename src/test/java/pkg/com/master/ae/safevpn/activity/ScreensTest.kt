/*
 * Opens individual screens the way a user reaches them and checks what each shows, launches and
 * stores. Every activity is built through `open`, which records its controller for teardown and
 * drains the main looper. Launches are read one by one from the application's shadow queue, so
 * each `nextStarted` consumes the oldest pending intent. `waitUntil` polls for five seconds and
 * then asserts, so a timeout reports as a failed assertion. Tests share `FlurryAgent.events`,
 * cleared before each test, and set `AppStore`, `UiStore` and `ServiceStore` values directly.
 */
package pkg.com.master.ae.safevpn.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flurry.android.FlurryAgent
import com.github.kr328.clash.service.store.ServiceStore
import com.kyleduo.switchbutton.SwitchButton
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
import pkg.com.master.ae.safevpn.WebURL
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.store.UiStore

/**
 * 各个页面按用户到达的方式打开：启动页、隐私页、App 代理、反馈、关于和网页、连接报告、地区限制、重进页。
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller opened during a test, so teardown can stop them all.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        // Cleared so that each test's assertions see only its own events.
        FlurryAgent.events.clear()
    }

    @After
    fun tearDown() {
        // 留下的页面都停掉，前后台计数回到 0
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * The default intent simply targets `cls`. An intent the caller passes in, such as one taken
     * from the launch queue, is used unchanged.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers += controller
        idle()
        return controller.get()
    }

    /**
     * Runs only the tasks due now and does not advance the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The loop stops at the condition or at the deadline. The final `assertTrue` evaluates the
     * condition once more, so a timeout fails here.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Returns null when nothing was launched, which lets tests assert that no navigation happened.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun launcherGoesStraightHomeOnceAgreed() {
        // The first start (privacy page, Agree) is AppStartTest's path.
        AppStore(app).isAgreePrivacy = true
        // The manifest's launcher intent, so the splash screen is opened exactly as the launcher
        // would open it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(VmSplashActivity::class.java, launch)
        assertEquals(VmHomeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    private fun install(pkg: String, internet: Boolean) {
        // Registers a package whose label equals its package name. Only the ones given `INTERNET`
        // in `requestedPermissions` should appear in the proxy list.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = pkg }
            requestedPermissions = if (internet) arrayOf(android.Manifest.permission.INTERNET) else arrayOf()
        })
    }

    @Test
    fun appProxyListsInternetAppsSearchesAndSavesTheSelection() {
        install("org.example.browser", true)
        install("org.example.mail", true)
        install("org.example.maps", true)
        install("org.example.offline", false)
        // An explicit class-name intent, as sent from the home drawer.
        val drawer = Intent().setClassName(app, "pkg.com.master.ae.safevpn.activity.VmAppProxyActivity")
        val proxy = open(VmAppProxyActivity::class.java, drawer)
        // `allApps` fills in asynchronously after the screen opens.
        waitUntil { proxy.allApps.isNotEmpty() }
        val names = proxy.allApps.map { it.packageName }
        assertTrue(names.containsAll(listOf("org.example.browser", "org.example.mail", "org.example.maps")))
        assertFalse("org.example.offline" in names)
        // 第一次进入全选，并存入服务设置
        assertTrue(proxy.findViewById<SwitchButton>(R.id.switch_button_all_app).isChecked)

        proxy.findViewById<EditText>(R.id.et_search).setText("MAIL")
        val search = proxy.findViewById<RecyclerView>(R.id.search_list)
        // Searching `MAIL` matches only `org.example.mail` among the labels, so the search ignores
        // case.
        assertEquals(1, search.adapter!!.itemCount)

        // 在搜索结果里关掉 mail
        val holder = search.adapter!!.createViewHolder(search, 0)
        // The search list is never laid out in this test, so one row is created and bound by hand.
        // The cast is unchecked because the adapter's holder type is not known here.
        @Suppress("UNCHECKED_CAST")
        (search.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 0)
        holder.itemView.performClick()
        // Deselecting a single app also turns off the select-all switch.
        assertFalse(proxy.findViewById<SwitchButton>(R.id.switch_button_all_app).isChecked)
        // The selection reaches `ServiceStore` asynchronously: browser kept, mail removed.
        waitUntil { ServiceStore(app).accessControlPackages.let { "org.example.browser" in it && "org.example.mail" !in it } }

        // 下次进入读回：mail 仍未选中；再点全选，全部存入
        val again = open(VmAppProxyActivity::class.java, drawer)
        // A new instance of the screen reads the saved selection back rather than starting from
        // all selected.
        waitUntil { again.allApps.isNotEmpty() }
        assertFalse("org.example.mail" in again.selected)
        assertFalse(again.findViewById<SwitchButton>(R.id.switch_button_all_app).isChecked)
        again.findViewById<android.view.View>(R.id.cl_all_app).performClick()
        // `names` also holds any other internet apps the list found, and all of them must be saved
        // after select-all.
        waitUntil { ServiceStore(app).accessControlPackages.containsAll(names) }
    }

    @Test
    fun feedbackNeedsAnOptionThenLogsBothEventsAndThanks() {
        val feedback = open(VmFeedbackActivity::class.java)
        // Submitting with no option ticked only shows a prompt. No event is logged and the screen
        // stays open.
        feedback.findViewById<TextView>(R.id.submitBtn).performClick()
        assertEquals(app.getString(R.string.feed_back_prompt), ShadowToast.getTextOfLatestToast())
        assertTrue(FlurryAgent.events.isEmpty())
        assertFalse(feedback.isFinishing)

        Thread.sleep(1100) // 同一按钮 1 秒内只认第一次点击
        val box = feedback.findViewById<CheckBox>(R.id.checkBoxBtn3)
        box.isChecked = true
        feedback.findViewById<EditText>(R.id.editDetail).setText("slow at night")
        feedback.findViewById<TextView>(R.id.submitBtn).performClick()
        // Ticking box 3 with the detail text yields `|<box 3 label>|slow at night` for the content
        // event and `3` for the options event, logged in that order.
        assertEquals(
            listOf(
                "feed_back_content_all" to mapOf("param_value" to "|${box.text}|slow at night"),
                "feed_back_content_options" to mapOf("param_value" to "3")
            ), FlurryAgent.events
        )
        assertEquals(app.getString(R.string.upload_successful), ShadowToast.getTextOfLatestToast())
        // The finish shows up only after the looper runs.
        idle()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun aboutShowsVersionAndOpensPolicyPagesInTheWebScreen() {
        val about = open(VmAboutActivity::class.java, Intent().setClassName(app, "pkg.com.master.ae.safevpn.activity.VmAboutActivity"))
        // The version line is `version_name` formatted with `1.5.6`.
        assertEquals(app.getString(R.string.version_name, "1.5.6"), about.findViewById<TextView>(R.id.tv_version).text.toString())

        about.findViewById<android.view.View>(R.id.cl_privacy_policy).performClick()
        val privacy = nextStarted()!!
        assertEquals(VmWebActivity::class.java.name, privacy.component!!.className)
        // Both policy rows open the web screen with the page address passed in the `content_url`
        // extra.
        assertEquals(WebURL.PRIVACY_POLICY, privacy.getStringExtra("content_url"))
        assertEquals("privacy_policy_click", FlurryAgent.events.last().first)
        about.findViewById<android.view.View>(R.id.cl_terms_of_service).performClick()
        assertEquals(WebURL.TERMS_OF_SERVICE, nextStarted()!!.getStringExtra("content_url"))

        // Opened with the very intent the About screen queued, so the web screen is tested on what
        // About actually sends.
        val web = open(VmWebActivity::class.java, privacy)
        assertEquals(app.getString(R.string.privacy_policy), web.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(WebURL.PRIVACY_POLICY, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The web view refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
    }

    @Test
    fun blockedRegionByIpCountryOrSimOpensThePolicyScreen() {
        // The IP country code alone sends the feedback screen to the policy screen.
        AppStore(app).ipCountryCode = "RU"
        open(VmFeedbackActivity::class.java)
        assertEquals(VmWithPermissionActivity::class.java.name, nextStarted()!!.component!!.className)

        AppStore(app).ipCountryCode = "DE"
        val tm = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        // With an allowed IP country, the SIM operator decides: `26201` passes, shown by the null
        // launch, while `43235` is redirected.
        tm.setSimOperator("26201")
        open(VmFeedbackActivity::class.java)
        assertNull(nextStarted())
        tm.setSimOperator("43235")
        open(VmFeedbackActivity::class.java)
        assertEquals(VmWithPermissionActivity::class.java.name, nextStarted()!!.component!!.className)

        val blocked = open(VmWithPermissionActivity::class.java)
        assertEquals(app.getString(R.string.policy_reasons), blocked.findViewById<TextView>(R.id.splash_content).text.toString())
        // The exit button finishes the blocked screen.
        blocked.findViewById<TextView>(R.id.exit_btn).performClick()
        assertTrue(blocked.isFinishing)
    }

    @Test
    fun comingBackFromTheBackgroundOpensTheReenterSplash() {
        // Built directly so the controller can be driven through background and foreground. It is
        // still added to `controllers` for teardown.
        val controller = Robolectric.buildActivity(VmAboutActivity::class.java).setup()
        controllers += controller
        idle()
        controller.pause().stop()
        // Going to the background launches nothing.
        assertNull(nextStarted())
        // Coming back to the foreground queues the splash screen.
        controller.restart().resume()
        val reenter = nextStarted()!!
        assertEquals(VmSplashActivity::class.java.name, reenter.component!!.className)
        // 重进页不走启动分流：展示完开屏广告（或没有缓存）就关闭，回到原页面
        val splash = open(VmSplashActivity::class.java, reenter)
        waitUntil { splash.isFinishing }
        // The re-entry splash closes itself without launching anything, which leaves the original
        // screen on top.
        assertNull(nextStarted())
    }

    private fun report(type: Int): VmConnectReportActivity {
        // The node name `Japan-Tokyo` is shown split, as country `Japan` and region `Tokyo`.
        UiStore(app).resultNodeName = "Japan-Tokyo"
        val intent = Intent(app, VmConnectReportActivity::class.java)
            .putExtra(VmConnectReportActivity.RESULT_TYPE, type)
            .putExtra(VmConnectReportActivity.RESULT_CONNECTION_COUNTDOWN_TIME, 5_400_000L)
        return open(VmConnectReportActivity::class.java, intent)
    }

    @Test
    fun reportStarsSendLowRatingsToFeedbackAndHighOnesToTheStore() {
        // Result type 3 shows the disconnected report. Type 1 shows the connected one.
        val low = report(3)
        waitUntil { low.findViewById<TextView>(R.id.countryTv).text.toString() == "Japan" }
        assertEquals(app.getString(R.string.disconnected), low.findViewById<TextView>(R.id.statusTv).text.toString())
        assertEquals("Tokyo", low.findViewById<TextView>(R.id.regionTv).text.toString())
        // A two-star rating opens feedback and closes the report.
        low.findViewById<ImageView>(R.id.star_l2).performClick()
        assertEquals(VmFeedbackActivity::class.java.name, nextStarted()!!.component!!.className)
        idle()
        assertTrue(low.isFinishing)

        val high = report(1)
        // 连接中的报告带着剩余时长倒计时：1 小时 30 分
        waitUntil { high.findViewById<TextView>(R.id.result_hourTv).text.toString() == "01" }
        assertEquals(app.getString(R.string.connected), high.findViewById<TextView>(R.id.statusTv).text.toString())
        high.findViewById<ImageView>(R.id.star_l5).performClick()
        val store = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        assertFalse(high.isFinishing)
    }

    @Test
    fun reportPlacesTheNativeAdAndResetsTheJumpFlags() {
        // All three flags are set true first, so their reset by the report screen can be observed.
        UiStore(app).apply { isNavigationPerformed = true; isAdClosed = true; isAnimationFinished = true }
        val screen = report(3)
        // Waits until the native ad view is attached inside `frame_ad`.
        waitUntil { screen.findViewById<FrameLayout>(R.id.frame_ad).childCount > 0 }
        UiStore(app).apply { assertFalse(isNavigationPerformed || isAdClosed || isAnimationFinished) }
    }
}
