/*
 * Loads interstitial and app-open ads for one place by walking a priority list of configured
 * layers, trying AdMob or AppLovin MAX entries one at a time until one lands in InstAdCacheManager
 * or the list runs out. loadAd checks the global switch and the config, then starts either one
 * pass or a repeating pass driven by a main-looper Handler. Every pass goes through loadNext,
 * which advances the shared index mCurPriorIndex and posts a timeout for the entry it starts. Each
 * SDK callback compares the index it was started with against mCurPriorIndex to tell whether the
 * chain has moved on: late successes still fill the cache but do not reach the listener, and late
 * failures are dropped. The listener hears onAdLoaded when the current entry loads or the cache is
 * already valid, and onAdLoadFailed when a pass cannot start or every entry is used up.
 */
package com.zenredex.apex.ok.google.adlibrary.inst

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdLoadListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdConfigLoader
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitCounter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.zenredex.apex.ok.google.adlibrary.utils.DateUtil
import com.zenredex.apex.ok.google.adlibrary.utils.log.LogUtil
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * 负责插屏、开屏广告加载
 */
class AdInstLoader(context: Context, place: String, loadListener: AdLoadListener?) {

    /**
     * Must be an Activity by the time a MAX_INST entry is reached, because loadMaxInst casts it;
     * the AdMob and MAX app-open loaders accept any Context.
     */
    private var mContext: Context = context
    private var mPlace: String = place
    /**
     * Told the outcome of each pass; when null, loaded ads still go to the cache and nothing is
     * reported.
     */
    private var mLoadListener: AdLoadListener? = loadListener

    /**
     * Copy of mConfig.priorList; its size bounds a pass, and an empty list ends every pass with
     * ID_LOAD_EMPTY_LIST. Replaced on each updateConfig.
     */
    private var mPriorList: List<AdType> = ArrayList<AdType>()
    /**
     * Position in the current pass: -1 before the first entry, incremented by each loadNext, reset
     * to -1 by the one-shot path of loadAd and by each periodic round. SDK callbacks compare their
     * own index with it to detect a request the chain has already left behind.
     */
    private var mCurPriorIndex = AtomicInteger(-1)
    private var mCurPrior: AdType? = null

    private var loadErrorNumber = 0             //加载错误次数
    /**
     * Refreshed at the start of each loadAd call.
     */
    private var startLoadTime = "2000-01-01 10:36:23"   //开始加载时间

    /**
     * Message codes for the handler; the timeout code is one above the periodic code, so the two
     * never collide.
     */
    private val MSG_PERIOD = 259
    private val MSG_TIMEOUT = MSG_PERIOD + 1
    /**
     * Created lazily by initHandler and kept after onDestroy; while it is null, loadNext posts no
     * timeouts.
     */
    private var mHandler: Handler? = null

    /**
     * Hold the MAX ad objects of the latest MAX request of each kind; each new MAX load replaces
     * the field, and the load callbacks cache whatever the field holds when they run.
     */
    private var maxOpenAd: MaxAppOpenAd? = null
    private var maxInstAd: MaxInterstitialAd? = null

    /**
     * Round counter for periodic mode, used only in the log; it starts at 1 and grows by one per
     * MSG_PERIOD.
     */
    private val periodCount = AtomicInteger(1)

    /**
     * Trace of one loadAd call: cleared and seeded with the place in loadAd, then each loadNext
     * appends " -> " and each started entry appends "(index/rawValue: adId)". Periodic rounds keep
     * appending to the same trace.
     */
    private val sbLoadLink = StringBuilder()

    /**
     * Assigned in init through updateConfig, so it is initialized before any other method reads
     * it.
     */
    private lateinit var mConfig: AdConfig

    init {
        updateConfig()
    }

