/*
 * Watches every activity through lifecycle callbacks once setControl has registered them, and
 * remembers the most recently created one whose class lies in an ad SDK package. adClose is false
 * while that activity is open and not yet closed. doClose finishes the activity only in that state
 * and then marks it closed. Destroying the tracked activity clears both fields.
 */
package com.zenredex.apex.ok.google.adlibrary.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 跟踪广告SDK的全屏广告Activity，用于自动关闭、点击后关闭和遮罩。
 */
class AdActivityManager private constructor() : Application.ActivityLifecycleCallbacks {

  companion object {
    private val sInstance by lazy { AdActivityManager() }

    /** 广告SDK全屏Activity所在的包 */
    private val AD_PACKAGES = arrayOf("com.google.android.gms.ads", "com.applovin")

    fun getInstance(): AdActivityManager = sInstance
  }

  private var registered = false

  /** 当前展示的广告Activity */
  var currentShowAd: Activity? = null
    private set

  private var adClose = true

  fun setControl(app: Application) {
    // Prevents a second registration, which would deliver every lifecycle event twice.
    if (registered) return
    registered = true
    app.registerActivityLifecycleCallbacks(this)
  }

  fun setAdClose(close: Boolean) {
    adClose = close
  }

  /**
   * 关闭当前广告Activity；广告已关闭时不做处理
   */
  fun doClose() {
    val act = currentShowAd
    // Example: after an ad activity is created, adClose is false, so doClose finishes it. A second
    // doClose does nothing, because the first one set adClose to true.
    if (!adClose && act != null && !act.isFinishing) {
      act.finish()
    }
    adClose = true
  }

  private fun isAdActivity(activity: Activity): Boolean {
    val name = activity.javaClass.name
    // Matches by class-name prefix, so any activity from these packages counts, not only
    // full-screen ad screens.
    return AD_PACKAGES.any { name.startsWith(it) }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    if (isAdActivity(activity)) {
      currentShowAd = activity
      adClose = false
    }
  }

  override fun onActivityDestroyed(activity: Activity) {
    // Identity check: if a newer ad activity replaced this one, destroying the older one leaves
    // the newer one tracked.
    if (activity === currentShowAd) {
      currentShowAd = null
      adClose = true
    }
  }

  override fun onActivityStarted(activity: Activity) {}
  override fun onActivityResumed(activity: Activity) {}
  override fun onActivityPaused(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
