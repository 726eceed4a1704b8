/*
 * Shows one cached full-screen ad (an interstitial or app-open ad, from AdMob or AppLovin MAX) for
 * a placement and relays its events to an AdShowListener. Construction loads the placement's
 * AdConfig and copies its block-cover and auto-close maps. showAd runs a fixed chain of gates: the
 * global switch, the optional minimum interval, cache pop, validity and expiry. Any failing gate
 * reports a LolShowError and stops. It then dispatches on the ad type to a network-specific
 * method, which installs a callback and shows the ad. Interstitial display stamps the interval
 * time, schedules auto-close and shows the block cover, while all four paths count the show and
 * may close the ad after a click.
 */
package com.zenredex.apex.ok.google.adlibrary.inst

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.zenredex.apex.ok.google.adlibrary.async.Async
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow.ENABLE_LOG
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig.AfterClick
import com.zenredex.apex.ok.google.adlibrary.config.AdConfigLoader
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitCounter
import com.zenredex.apex.ok.google.adlibrary.utils.AdActivityManager
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.zenredex.apex.ok.google.adlibrary.utils.CoverViewUtil

/**
 * Holds one placement's config snapshot and listener. Every SDK callback installed below reads
 * these fields when it fires, so changing mPlace, showListener or the config maps after showing
 * also changes how later events are handled.
 */
class AdInstShower {

    /**
     * The only constructor that sets activity. The AdMob show paths need it and report
     * CONTEXT_INVALID when it is null, while the MAX paths here show without it.
     */
    constructor(activity: Activity, place: String, showListener: AdShowListener?) {
        this.mPlace = place
        this.showListener = showListener
        this.activity = activity
        updateConfig()
    }

    /**
     * activity stays null unless a caller assigns the public field before showAd, so AdMob ads
     * from this placement end in CONTEXT_INVALID.
     */
    constructor(place: String, showListener: AdShowListener?) {
        this.mPlace = place
        this.showListener = showListener
        updateConfig()
    }

    /**
     * Both constructors call updateConfig, so this is initialised before any show path or callback
     * reads it.
     */
    lateinit var mConfig: AdConfig

    /**
     * Key for the config lookup, the cache pop, the show counter and every log line.
     */
    var mPlace: String
    var activity: Activity? = null
    var showListener: AdShowListener?

    /**
     * 屏蔽错点的广告配置
     */

    var blockConfigs: MutableMap<String, AdConfig.BlockCover> = HashMap()

    /**
     * 自动关闭的广告配置
     */

    var closeConfigs: MutableMap<String, AdConfig.AutoClose> = HashMap()


    /**
     * Re-reads the placement's config and replaces both maps with fresh mutable copies, so edits
     * to blockConfigs or closeConfigs do not reach mConfig. Call it again to pick up a changed
     * config before the next showAd.
     */
    fun updateConfig() {
        this.mConfig = AdConfigLoader.getConfig(mPlace)
        blockConfigs = mConfig.blockConfigs.toMutableMap()
        closeConfigs = mConfig.closeConfigs.toMutableMap()

        if (ENABLE_LOG) {
            AdLogger.log4Ad(
                "LOLAds-inst",
                mPlace,
                "show",
                "adConfig: " + mConfig
            )
        }

    }

