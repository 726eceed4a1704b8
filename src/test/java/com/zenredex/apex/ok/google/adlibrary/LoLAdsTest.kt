/*
 * Drives the ad library under Robolectric, against the app's own ad config and against small
 * configs built inline, and checks loads, shows and their listener callbacks. Every listener
 * callback appends a string to events, so each test asserts on the ordered list of what the
 * library reported. setUp resets the library's singletons and caches, then initializes it again
 * with the app's config, so no test sees an ad or a show time from another. Loads and shows are
 * followed by idle() before events is read. The two concurrency tests use SyncPost and TaskQueue
 * directly, outside the ad flow.
 */
package com.zenredex.apex.ok.google.adlibrary

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdLoadListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.TestMode
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdConfigLoader
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitConfig
import com.zenredex.apex.ok.google.adlibrary.inner.LOLAdsInnerDispatcher
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerLoadAdapter
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerShowAdapter
import com.zenredex.apex.ok.google.adlibrary.async.SyncPost
import com.zenredex.apex.ok.google.adlibrary.async.TaskQueue
import com.zenredex.apex.ok.google.adlibrary.inst.AdInstShower
import com.zenredex.apex.ok.google.adlibrary.inst.InstAdCacheManager
import com.zenredex.apex.ok.google.adlibrary.inst.LOLAdsInstDispatcher
import com.zenredex.apex.ok.google.adlibrary.manager.LoLAdsManager
import com.zenredex.apex.ok.google.adlibrary.rewarded.LOLAdsRewardedDispatcher
import com.zenredex.apex.ok.google.adlibrary.rewarded.RewardedAdCacheManager
import com.zenredex.apex.ok.google.adlibrary.utils.ResourceUtil
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pkg.com.master.ae.safevpn.api.vmApplicationOver
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.R as AppR

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoLAdsTest {
    private lateinit var app: Application
    private lateinit var activity: Activity
    /**
     * The ordered record of every load and show callback. Tests compare it whole or by its last or
     * single entry, so it is cleared between the phases of a test.
     */
    private val events = mutableListOf<String>()

    /**
     * Records load results as "loaded" or "failed: <msg>". The message is read through a safe
     * call, so a null error yields "failed: null".
     */
    private val loadListener = object : AdLoadListener {
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdLoadFailed(error: LolLoadError?) { events += "failed: ${error?.msg}" }
    }

    /**
     * Records each show callback under a fixed name. Failures become "showFailed: <msg>", which
     * tests split at ": " to compare the message with LolShowError constants.
     */
    private val showListener = object : AdShowListener {
        override fun onAdShown() { events += "shown" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdRewarded() { events += "rewarded" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAfterClickClosed() { events += "afterClickClosed" }
        override fun onDelayClosed() { events += "delayClosed" }
        override fun onAdShowFailed(error: LolShowError?) { events += "showFailed: ${error?.msg}" }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // the library keeps its state in singletons: start each test from a fresh one
        LoLAdsManager.instance = null
        // Empties all four interstitial and open caches, so an ad loaded by an earlier test cannot
        // satisfy canShow or a show here.
        InstAdCacheManager.getInstance().run { listOf(admobInstCache, admobOpenCache, maxInstCache, maxOpenCache) }.forEach { it.clear() }
        // Popping the rewarded place's cache discards any ad an earlier test left for
        // reward_connect; the returned value is ignored.
        RewardedAdCacheManager.INSTANCE.popAdCache("reward_connect")
        // Clearing the last show time keeps an earlier test's show from holding back this test's
        // first show through the interval.
        AdLimitConfig.lastInstShowTimeMillis = null
        // as VmApplication.initAd does
        LoLAds.initialize(app)
        LoLAds.setLogEnable(false)
        LoLAds.setTestEnable(false)
        LoLAds.setTestMode(TestMode.REMOTE_TEST)
        LoLAds.setAdConfigKey("VpnMaster")
        // The app's stored ad JSON is the baseline config. Tests that need other places call
        // setAdConfig again with their own JSON.
        LoLAds.setAdConfig(AppStore(app).adJson)
        // A fully set-up activity serves as the context for loaders and showers; one test shows
        // without it on purpose.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs every task queued on the main looper, so work the library posted there has run before
     * assertions read events.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds one config entry, keyed by the prefix given to setAdConfigKey plus the place name,
     * with body as the single object of its data array. For example, place("p", "\"x\": 1") gives
     * "VpnMaster_p": {"data": [{"x": 1}]}.
     */
    private fun place(name: String, body: String) = "\"VpnMaster_$name\": {\"data\": [{$body}]}"

    @Test
    fun parsesTheAppsDefaultConfig() {
        // The app's config must parse into a valid state before any place is read; 25000 is the
        // inst show interval it yields.
        assertTrue(LoLAds.hasValidConfig())
        assertEquals(25000L, LoLAds.getInstShowInterval())
        assertTrue(AdLimitConfig.isNewUser())

        val native = AdConfigLoader.getConfig("native_result")
        // native_result's priority list is three AdMob native layers. Its after-click rule NEXT is
        // the one nativeAdPutIntoContainerAndNextAfterClick exercises.
        assertEquals(List(3) { AdType.ADMOB_NATIVE }, native.priorList)
        assertEquals("ca-app-pub-0000000000000000/0000000006", native.getLayer(1)!!.adId)
        assertEquals(AdConfig.AfterClick.NEXT, native.getAfterClick(AdType.ADMOB_NATIVE))
        assertEquals(100, native.getShowLimit(AdType.ADMOB_NATIVE))
        // The click configs keep their per-type lists even for max_native, a type absent from this
        // place's priority list.
        assertEquals(listOf(100, 100, 100, 100, 100), native.clickConfigs["max_native"])

        val inst = AdConfigLoader.getConfig("inst_connect")
        assertEquals("ca-app-pub-0000000000000000/0000000002", inst.getLayer(0)!!.adId)
        assertEquals(15000L, inst.timeoutMillis)
        assertFalse(inst.showIntervalEnable)
        assertEquals(0, inst.closeConfigs["max_inst"]!!.rate)
        // MAX inst is capped at 100 shows, while MAX open reports NO_LIMIT.
        assertEquals(100, AdConfigLoader.getAdLimit(AdType.MAX_INST))
        assertEquals(AdLimitConfig.NO_LIMIT, AdConfigLoader.getAdLimit(AdType.MAX_OPEN))

        // a place the app uses but the config lacks
        assertFalse(LoLAds.hasConfig("inst_branch_drawer"))

        // unknown types are skipped; of several ids the weights pick one
        LoLAds.setAdConfig("{" + place("p", "\"config\": [[\"admob_video\", {\"v\": 100}], [\"max_inst\", {\"a\": 0, \"b\": 100}]]") + "}")
        // admob_video is dropped as unknown. Of max_inst's ids, a weighs 0 and b weighs 100, so
        // only b can be picked and the one layer left is b.
        assertEquals(listOf("b"), AdConfigLoader.getConfig("p").layers.map { it.adId })
    }

    @Test
    fun interstitialWaterfallCacheShowLimitAndInterval() {
        // Sets a 60000 ms interval for the whole config and three layers in order: MAX with an
        // empty id, an AdMob banner, then AdMob inst. It also caps AdMob inst at two shows and
        // turns the interval on for this place.
        LoLAds.setAdConfig("{\"sounds_inst_show_interval\": 60000, " + place("inst_connect",
            "\"config\": [[\"max_inst\", {\"\": 100}], [\"admob_banner\", {\"b\": 100}], [\"admob_inst\", {\"ca-1\": 100}]]," +
                "\"limit\": {\"admob_inst\": 2}, \"showIntervalEnable\": true") + "}")
        // Each helper builds a new loader or shower from the dispatcher and drains the looper, so
        // any state carried between phases is held by the library, not by these objects.
        fun load() { LOLAdsInstDispatcher.getLoader(activity, "inst_connect", loadListener).loadAd(); idle() }
        fun show() { LOLAdsInstDispatcher.getShower(activity, "inst_connect", showListener).showAd(); idle() }

        // the MAX layer fails (the walk goes on, so no failure yet), the banner layer is no inst
        // and skipped, AdMob loads
        load()
        assertEquals(listOf("loaded"), events)
        assertTrue(LOLAdsInstDispatcher.canShow("inst_connect", false))

        events.clear(); show()
        assertEquals(listOf("shown", "closed"), events)
        // The show used the cached ad, so canShow stays false until the next load.
        assertFalse(LOLAdsInstDispatcher.canShow("inst_connect", false))

        // loaded again, but held back by the interval without losing the cache
        events.clear(); load(); show()
        // events holds "loaded" and then the interval failure. Dropping the first entry and
        // splitting at ": " leaves only the error message to compare.
        assertEquals(listOf(LolShowError.NOT_MATCH_MIN_INTERVAL), events.drop(1).map { it.substringAfter(": ") })
        assertFalse(LOLAdsInstDispatcher.canShow("inst_connect", false))
        // Moving the last show 60001 ms into the past puts it just beyond the 60000 ms interval,
        // so the cached ad from the load above shows without another load.
        AdLimitConfig.lastInstShowTimeMillis = System.currentTimeMillis() - 60001
        events.clear(); show()
        assertEquals(listOf("shown", "closed"), events)

        // two shows reach the place's limit: the AdMob layer is skipped, so every layer is spent
        events.clear(); load()
        // The failure is the load's last event. The message argument comes first, so a mismatch
        // prints what arrived.
        assertTrue(events.last(), events.last().contains(LolLoadError.ID_LOAD_HIT_MAX))
        assertFalse(events.contains("loaded"))
    }

    @Test
    fun maxOpenShowCountsAgainstItsLimit() {
        // A single MAX open layer, limited to one show: after the first show, the place has no
        // layer left to load.
        LoLAds.setAdConfig("{" + place("open_only", "\"config\": [[\"max_open\", {\"o-1\": 100}]], \"limit\": {\"max_open\": 1}") + "}")
        LOLAdsInstDispatcher.getLoader(activity, "open_only", loadListener).loadAd(); idle()
        LOLAdsInstDispatcher.getShower(activity, "open_only", showListener).showAd(); idle()
        assertEquals(listOf("loaded", "shown", "closed"), events)

        events.clear()
        LOLAdsInstDispatcher.getLoader(activity, "open_only", loadListener).loadAd(); idle()
        // single() also fails if more than one event arrives, so the spent walk must report
        // exactly one failure and no load.
        assertTrue(events.toString(), events.single().contains(LolLoadError.ID_LOAD_HIT_MAX))
    }

    @Test
    fun anOpenAdShownWithoutAnActivityFailsAndTheSameLoaderLoadsAgain() {
        LoLAds.setAdConfig("{" + place("open_once", "\"config\": [[\"admob_open\", {\"ca-o\": 100}]]") + "}")
        // The loader is kept so that the second loadAd runs on the same object after its ad was
        // taken.
        val loader = LOLAdsInstDispatcher.getLoader(activity, "open_once", loadListener)
        loader.loadAd(); idle()
        // An AdInstShower built without an activity tries to show the cached open ad. The test
        // expects the show failure message asserted below, and then expects the next load to
        // succeed anyway.
        AdInstShower("open_once", showListener).showAd(); idle()
        loader.loadAd(); idle()
        assertEquals(listOf("loaded", "showFailed: 上下文不可用", "loaded"), events)
    }

    @Test
    fun syncPostWakesItsWaitersWhenTheTaskThrows() {
        // The task always throws, so run() must rethrow it and still release whoever waits in
        // waitRun().
        val post = SyncPost { throw IllegalStateException("task") }
        val waiter = Thread { post.waitRun() }.apply { start() }
        // Polling until the thread is WAITING makes sure waitRun() is blocked before run() starts.
        // Otherwise the waiter could arrive after the task ended, and the wake-up would go
        // untested.
        while (waiter.state != Thread.State.WAITING) Thread.sleep(10)
        assertThrows(IllegalStateException::class.java) { post.run() }
        // join gives up after 5 s, so a waiter left blocked shows up as a live thread rather than
        // as a hung test.
        waiter.join(5_000)
        assertFalse(waiter.isAlive)
    }

    @Test
    fun taskQueueRunsTheTasksAfterOneThatThrows() {
        val queue = TaskQueue("ads").apply { start() }
        val ran = CountDownLatch(1)
        queue.scheduleTask { throw IllegalStateException("task") }
        // The latch counts down only if the queue reaches this task after the first one threw;
        // otherwise await returns false after 5 s.
        queue.scheduleTask { ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        queue.stopTaskQueue()
    }

    @Test
    fun theAppsStartHandsRemoteConfigsAdConfigToTheLibrary() {
        val source = File(app.filesDir, "remote-config.json")
        // Writes a Remote Config source whose adJson value holds one AdMob inst place,
        // remote_only.
        source.writeText(JSONObject().put("adJson", "{" + place("remote_only", "\"config\": [[\"admob_inst\", {\"ca-r\": 100}]]") + "}").toString())
        // The earlier value of the property is kept, to be put back in finally.
        val previous = System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.path)
        try {
            // the app's start on a process where the library is not set up yet
            LoLAdsManager.instance = null
            // The load of remote_only below can succeed only if this onCreate passed the remote
            // adJson on to the library.
            vmApplicationOver(app).onCreate()
        } finally {
            System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, previous)
        }
        LOLAdsInstDispatcher.getLoader(activity, "remote_only", loadListener).loadAd(); idle()
        assertEquals(listOf("loaded"), events)
    }

    @Test
    fun rewardedLoadedAndShownWithReward() {
        // reward_connect comes from the app's default config installed in setUp.
        val loader = LOLAdsRewardedDispatcher.getLoader(activity, "reward_connect", loadListener)
        loader.loadAd(); idle()
        assertEquals(listOf("loaded"), events)
        assertTrue(LOLAdsRewardedDispatcher.canShow("reward_connect"))

        events.clear()
        LOLAdsRewardedDispatcher.getShower(activity, "reward_connect", showListener).showAd(); idle()
        // A rewarded show reports the reward between shown and closed, in that order.
        assertEquals(listOf("shown", "rewarded", "closed"), events)
        assertFalse(LOLAdsRewardedDispatcher.canShow("reward_connect"))
        // the same loader starts again from its first layer
        loader.loadAd(); idle()
        assertTrue(LOLAdsRewardedDispatcher.canShow("reward_connect"))
    }

    @Test
    fun rewardedLoadFailingOnEveryLayer() {
        // Both layers carry blank or empty ids, and the test expects each to fail, so the walk
        // ends with nothing cached.
        LoLAds.setAdConfig("{" + place("reward_connect", "\"config\": [[\"max_rewarded\", {\" \": 100}], [\"admob_rewarded\", {\"\": 100}]]") + "}")
        LOLAdsRewardedDispatcher.getLoader(activity, "reward_connect", loadListener).loadAd(); idle()
        // one failure, when the walk is over, not one for the MAX layer on the way
        assertTrue(events.toString(), events.single().contains(LolLoadError.ID_LOAD_HIT_MAX))
        assertFalse(LOLAdsRewardedDispatcher.canShow("reward_connect"))
    }

    /**
     * Loads the native_result place through the inner dispatcher and shows the result inside
     * container. The container becomes the activity's content, so its children are attached and
     * can take clicks; the adapters supply the app's AdMob and MAX layouts and the container.
     */
    private fun nativeInto(container: FrameLayout) {
        activity.setContentView(container)
        LOLAdsInnerDispatcher(activity, object : AdInnerLoadAdapter() {
            override fun getAdmobLayoutResId() = AppR.layout.layout_admob_result
            override fun getMaxLayoutResId() = AppR.layout.layout_max_result
            override fun getPlace() = "native_result"
        }).addAdLoadListener(loadListener).addAdShowListener(showListener)
            .loadAd2Show(object : AdInnerShowAdapter() {
                override fun getAdContainer() = container
            })
        // Both the load and the show are drained here, so events and the container's child can be
        // read as soon as this helper returns.
        idle()
    }

    @Test
    fun nativeAdPutIntoContainerAndNextAfterClick() {
        val container = FrameLayout(activity)
        nativeInto(container)
        assertEquals(listOf("loaded", "shown"), events)
        // The AdMob layout's title view holds the layer's ad id, which is how the test tells which
        // layer is on screen.
        val title = (container.getChildAt(0) as NativeAdView).findViewById<TextView>(R.id.tv_event_title)
        assertEquals("ca-app-pub-0000000000000000/0000000005", title.text.toString())

        // after_click "next": a click loads and shows the next layer in its place
        events.clear()
        // The click reaches the ad through its title view. The next layer replaces the container's
        // child, so that child is looked up again below.
        title.performClick(); idle()
        assertEquals(listOf("clicked", "loaded", "shown"), events)
        assertEquals("ca-app-pub-0000000000000000/0000000006",
            container.getChildAt(0).findViewById<TextView>(R.id.tv_event_title).text.toString())
    }

    @Test
    fun maxNativeAfterAFailedLayer() {
        LoLAds.setAdConfig("{" + place("native_result", "\"config\": [[\"max_native\", {\"\": 100}], [\"max_native\", {\"m-2\": 100}]]") + "}")
        val container = FrameLayout(activity)
        nativeInto(container)
        // Unlike the inst and rewarded walks, this path reports the failed first layer, naming its
        // type, before the second layer loads. So events[0] is that failure.
        assertTrue(events[0], events[0].contains("type[max_native]"))
        assertEquals(listOf("loaded", "shown"), events.drop(1))
        // The MAX layer renders a MaxNativeAdView whose title also carries the ad id, m-2, from
        // the second layer.
        val view = container.getChildAt(0) as MaxNativeAdView
        assertEquals("m-2", view.findViewById<TextView>(R.id.tv_event_title).text.toString())
    }

    @Test
    fun maxBannerKeepsItsFullWidthAndHeight() {
        LoLAds.setAdConfig("{" + place("native_result", "\"config\": [[\"max_banner\", {\"b-1\": 100}]]") + "}")
        val container = FrameLayout(activity)
        nativeInto(container)
        // A MAX banner in the native place is added as a MaxAdView. Its layout params must span
        // the container's width and use the max_banner_height_50 resource converted to pixels.
        val params = (container.getChildAt(0) as MaxAdView).layoutParams
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width)
        assertEquals(ResourceUtil.dimens2Px(R.dimen.max_banner_height_50), params.height)
    }
}
