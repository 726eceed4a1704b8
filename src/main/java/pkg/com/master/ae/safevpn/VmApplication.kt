/*
 * Sets up process-wide state when the app process starts. attachBaseContext hands the application
 * to Global before onCreate runs. onCreate then stores the instance in the companion. Only in the
 * process whose name equals the package name does it run the startup chain of Remote, ads, Remote
 * Config, backend bootstrap and analytics; every other process just calls sendServiceRecreated.
 * The AtomicBoolean flags are shared state reached through VmApplication.app, and the
 * activity-count listener registered at the end of onCreate drives isAppBackground and
 * showReenterSplash.
 */
package pkg.com.master.ae.safevpn

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.compat.getCurrentProcessName
import com.github.kr328.clash.service.util.sendServiceRecreated
import com.zenredex.apex.ok.google.adlibrary.LoLAds
import com.zenredex.apex.ok.google.adlibrary.bean.constants.TestMode
import java.util.concurrent.atomic.AtomicBoolean
import pkg.com.master.ae.safevpn.api.LuxCommonVpnUtil
import pkg.com.master.ae.safevpn.api.UploadEventName
import pkg.com.master.ae.safevpn.clash.remote.Remote
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.util.ApplicationObserver
import pkg.com.master.ae.safevpn.firebase.RemoteConfig
import pkg.com.master.ae.safevpn.utils.initFBEvents

class VmApplication : Application() {
    /**
     * Set to true when an activity appears after the app was counted as in the background, unless
     * a splash screen is still present; nothing here sets it back to false.
     */
    var showReenterSplash: AtomicBoolean = AtomicBoolean(false)
    /**
     * True once no activity is left, but left unchanged while isAdShowing is true.
     */
    var isAppBackground: AtomicBoolean = AtomicBoolean(false)
    var isAdShowing: AtomicBoolean = AtomicBoolean(false)
    var isNetError: AtomicBoolean = AtomicBoolean(false)
    var isAdCanRecyclePro: AtomicBoolean = AtomicBoolean(false)
    var isAdShowingFullScreenContent: AtomicBoolean = AtomicBoolean(false)

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so Global is initialised in every process before
        // any of the onCreate work.
        Global.init(application = this)
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Assigned before the process check, so app is set in every process; reading it before
        // this point throws because it is lateinit.
        app = this

        if (getCurrentProcessName(this) == packageName) {
            // A stored subscribe URL containing this host is replaced by an empty string before
            // Remote and the rest of the startup chain run.
            if (AppStore(this).subscribeUrl.contains("v.sub-host.example")) {
                AppStore(this).subscribeUrl = ""
            }
            Remote.launch()
            // The ad library first: Remote Config hands it the fetched ad config.
            initAd()
            // Remote Config before the backend bootstrap and the event upload, which read the URLs it sets.
            RemoteConfig.getInstance().init(this)
            LuxCommonVpnUtil.shared.init(this)
            UploadEventName.shared.init(this)
            initFlurryAgent()

            initFBEvents(this)
            initSingular()

            /**
             * 是重进页开关+防重复弹出
             */
            ApplicationObserver.onActivityAmountChanged { activityAmount ->
                if (isAppBackground.get() && activityAmount > 0) {
                    //进入前台
                    if (!ApplicationObserver.isSplashRemains()) {
                        showReenterSplash.set(true)
                    }
                }
                // Example: with isAppBackground true and the count going from 0 to 1,
                // showReenterSplash becomes true and then isAppBackground becomes false. If an ad
                // is showing when the count drops to 0, isAppBackground stays false, so the next
                // return to the foreground does not raise the splash flag.
                if (!isAdShowing.get()) {
                    isAppBackground.set(activityAmount == 0)
                }
            }
        } else {
            // Processes other than the main one skip all startup work and only send this
            // notification.
            sendServiceRecreated(this)
        }
    }

    /**
     * Configuration calls follow initialize. The ad config is whatever JSON AppStore holds at this
     * moment, which is before Remote Config runs.
     */
    fun initAd() {
        LoLAds.initialize(this)
        LoLAds.setLogEnable(false)
        LoLAds.setTestEnable(false)
        LoLAds.setTestMode(TestMode.REMOTE_TEST)
        LoLAds.setAdConfigKey("VpnMaster")
        LoLAds.setAdConfig(AppStore(this).adJson)
    }

    fun initSingular() {
    }

    /**
     * Starts a Flurry session that captures uncaught exceptions, counts background sessions in
     * metrics, logs verbosely and collects all performance metrics.
     */
    fun initFlurryAgent() {
        FlurryAgent.Builder()
            .withDataSaleOptOut(false)
            .withCaptureUncaughtExceptions(true)
            .withIncludeBackgroundSessionsInMetrics(true)
            .withLogLevel(Log.VERBOSE)
            .withPerformanceMetrics(FlurryPerformance.ALL)
            .build(this, "YOUR_FLURRY_API_KEY")
    }

    fun finalize() {
        Global.destroy()
    }

    companion object {
        lateinit var app: VmApplication
    }
}
