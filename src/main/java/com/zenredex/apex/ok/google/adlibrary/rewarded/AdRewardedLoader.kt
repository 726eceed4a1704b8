/*
 * Runs a waterfall load for one rewarded ad placement, trying the configured layers in order, one
 * request at a time, until an ad is ready, the list runs out or the place is switched off or
 * unconfigured. loadAd checks the global switch and the config, resets the shared AtomicInteger
 * index and calls loadNext. loadNext advances the index, skips layers that are missing, over their
 * limit or of an unhandled type, and otherwise starts an AdMob or MAX request plus a timeout
 * message on a main-looper Handler. A failure or a timeout calls loadNext again, and a success
 * stores the ad in RewardedAdCacheManager under the place and tells the listener. Each callback
 * compares the index it was started with against the current one, so a result that arrives after
 * its layer timed out is only logged or cached and never advances the waterfall a second time.
 */
package com.zenredex.apex.ok.google.adlibrary.rewarded

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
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
import java.util.concurrent.atomic.AtomicInteger

/**
 * The config is read once in init through updateConfig, so a config change only takes effect after
 * another call to updateConfig.
 */
class AdRewardedLoader(context: Activity, place: String, loadListener: AdLoadListener?) {

    /**
     * Holds the MAX instance from the most recent MAX layer; onDestroy clears only this field.
     */
    private var mRewardedAd: MaxRewardedAd? = null
    private var mPlace: String = place
    private var mContext: Activity = context
    private lateinit var mConfig: AdConfig
    private var mPriorList: List<AdType> = arrayListOf()
    /**
     * Index of the layer in flight, where -1 means none has started. loadNext increments it before
     * reading it, so the first layer tried is 0, and every callback captures its own value to
     * detect stale results.
     */
    private val mCurPriorIndex = AtomicInteger(-1)
    private var mCurPrior: AdType? = null
    private var startLoadTime: String = "2000-01-01 10:36:23"
    private var mLoadListener: AdLoadListener? = loadListener
    /**
     * Created lazily by initHandler from loadAd. loadNext arms timeouts through a safe call, so no
     * timeout is set until initHandler has run.
     */
    private var mHandler: Handler? = null
    /**
     * The only message kind this handler uses, so removeMessages with it cancels the pending
     * timeout.
     */
    private val MSG_TIMEOUT = 0X104

    init {
        updateConfig()
    }