    /**
     * Gate order matters: the switch and interval checks run before the cache is popped, so a
     * refused call there leaves the cache untouched. A refusal from the cache checks happens only
     * after popAdCache has already run.
     */
    fun showAd() {
        //判断开关
        if (!AdLimitConfig.adEnable) {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "show",
                    "广告开关未打开，ad_enable为false"
                )
            }
            showListener?.onAdShowFailed(
                LolShowError(msg = LolShowError.AD_NOT_ENABLED)
            )
            return
        }

        if (ENABLE_LOG) {
            AdLogger.log4Ad(
                "LOLAds-inst",
                mPlace,
                "show",
                "showIntervalEnable: " + mConfig.showIntervalEnable
            )
        }
        // The interval is only enforced when this placement's config enables it. The stamp it
        // relies on is written by the interstitial display callbacks, and those also write it only
        // when this flag is on.
        if (mConfig.showIntervalEnable && !AdLimitConfig.outOfInstInterval()) {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "show",
                    "ad show failed, outOfInstInterval is false"
                )
            }
            showListener?.onAdShowFailed(
                LolShowError(msg = LolShowError.NOT_MATCH_MIN_INTERVAL)
            )
            return
        }

        // The entry is taken out before the validity and expiry checks, so an invalid or expired
        // entry is reported and not shown by this call.
        val adCache =
            InstAdCacheManager.getInstance().popAdCache(mPlace)
        if (adCache == null) {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "show", "ad not show, no cache!"
                )
            }
            showListener?.onAdShowFailed(
                LolShowError(msg = LolShowError.NO_CACHE)
            )
            return
        }
        if (!adCache.isValid) {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, adCache.adType, "show", "ad not show, invalid!")
            }
            showListener?.onAdShowFailed(
                LolShowError(msg = LolShowError.CACHE_INVALID)
            )
            return
        }
        if (adCache.expired()) {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, adCache.adType, "show", "ad not show, expired!")
            }
            showListener?.onAdShowFailed(
                LolShowError(msg = LolShowError.CACHE_EXPIRED)
            )
            return
        }
        // Comparison is by identity on AdType values. An adType outside these four produces no
        // show and no listener callback at all.
        if (adCache.adType === AdType.ADMOB_INST) {
            showAdmobInst(adCache)
        } else if (adCache.adType === AdType.MAX_INST) {
            showMaxInst(adCache)
        } else if (adCache.adType === AdType.ADMOB_OPEN) {
            showAdmobOpenAd(adCache)
        } else if (adCache.adType === AdType.MAX_OPEN) {
            showMaxOpenAd(adCache)
        }
    }


    fun showAdmobInst(adCache: InstAdCache) {
        if (ENABLE_LOG) {
            AdLogger.log4Ad(mPlace, adCache.adType, "show", "showAdmobInst...")
        }
        // The cast yields null if the entry does not hold an InterstitialAd, and the non-null
        // assertion below then throws.
        val ad = adCache.mAd as? InterstitialAd
        // The callback is attached before show so the shown, clicked and dismissed events reach
        // this instance's listener and config.
        ad!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is shown")
                }
                // Only stamped when interval limiting is on for this placement. A show from a
                // placement without it does not move the shared timestamp.
                if (mConfig.showIntervalEnable) {
                    AdLimitConfig.lastInstShowTimeMillis = System.currentTimeMillis()
                }
                if (showListener != null) {
                    showListener!!.onAdShown()
                }

                //广告显示时调用自动关闭
                autoClose(adCache)

                //广告显示时调用广告屏蔽层
                showBlockCover(adCache)

                //计算广告展示次数
                AdLimitCounter.onAdShow(mPlace, adCache.adType)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "show failed")
                }
                // adid is passed as null; the AdMob error object carries the failure detail.
                val error = LolShowError.build(
                    placement = mPlace,
                    adid = null,
                    adType = AdType.ADMOB_INST,
                    errorObj = adError
                )
                showListener?.onAdShowFailed(error)
            }

            override fun onAdClicked() {
                super.onAdClicked()
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is clicked")
                }
                if (showListener != null) {
                    showListener!!.onAdClicked()
                }
                // The per-type after-click policy is looked up at click time from mConfig. For
                // CLOSE, the listener hears onAfterClickClosed before AdActivityManager closes the
                // ad. Any other value only gets logged.
                val afterClick: AfterClick = mConfig.getAfterClick(adCache.adType)
                if (afterClick == AfterClick.CLOSE) {
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "onManuallyClosed")
                    }
                    if (showListener != null) {
                        showListener!!.onAfterClickClosed()
                    }
                    AdActivityManager.getInstance().doClose()
                }
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "afterClick: $afterClick")
                }
            }

            // The listener is told first, then the activity manager is marked closed.
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is closed")
                }
                if (showListener != null) {
                    showListener!!.onAdClosed()
                }
                //关闭广告时调用自动关闭状态
                AdActivityManager.getInstance().setAdClose(true)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is impression")
                }
            }
        })
        // Checked after the callback is installed. When activity is null the SDK never shows, so
        // the failure is reported directly and no callback fires.
        if (activity != null) {
            ad.show(activity!!)
        } else {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, adCache.adType, "show", "is show failed, activity is null")
            }
            if (showListener != null) {
                showListener!!.onAdShowFailed(
                    LolShowError(
                        msg = LolShowError.CONTEXT_INVALID
                    )
                )
            }
        }
    }

    /**
     * MAX interstitials show without an Activity argument, so this path does not depend on the
     * activity field.
     */
    fun showMaxInst(adCache: InstAdCache) {
        if (ENABLE_LOG) {
            AdLogger.log4Ad(mPlace, adCache.adType, "show", "show...")
        }
        val ad = adCache.mAd as? MaxInterstitialAd
        ad!!.setListener(object : MaxAdListener {
            // Load events are ignored because the cached ad is already loaded. Only display, hide,
            // click and failure events matter here.
            override fun onAdLoaded(maxAd: MaxAd?) {}
            override fun onAdDisplayed(maxAd: MaxAd?) {
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is shown")
                }
                if (mConfig.showIntervalEnable) {
                    AdLimitConfig.lastInstShowTimeMillis = System.currentTimeMillis()
                }
                if (showListener != null) {
                    showListener!!.onAdShown()
                }

                //广告显示时调用自动关闭
                autoClose(adCache)

                //广告显示时调用广告屏蔽层
                showBlockCover(adCache)

                //计算广告展示次数
                AdLimitCounter.onAdShow(mPlace, adCache.adType)
            }

            // Mirrors the AdMob dismiss handling: notify the listener, then mark the activity
            // manager closed.
            override fun onAdHidden(maxAd: MaxAd?) {
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is closed")
                }
                if (showListener != null) {
                    showListener!!.onAdClosed()
                }

                //关闭广告时调用自动关闭状态
                AdActivityManager.getInstance().setAdClose(true)
            }

            override fun onAdClicked(maxAd: MaxAd?) {
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is clicked")
                }
                if (showListener != null) {
                    showListener!!.onAdClicked()
                }
                val afterClick: AfterClick = mConfig.getAfterClick(adCache.adType)
                if (afterClick == AfterClick.CLOSE) {
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "onManuallyClosed")
                    }
                    if (showListener != null) {
                        showListener!!.onAfterClickClosed()
                    }
                    AdActivityManager.getInstance().doClose()
                }
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "afterClick: $afterClick")
                }
            }

            // No log line here. The MAX error is wrapped with adType MAX_INST and passed to the
            // listener.
            override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
                val e = LolShowError.build(
                    placement = mPlace,
                    adid = null,
                    adType = AdType.MAX_INST,
                    errorObj = error
                )
                showListener?.onAdShowFailed(e)
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {}
        })
        // Shows after the listener is set, so onAdDisplayed can stamp the interval and start
        // auto-close and the block cover.
        ad.showAd()
    }


    /**
     * Unlike the interstitial paths, a wrong entry type is handled without throwing: ad stays
     * null, no callback is set, and CACHE_INVALID is reported below. The display event only
     * notifies and counts; it does not stamp the interval, schedule auto-close or show a cover.
     */
    fun showAdmobOpenAd(adCache: InstAdCache) {
        if (ENABLE_LOG) {
            AdLogger.log4Ad(mPlace, adCache.adType, "show", "show...")
        }
        val ad = adCache.mAd as? AppOpenAd
        if (ad != null) {
            ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "is shown")
                    }
                    showListener?.onAdShown()

                    //计算广告展示次数
                    AdLimitCounter.onAdShow(mPlace, adCache.adType)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "show failed")
                    }
                    val e = LolShowError.build(
                        placement = mPlace,
                        adid = null,
                        adType = AdType.ADMOB_OPEN,
                        errorObj = adError
                    )
                    showListener?.onAdShowFailed(e)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "is clicked")
                    }
                    if (showListener != null) {
                        showListener!!.onAdClicked()
                    }
                    val afterClick: AfterClick = mConfig.getAfterClick(adCache.adType)
                    if (afterClick == AfterClick.CLOSE) {
                        if (ENABLE_LOG) {
                            AdLogger.log4Ad(mPlace, adCache.adType, "show", "onManuallyClosed")
                        }
                        if (showListener != null) {
                            showListener!!.onAfterClickClosed()
                        }
                        AdActivityManager.getInstance().doClose()
                    }
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "afterClick: $afterClick")
                    }
                }

                // This dismiss handler does not call setAdClose, unlike the two interstitial
                // handlers.
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "is closed")
                    }
                    if (showListener != null) {
                        showListener!!.onAdClosed()
                    }
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "is impression")
                    }
                }
            })
        }
        // Checked in order: a wrong type wins over a missing activity. For example, a null cast
        // with an activity present still reports CACHE_INVALID.
        if (ad == null) {
            showListener?.onAdShowFailed(LolShowError(msg = LolShowError.CACHE_INVALID))
        } else if (activity != null) {
            ad.show(activity!!)
        } else {
            if (ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, adCache.adType, "show", "is show failed, activity is null")
            }
            showListener?.onAdShowFailed(LolShowError(msg = LolShowError.CONTEXT_INVALID))
        }
    }

    fun showMaxOpenAd(adCache: InstAdCache) {
        if (ENABLE_LOG) {
            AdLogger.log4Ad(mPlace, adCache.adType, "show", "show...")
        }
        // The cast assumes MAX_OPEN entries hold a MaxAppOpenAd. This path forwards events, counts
        // the show and does the after-click close.
        val ad = adCache.mAd as? MaxAppOpenAd
        ad!!.setListener(object : MaxAdListener {
            override fun onAdLoaded(maxAd: MaxAd?) {}

            // Display handling is reduced to notifying and counting; the interval stamp,
            // auto-close and block cover are not triggered for this type.
            override fun onAdDisplayed(maxAd: MaxAd?) {
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is shown")
                }
                showListener?.onAdShown()
                AdLimitCounter.onAdShow(mPlace, adCache.adType)
            }

            override fun onAdHidden(maxAd: MaxAd?) {
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is closed")
                }
                showListener?.onAdClosed()
            }

            override fun onAdClicked(maxAd: MaxAd?) {
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "is clicked")
                }
                if (showListener != null) {
                    showListener!!.onAdClicked()
                }
                val afterClick: AfterClick = mConfig.getAfterClick(adCache.adType)
                if (afterClick == AfterClick.CLOSE) {
                    if (ENABLE_LOG) {
                        AdLogger.log4Ad(mPlace, adCache.adType, "show", "onAfterClickClosed")
                    }
                    if (showListener != null) {
                        showListener!!.onAfterClickClosed()
                    }
                    AdActivityManager.getInstance().doClose()
                }
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adCache.adType, "show", "afterClick: $afterClick")
                }
            }

            // The MAX error is wrapped with adType MAX_OPEN; this path logs nothing.
            override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
                val e = LolShowError.build(
                    placement = mPlace,
                    adid = null,
                    adType = AdType.MAX_OPEN,
                    errorObj = error
                )
                showListener?.onAdShowFailed(e)
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {}
        })
        // MAX app-open ads show without the activity field, as with MAX interstitials.
        ad.showAd()
    }


    /**
     * Runs on the UI thread because it adds a view. The delay comes from blockConfigs, keyed by
     * the ad type's string form. For example, an entry with needBlock true and delay 2000 covers
     * the ad for 2000 in CoverViewUtil's unit, while a missing entry or needBlock false leaves the
     * time at 0 and shows nothing.
     */
    fun showBlockCover(adCache: InstAdCache) {
        Async.runOnUiThread {
            // 获取配置的屏蔽时间
            var blockQuickClickTime = 0L
            val blockConfig = blockConfigs[adCache.adType.toString()]
            if (blockConfigs.isNotEmpty() && blockConfig != null && blockConfig.needBlock()) {
                blockQuickClickTime = blockConfig.delay.toLong()
            }
            if (ENABLE_LOG) {
                AdLogger.log4Ad(
                    mPlace,
                    adCache.adType,
                    "show",
                    "blockQuickClickTime->$blockQuickClickTime"
                )
            }
            // A configured delay of zero or less disables the cover even when needBlock is true.
            if (blockQuickClickTime > 0) {
                // The cover goes on the activity that AdActivityManager tracks as showing the ad,
                // not on this instance's activity field.
                val activity = AdActivityManager.getInstance().currentShowAd
                CoverViewUtil.showInterstitialCover(activity, blockQuickClickTime)
            }
        }
    }

    /**
     * Called from the interstitial display callbacks. Reads closeConfigs by the ad type's string
     * form and, when needClose is true and the delay is positive, schedules a forced close on the
     * UI thread. For example, a delay of 5000 sends onDelayClosed to the listener after that wait,
     * then asks AdActivityManager to close the ad.
     */
    fun autoClose(adCache: InstAdCache) {
        Async.runOnUiThread {
            val closeConfig = closeConfigs[adCache.adType.toString()]
            if (closeConfig != null && closeConfig.needClose()) {
                val autoCloseTime = closeConfig.delay
                if (ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adCache.adType,
                        "show",
                        "autoCloseTime->$autoCloseTime"
                    )
                }
                // A delay of zero or less means no timer even when needClose is true.
                if (autoCloseTime > 0) {
                    Async.scheduleTaskOnUiThread(autoCloseTime) {
                        if (ENABLE_LOG) {
                            AdLogger.log4Ad(
                                mPlace,
                                adCache.adType,
                                "show",
                                "onDelayClosed"
                            )
                        }
                        // The listener is read when the task runs, not when it is scheduled, so a
                        // listener swapped in meanwhile receives onDelayClosed.
                        if (showListener != null) {
                            showListener!!.onDelayClosed()
                        }
                        AdActivityManager.getInstance().doClose()
                    }
                }
            }

        }
    }

}