    /**
     * Returns true when the place has no cached ad or its cached ad is no longer valid. `valid`
     * holds the negated isValid result, so true here means a reload is needed. loadNext calls this
     * before each entry, which ends a pass early as soon as any ad, including a late one, sits in
     * the cache.
     */
    fun needLoad(): Boolean {
        val adCache = InstAdCacheManager.getInstance().getAdCache(mPlace)
        if (adCache != null) {
            val valid = !adCache.isValid()
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load",
                    "needLoad: $valid"
                )
            }
            return valid
        }
        return true
    }

    /**
     * Starts a pass. The switch and config checks run before initHandler, so a refused call
     * reports its error without creating the handler or posting any message.
     */
    fun loadAd() {

        sbLoadLink.clear()
        sbLoadLink.append("#Start($mPlace)#")

        // DateUtil may return null; the fixed fallback keeps the field non-null.
        startLoadTime = DateUtil.formatMsTimeYYMMddHHmmss(System.currentTimeMillis())
            ?: "2000-01-01 10:36:23"

        // With the global switch off, the listener gets AD_NOT_ENABLED and no request is made.
        if (!AdLimitConfig.adEnable) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load", "广告开关未打开，ad_enable为false"
                )
            }
            mLoadListener?.onAdLoadFailed(LolLoadError(LolLoadError.AD_NOT_ENABLED))
            return
        }

        if (!isPrepared()) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load", "config invalid"
                )
            }
            mLoadListener?.onAdLoadFailed(LolLoadError(LolLoadError.CONFIG_INVALID))
            return
        }

        initHandler()

        // A non-zero cycleInterval selects periodic mode: MSG_PERIOD is handled at once and then
        // re-posts itself every cycleInterval milliseconds until onDestroy clears the queue.
        if (mConfig.cycleInterval != 0L) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load", "开启轮询请求..."
                )
            }
            mHandler?.sendEmptyMessage(MSG_PERIOD)
        } else {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load", "开启一次性的请求..."
                )
            }
            // Each pass starts from index 0, also on a loader that has loaded before.
            mCurPriorIndex.set(-1)
            loadNext(msg = "")
        }
    }

    /**
     * Builds the main-looper handler only once; later calls keep the existing one, so queued
     * messages and message codes are shared by every pass of this loader.
     */
    fun initHandler() {
        if (mHandler == null) {
            mHandler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    if (msg.what == MSG_PERIOD) {

                        if (AdFlow.ENABLE_LOG) {
                            AdLogger.log4Ad(
                                "LOLAds-inst",
                                mPlace,
                                "load", "第 ${periodCount.get()} 轮询请求, 时间间隔: ${mConfig.cycleInterval}"
                            )
                        }

                        try {
                            // Each round drops the last MAX interstitial reference, restarts from
                            // index 0 and removes the previous round's timeout so that it cannot
                            // advance the new round.
                            maxInstAd = null
                            mCurPriorIndex.set(-1)
                            periodCount.getAndIncrement()
                            mHandler?.removeMessages(MSG_TIMEOUT)
                            loadNext(msg = "")
                        } catch (e: Exception) {
                            if (AdFlow.ENABLE_LOG) {
                                LogUtil.e("LOLAds-inst", e)
                                AdLogger.e("LOLAds-inst", e)
                            }
                            e.printStackTrace()
                        }

                        // Removing before posting leaves a single queued MSG_PERIOD even if loadAd
                        // posted another one meanwhile; the re-post sits after the try block, so
                        // an exception in loadNext does not stop the cycle.
                        mHandler?.removeMessages(MSG_PERIOD)
                        mHandler?.sendEmptyMessageDelayed(
                            MSG_PERIOD, mConfig.cycleInterval
                        )

                    } else if (msg.what == MSG_TIMEOUT) {
                        if (AdFlow.ENABLE_LOG) {
                            AdLogger.log4Ad(
                                "LOLAds-inst",
                                mPlace,
                                "load",
                                "mCurPriorIndex: ${mCurPriorIndex.get()} 的广告请求超时"
                            )
                        }
                        // A timeout for the current entry advances to the next one. The unanswered
                        // request is not cancelled; its later callback counts as late because the
                        // index has moved.
                        mHandler?.removeMessages(MSG_TIMEOUT)
                        loadNext(msg = "")
                    }
                }
            }
        }
    }

    /**
     * Reloads the place's config and prior list. Because the index is not reset, a call in the
     * middle of a pass makes the remaining loadNext steps read the new config.
     */
    fun updateConfig() {
        mConfig = AdConfigLoader.getConfig(mPlace);
        this.mPriorList = mConfig.priorList

        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                "LOLAds-inst",
                mPlace,
                "load",
                "adConfig: $mConfig"
            )
        }

        printPriorList(mPriorList)
    }

    /**
     * Joins the entries with spaces for a single log line; does nothing when logging is off.
     */
    fun printPriorList(priorList: List<AdType>) {
        if (AdFlow.ENABLE_LOG) {
            val sb = StringBuilder()
            priorList.forEach { prior ->
                sb.append(prior.toString()).append(" ")
            }
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace, "load", "priorList: $sb"
                )
            }
        }
    }

    /**
     * True only when the loaded config reports hasConfig; otherwise loadAd refuses with
     * CONFIG_INVALID.
     */
    fun isPrepared(): Boolean {
        return mConfig.hasConfig()
    }

    /**
     * Advances to the next entry and either ends the pass or starts one request. Skipped entries
     * recurse, but each call increments the index first, so the recursion stops once the index
     * reaches the list size. Example with three entries: loadAd resets to -1, and this call moves
     * to 0 and starts entry 0; if entry 0 times out and entry 1 fails, the call for index 2 starts
     * entry 2, and if that fails, the next call sees 3 >= 3 and reports ID_LOAD_HIT_MAX.
     */
    fun loadNext(msg: String = "") {
        sbLoadLink.append(" -> $msg")

        mCurPriorIndex.getAndIncrement()

        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                "LOLAds-inst",
                mPlace,
                "load", "load next index: ${mCurPriorIndex.get()}..."
            )
        }

        // A valid cached ad, for example a late result of an earlier entry, ends the pass as a
        // success without sending more requests.
        if (!needLoad()) {
            AdLogger.log4Ad(
                "LOLAds-inst",
                mPlace,
                "load",
                "current place has ad"
            )
            mLoadListener?.onAdLoaded()
            return
        }

        if (mPriorList.isEmpty()) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load", "ad id list is null"
                )
            }
            mLoadListener?.onAdLoadFailed(LolLoadError(LolLoadError.ID_LOAD_EMPTY_LIST))
            return
        }

        // The index is past the end, so every entry was tried or skipped in this pass.
        if (mCurPriorIndex.get() >= mPriorList.size) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load", "all inst load over"
                )
            }
            mLoadListener?.onAdLoadFailed(LolLoadError(LolLoadError.ID_LOAD_HIT_MAX))
            return
        }

        mCurPrior = mPriorList[mCurPriorIndex.get()]
        // The type and id used come from mConfig.getLayer for this index; a null layer is skipped
        // like an unsupported type.
        val adLayer = mConfig.getLayer(mCurPriorIndex.get())
        if (adLayer == null) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-inst",
                    mPlace,
                    "load", "mPriorList.size: ${mPriorList.size}\n" +
                            "mCurPriorIndex: ${mCurPriorIndex.get()}\n" +
                            "needLoad: ${needLoad()}"
                )
            }
            loadNext(msg = "")
            return
        }

        val curAdType = adLayer.adType

        // Entries whose type is over its limit for this place are skipped without sending a
        // request.
        if (AdLimitCounter.overLimit(mPlace, curAdType)) {
            if (AdFlow.ENABLE_LOG) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        curAdType,
                        "load", "id = ${adLayer.adId} is overLimit"
                    )
                }
            }

            loadNext(msg = "")
            return
        }

        val adId = adLayer.adId

        if (curAdType == AdType.MAX_INST) {
            loadMaxInst(adId, mCurPriorIndex.get())

            sbLoadLink.append(" -> (${mCurPriorIndex.get()}/${curAdType.rawValue}: $adId)")
            // The timeout is only posted when the handler exists, which requires loadAd to have
            // run initHandler. The current entry's load and fail callbacks remove it again.
            mHandler?.sendEmptyMessageDelayed(
                MSG_TIMEOUT,
                mConfig.timeoutMillis
            )
        } else if (curAdType == AdType.ADMOB_INST) {
            // The same timeout rule applies to every entry type that starts a request.
            loadAdmobInst(adId, mCurPriorIndex.get())

            sbLoadLink.append(" -> (${mCurPriorIndex.get()}/${curAdType.rawValue}: $adId)")
            mHandler?.sendEmptyMessageDelayed(
                MSG_TIMEOUT,
                mConfig.timeoutMillis
            )
        } else if (curAdType == AdType.MAX_OPEN) {
            loadMaxOpenAd(adId, mCurPriorIndex.get())

            sbLoadLink.append(" -> (${mCurPriorIndex.get()}/${curAdType.rawValue}: $adId)")
            mHandler?.sendEmptyMessageDelayed(
                MSG_TIMEOUT, mConfig.timeoutMillis
            )
        } else if (curAdType == AdType.ADMOB_OPEN) {
            loadAdmobOpenAd(adId, mCurPriorIndex.get())

            sbLoadLink.append(" -> (${mCurPriorIndex.get()}/${curAdType.rawValue}: $adId)")
            mHandler?.sendEmptyMessageDelayed(
                MSG_TIMEOUT, mConfig.timeoutMillis
            )
        } else {
            // Types other than the four handled ones are skipped.
            loadNext(msg = "")
        }
    }

    /**
     * Clears every queued message of the handler, which stops periodic rounds and pending
     * timeouts, and drops the MAX interstitial reference. The handler itself is kept, so a later
     * loadAd reuses it.
     */
    fun onDestroy() {
        mHandler?.removeMessages(MSG_PERIOD)
        mHandler?.removeMessages(MSG_TIMEOUT)
        mHandler?.removeCallbacksAndMessages(null)
        maxInstAd = null
    }

    /**
     * Requests an AdMob interstitial for one entry; `index` is that entry's position and lets the
     * callbacks tell a current reply from a late one.
     */
    fun loadAdmobInst(adId: String, index: Int) {

        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                mPlace,
                AdType.ADMOB_INST,
                "load", "load id = $adId"
            )
        }

        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(mContext, adId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                super.onAdLoaded(interstitialAd)

                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                // Only the current entry clears the timeout, so a late reply cannot remove a
                // timeout posted for a newer entry.
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)

                val adType = AdType.ADMOB_INST
                // Cached whether the reply is current or late, so a late success can still be
                // used.
                InstAdCacheManager.getInstance().setAdCache(
                    mPlace,
                    InstAdCache(
                        adType,
                        interstitialAd,
                        mPlace
                    )
                )

                var adapterClassName = "is loaded"
                // Adds the mediation adapter name to the log when the response names one.
                interstitialAd.responseInfo.mediationAdapterClassName?.let {
                    adapterClassName = "is loaded; adapter name: $it"
                }

                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load",
                        adapterClassName
                    )
                }

                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            adType,
                            "load",
                            "index: $index 的广告请求在超时后loaded返回，存入缓存，不调用mLoadCallback"
                        )
                    }
                    return
                }
                // Only a current success reaches the listener.
                mLoadListener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)

                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)

                val adType = AdType.ADMOB_INST
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load",
                        "is load failed"
                    )
                }

                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace, adType,
                            "load",
                            "index: $index 的广告请求在超时后failed返回"
                        )
                    }
                    return
                }
                // A current failure moves straight to the next entry without telling the listener.
                loadNext(msg = "")
            }
        })
    }

    /**
     * Creates a new MAX interstitial in maxInstAd, attaches the load listener and starts loading.
     * The cast throws ClassCastException when mContext is not an Activity.
     */
    fun loadMaxInst(adId: String, index: Int) {

        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                mPlace,
                AdType.MAX_INST,
                "load", "id = $adId"
            )
        }

        maxInstAd = MaxInterstitialAd(adId, mContext as Activity)
        maxInstAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)

                val adType = AdType.MAX_INST
                InstAdCacheManager.getInstance().setAdCache(
                    mPlace,
                    InstAdCache(
                        adType,
                        maxInstAd,
                        mPlace
                    )
                )

                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load",
                        "is loaded"
                    )
                }

                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            adType,
                            "load",
                            "index: $index 的广告请求在超时后loaded返回，存入缓存，不调用mLoadCallback"
                        )
                    }
                    return
                }
                mLoadListener?.onAdLoaded()
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)

                // Builds the log text from the MAX error, with a fixed text when the SDK passes
                // null.
                val msgCodeMsg = if (error != null) {
                    "code:${error.code}" + ";msg:${error.message}"
                } else {
                    "max load failed"
                }

                val adType = AdType.MAX_INST
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load",
                        "is load failed: $msgCodeMsg"
                    )
                }

                // Like the other entries, a failed MAX entry is not reported to the listener; the
                // chain reports once, when it ends.
                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            adType,
                            "load",
                            "index: $index 的广告请求在超时后failed返回"
                        )
                    }
                    return
                }

                // A current failure continues the chain with the next entry.
                loadNext(msg = "")
            }

            // Display, hide, click and display-failure events are ignored here; only load results
            // matter to the loader.
            override fun onAdDisplayed(ad: MaxAd?) {}

            override fun onAdHidden(ad: MaxAd?) {}

            override fun onAdClicked(ad: MaxAd?) {}

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {}

        })

        // Loading starts only after the listener is attached, so the load result cannot arrive
        // without a listener.
        maxInstAd?.loadAd()
    }

    /**
     * Same flow as loadAdmobInst for an AdMob app-open ad, requested in portrait orientation; the
     * callback object is built first and passed to AppOpenAd.load at the end.
     */
    fun loadAdmobOpenAd(adId: String, index: Int) {

        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                mPlace,
                AdType.ADMOB_OPEN,
                "load", "id = $adId"
            )
        }

        val request = AdRequest.Builder().build()
        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                // As with interstitials, only the current entry may clear the pending timeout.
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)

                val adType = AdType.ADMOB_OPEN
                // The AppOpenAd passed to the callback is cached directly, late or not.
                InstAdCacheManager.getInstance().setAdCache(
                    mPlace,
                    InstAdCache(
                        adType,
                        ad,
                        mPlace
                    )
                )

                var adapterClassName = "is loaded"
                ad.responseInfo.mediationAdapterClassName?.let {
                    adapterClassName = "is loaded; adapter name: $it"
                }
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load",
                        adapterClassName
                    )
                }

                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            adType,
                            "load",
                            "index: $index 的广告请求在超时后loaded返回，存入缓存，不调用mLoadCallback"
                        )
                    }
                    return
                }
                mLoadListener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)
                val adType = AdType.ADMOB_OPEN

                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load", "is load failed"
                    )
                }

                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            adType,
                            "load",
                            "index: $index 的广告请求在超时后failed返回"
                        )
                    }
                    return
                }
                // A current failure moves on to the next entry; the listener hears nothing until
                // the pass ends.
                loadNext(msg = "")
            }
        }
        AppOpenAd.load(
            mContext, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback
        )
    }

    /**
     * Same flow as loadMaxInst for a MAX app-open ad kept in maxOpenAd; it accepts any Context,
     * and onDestroy does not clear this field.
     */
    fun loadMaxOpenAd(adId: String, index: Int) {

        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                mPlace,
                AdType.MAX_OPEN,
                "load", "id = $adId"
            )
        }

        maxOpenAd = MaxAppOpenAd(adId, mContext)
        maxOpenAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)

                val adType = AdType.MAX_OPEN
                // Caches the object held in maxOpenAd at callback time, whether the reply is
                // current or late.
                InstAdCacheManager.getInstance().setAdCache(
                    mPlace,
                    InstAdCache(
                        adType,
                        maxOpenAd,
                        mPlace
                    )
                )

                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load",
                        "is loaded"
                    )
                }

                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            adType,
                            "load",
                            "index: $index 的广告请求在超时后loaded返回，存入缓存，不调用mLoadCallback"
                        )
                    }
                    return
                }
                mLoadListener?.onAdLoaded()
            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                //超时后的广告返回处理
                val timeout = (index != mCurPriorIndex.get())
                // The timeout is cleared only for the current entry, leaving a newer entry's
                // timeout in place.
                if (!timeout) mHandler?.removeMessages(MSG_TIMEOUT)

                val msgCodeMsg = if (error != null) {
                    "code:${error.code}" + ";msg:${error.message}"
                } else {
                    "max load failed"
                }
                val adType = AdType.MAX_OPEN
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        adType,
                        "load",
                        "is load failed: $msgCodeMsg"
                    )
                }

                if (timeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            adType,
                            "load",
                            "index: $index 的广告请求在超时后failed返回"
                        )
                    }
                    return
                }

                // A current failure continues the chain with the next entry.
                loadNext(msg = "")
            }

            override fun onAdDisplayed(ad: MaxAd?) {}

            override fun onAdClicked(ad: MaxAd?) {}

            override fun onAdHidden(ad: MaxAd?) {}

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {}

        })
        // As in loadMaxInst, the listener is set before loading starts.
        maxOpenAd?.loadAd()
    }
}