    /**
     * Returns true when the place has no cache entry or when the entry reports itself invalid.
     * loadNext checks this first, so a ready ad ends the waterfall with success.
     */
    fun needLoad(): Boolean {
        val cache = RewardedAdCacheManager.INSTANCE.getAdCache(mPlace)
        if (null == cache) {
            return true
        }
        val ret = !cache.isValid()
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad("LOLAds-rewarded", mPlace, "load", "needLoad: $ret")
        }
        return ret
    }

    fun loadAd() {
        // Uses a fixed stamp when the formatter returns null.
        startLoadTime = DateUtil.formatMsTimeYYMMddHHmmss(System.currentTimeMillis())
            ?: "2000-01-01 10:36:23"
        // Fails at once without touching the index or the handler.
        if (!AdLimitConfig.adEnable) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-rewarded", mPlace,
                    "load", "广告开关未打开，ad_enable为false"
                )
            }
            mLoadListener?.onAdLoadFailed(LolLoadError.build(LolLoadError.AD_NOT_ENABLED))
            return
        }
        // Reads the config captured at construction or at the last updateConfig call.
        if (!isPrepared()) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-rewarded", mPlace, "load", "config not valid")
            }
            mLoadListener?.onAdLoadFailed(LolLoadError.build(LolLoadError.CONFIG_INVALID))
            return
        }

        // The handler must exist before loadNext arms the first timeout.
        initHandler()
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad("LOLAds-rewarded", mPlace, "load", "开启一次性的请求...")
        }
        // Each pass starts from index 0, also on a loader that has loaded before.
        mCurPriorIndex.set(-1)
        loadNext()
    }

    fun initHandler() {
        if (null == mHandler) {
            mHandler = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    // the current layer timed out, move on to the next one
                    if (msg.what == MSG_TIMEOUT) {
                        if (AdFlow.ENABLE_LOG) {
                            AdLogger.log4Ad(
                                "LOLAds-rewarded",
                                mPlace, "load", "mCurPriorIndex: ${mCurPriorIndex.get()} 的广告请求超时"
                            )
                        }
                        // Clears any other queued timeout so that at most one is pending when the
                        // next layer starts.
                        mHandler?.removeMessages(MSG_TIMEOUT)
                        loadNext()
                    }
                }
            }
        }
    }

    /**
     * Replaces both the config and the priority list but leaves the index alone, so calling it
     * mid-waterfall changes which layer the next index points to.
     */
    fun updateConfig() {
        mConfig = AdConfigLoader.getConfig(mPlace)
        mPriorList = mConfig.priorList
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad("LOLAds-rewarded", mPlace, "load", "adConfig: $mConfig")
        }
        printPriorList(mPriorList)
    }

    fun printPriorList(priorList: List<AdType>) {
        if (AdFlow.ENABLE_LOG) {
            val sb = StringBuilder()
            for (type in priorList) {
                sb.append(type.toString()).append(" ")
            }
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-rewarded", mPlace, "load", "priorList: $sb")
            }
        }
    }

    fun isPrepared(): Boolean {
        return mConfig.hasConfig()
    }

    /**
     * Example: with priorList [A, B], layer 0 times out and the index becomes 1, then B fails and
     * the index becomes 2, which is not below 2, so the listener gets ID_LOAD_HIT_MAX.
     */
    fun loadNext() {

        // Incrementing first means each path that re-enters here (timeout, failure or skip) moves
        // exactly one layer forward.
        mCurPriorIndex.andIncrement
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(
                "LOLAds-rewarded",
                mPlace,
                "load",
                "load next index: ${mCurPriorIndex.get()}..."
            )
        }

        // A valid cached ad, including one stored by a timed-out layer that answered late, ends
        // the pass as a success without a new request.
        if (!needLoad()) {
            AdLogger.log4Ad(
                "LOLAds-rewarded",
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
                    "LOLAds-rewarded",
                    mPlace,
                    "load",
                    "ad id list is null"
                )
            }
            mLoadListener?.onAdLoadFailed(LolLoadError.build(LolLoadError.ID_LOAD_EMPTY_LIST))
            return
        }

        // Reached once every index has been tried or skipped.
        if (mCurPriorIndex.get() >= mPriorList.size) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-rewarded", mPlace, "load", "all rewarded load over")
            }
            mLoadListener?.onAdLoadFailed(LolLoadError.build(LolLoadError.ID_LOAD_HIT_MAX))
            return
        }

        mCurPrior = mPriorList[mCurPriorIndex.get()]
        // The index selects both the entry in mPriorList and the config layer, but the type and id
        // used for the request come from the layer.
        val curLayer = mConfig.getLayer(mCurPriorIndex.get())

        // A missing layer is skipped through recursion, and since each call advances the index,
        // the recursion stops at the end of the list.
        if (null == curLayer) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(
                    "LOLAds-rewarded", mPlace, "load",
                    "mPriorList.size: ${mPriorList.size}\nmCurPriorIndex: ${mCurPriorIndex.get()}\nneedLoad: ${needLoad()}"
                )
            }
            loadNext()
            return
        }
        val adType = curLayer.adType
        // A layer over its limit is skipped the same way, with no request and no timeout.
        if (AdLimitCounter.overLimit(mPlace, adType)) {
            if (AdFlow.ENABLE_LOG && AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, adType, "load", "id = ${curLayer.adId} is overLimit")
            }
            loadNext()
            return
        }

        val adId = curLayer.adId
        val index = mCurPriorIndex.get()
        when (adType) {
            AdType.ADMOB_REWARD -> {
                loadAdmobRewardedAd(adId, index)
                // The timeout is armed only after the request starts. A callback for the current
                // index cancels it, and otherwise handleMessage moves on after timeoutMillis.
                mHandler?.sendEmptyMessageDelayed(MSG_TIMEOUT, mConfig.timeoutMillis)
            }
            AdType.MAX_REWARDED -> {
                loadMaxRewardedAd(adId, index)
                mHandler?.sendEmptyMessageDelayed(MSG_TIMEOUT, mConfig.timeoutMillis)
            }
            else -> {
                // Any other ad type is skipped with no timeout armed.
                loadNext()
            }
        }

    }

    /**
     * Drops every queued message so no timeout can call loadNext after destroy. Requests already
     * started are not cancelled here.
     */
    fun onDestroy() {
        mHandler?.removeMessages(MSG_TIMEOUT)
        mHandler?.removeCallbacksAndMessages(null)
        mRewardedAd = null
    }

    /**
     * Each call sends a fresh default AdRequest for the given unit id.
     */
    fun loadAdmobRewardedAd(adId: String, index: Int) {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(mContext, adId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // Example: a request started at index 1 whose timeout already moved the index to 2
                // sees 2 != 1 and is treated as stale.
                val loadAfterTimeout = mCurPriorIndex.get() != index
                if (!loadAfterTimeout) mHandler?.removeMessages(MSG_TIMEOUT)
                // The ad is cached even when stale, so a later needLoad check finds it.
                RewardedAdCacheManager.INSTANCE.setAdCache(
                    mPlace,
                    RewardedAdCache(AdType.ADMOB_REWARD, ad, mPlace)
                )

                var msg = "is loaded"
                // The mediation adapter name is added to the log only when the response reports
                // one.
                val adapterClassName = ad.responseInfo.mediationAdapterClassName
                if (adapterClassName != null) {
                    msg += "; adapter name: $adapterClassName"
                }
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        AdType.ADMOB_REWARD,
                        "load",
                        msg
                    )
                }
                if (loadAfterTimeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            AdType.ADMOB_REWARD,
                            "load",
                            "index: $index 的广告请求在超时后loaded返回，存入缓存，不调用mLoadCallback"
                        )
                    }
                    return
                }
                // Only a result for the current index notifies the listener, so it is told at most
                // once per layer.
                mLoadListener?.onAdLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A stale failure is ignored because the timeout has already advanced the
                // waterfall.
                val loadAfterTimeout = mCurPriorIndex.get() != index
                if (!loadAfterTimeout) mHandler?.removeMessages(MSG_TIMEOUT)
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        AdType.ADMOB_REWARD,
                        "load",
                        "is load failed"
                    )
                }

                if (loadAfterTimeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            AdType.ADMOB_REWARD,
                            "load",
                            "index: $index 的广告请求在超时后failed返回"
                        )
                    }
                    return
                }
                loadNext()
            }

        })
    }

    fun loadMaxRewardedAd(adId: String, index: Int) {
        // The instance is fetched per unit id and gets a new listener on each call, so the
        // listener's captured index matches this request.
        mRewardedAd = MaxRewardedAd.getInstance( adId, mContext)
        mRewardedAd?.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                val loadAfterTimeout = mCurPriorIndex.get() != index
                if (!loadAfterTimeout) mHandler?.removeMessages(MSG_TIMEOUT)
                // The cache entry stores the value of the mRewardedAd field at callback time, not
                // the MaxAd passed in.
                RewardedAdCacheManager.INSTANCE.setAdCache(
                    mPlace,
                    RewardedAdCache(AdType.MAX_REWARDED, mRewardedAd, mPlace)
                )

                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        AdType.MAX_REWARDED,
                        "load",
                        "is loaded"
                    )
                }
                if (loadAfterTimeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            AdType.MAX_REWARDED,
                            "load",
                            "index: $index 的广告请求在超时后loaded返回，存入缓存，不调用mLoadCallback"
                        )
                    }
                    return
                }
                mLoadListener?.onAdLoaded()
            }

            // Display, click and reward callbacks are left empty; this loader only reacts to the
            // load outcome.
            override fun onAdDisplayed(ad: MaxAd?) {

            }

            override fun onAdClicked(ad: MaxAd?) {

            }

            override fun onAdHidden(ad: MaxAd?) {

            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {

            }

            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                val loadAfterTimeout = mCurPriorIndex.get() != index
                if (!loadAfterTimeout) mHandler?.removeMessages(MSG_TIMEOUT)
                // Builds a code and message when the SDK supplies an error and a fixed text when
                // it does not.
                val msgCodeMsg = if (error != null) {
                    "code:" + error.code + ";" + "msg:" + error.message
                } else {
                    "max rewarded load failed"
                }
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(
                        mPlace,
                        AdType.MAX_REWARDED,
                        "load",
                        "is load failed: $msgCodeMsg"
                    )
                }
                if (loadAfterTimeout) {
                    if (AdFlow.ENABLE_LOG) {
                        AdLogger.log4Ad(
                            mPlace,
                            AdType.MAX_REWARDED,
                            "load",
                            "index: $index 的广告请求在超时后failed返回"
                        )
                    }
                    return
                }
                // A current failure goes straight to the next layer. Its timeout was removed
                // above, so that layer cannot advance twice.
                loadNext()
            }

            override fun onRewardedVideoStarted(ad: MaxAd?) {

            }

            override fun onRewardedVideoCompleted(ad: MaxAd?) {

            }

            override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {

            }



        })
        // The load starts only after the listener is set, so both outcomes reach the callbacks
        // above.
        mRewardedAd?.loadAd()
    }
}
