/*
 * Runs a waterfall over the ad layers configured for one place. load refreshes the place's config,
 * then loadNext walks the layers in index order, builds an AdMob or MAX native or banner loader
 * for each, and passes itself as that loader's callback. A failed layer's onAdFail moves on to the
 * next index, and running past the list reports one INNER_ALL_FAIL. A loaded ad is shown at once
 * when loadAd2Show started the run, or kept for a later showAd otherwise. Show, click and close
 * events return through the same callback: shows are counted against limits, and clicks may
 * trigger a reload or a cover view.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.content.Context

import com.zenredex.apex.ok.google.adlibrary.async.Async
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdCallback
import com.zenredex.apex.ok.google.adlibrary.base.BaseAdLoader
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdLoadListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdConfigLoader
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitConfig
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitCounter
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerLoadAdapter
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerShowAdapter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.zenredex.apex.ok.google.adlibrary.utils.CoverViewUtil

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description 内部调度层，实现多ad切换，可以加载或显示广告
 */
internal class LOLAdsInnerDispatcher(context: Context, private val mInnerLoadAdapter: AdInnerLoadAdapter) :
    BaseAdCallback {

    /**
     * Place key handed to the config loader, the limit counter and each layer loader; it is read
     * once from the load adapter at construction.
     */
    private var mPlace = mInnerLoadAdapter.place
    /**
     * Held weakly; the paths that use it check get() first, and loadNext treats a cleared context
     * as the end of the waterfall.
     */
    private var context = WeakReference<Context>(context)
    /**
     * Replaced on each successful updateConfig; its size bounds mCurPriorIndex, while the layer
     * itself is fetched from mConfig by the same index.
     */
    private var mPriorList: List<AdType> = ArrayList()
    /**
     * Index of the next layer to try. Only reLoadAd and the NEXT after-click branch reset it, so
     * once it reaches the list size every plain load ends in onAllFail.
     */
    private var mCurPriorIndex = AtomicInteger(0)
    /**
     * Set by loadAd2Show and never cleared here, so after one such call every later load shows its
     * ad on arrival instead of storing it.
     */
    private var isLoad2Show = false
    private var mInnerShowAdapter: AdInnerShowAdapter? = null
    /**
     * Ad kept by onAdLoaded when not loading to show; showAd and canShow read it.
     */
    private var adWrapper: AdWrapper? = null
    private var mConfig: AdConfig? = null
    private var mShowListener: AdShowListener? = null
    private var mLoadListener: AdLoadListener? = null
    /**
     * Loader of the layer last started; onAdFail and onAdClicked read its ad type.
     */
    private var curAdLoader: BaseAdLoader? = null

    fun loadAd2Show(innerShowCallback: AdInnerShowAdapter?) {
        isLoad2Show = true
        mInnerShowAdapter = innerShowCallback
        load()
    }

    fun reLoadAd() {
        mCurPriorIndex.set(0)
        load()
    }

    /**
     * Continues from the current index; after a finished run with no reset, this goes straight to
     * onAllFail.
     */
    fun loadAd() {
        load()
    }


    /**
     * Only one listener of each kind is kept, and a second call replaces the first; returning this
     * allows chaining.
     */
    fun addAdShowListener(listener: AdShowListener): LOLAdsInnerDispatcher {
        mShowListener = listener
        return this
    }

    fun addAdLoadListener(innerLoadCallback: AdLoadListener): LOLAdsInnerDispatcher {
        mLoadListener = innerLoadCallback
        return this
    }


    /**
     * Shows the ad stored by onAdLoaded in the given container and leaves it stored.
     */
    fun showAd(showCallback: AdInnerShowAdapter?) {
        mInnerShowAdapter = showCallback
        adWrapper?.let {
            show(it)
        } ?: let {
            //未准备好最新的广告
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-inner", mPlace, "show", "no ad show")
            }
        }
    }

    /**
     * True only when a stored ad exists and reports itself valid; ads shown straight from
     * loadAd2Show are never stored here.
     */
    fun canShow(): Boolean {
        adWrapper?.let {
            return it.isValid()
        } ?: let {
            //未准备好最新的广告
            return false
        }
    }


    /**
     * A null config leaves the previous config and list in place.
     */
    fun updateConfig() {
        val config = AdConfigLoader.getConfig(mPlace)
        config?.let {
            mConfig = it
            mPriorList = it.priorList
            if (AdFlow.ENABLE_LOG) {
                printPriorList(mPriorList)
            }
        }
    }

    fun isPrepared(): Boolean {
        // True only when a config is held and it reports hasConfig(); a config kept from an
        // earlier updateConfig can still pass.
        val isValid = !(mConfig == null || !mConfig!!.hasConfig())
        if (!isValid) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-inner", mPlace, "load", "hasConfig: $isValid")
            }
        }
        return isValid
    }

    /**
     * Entry point for every load: the global ad switch is checked first, then the config is
     * refreshed, so each run uses the latest layer list.
     */
    fun load() {
        if (!AdLimitConfig.adEnable) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-inner", mPlace, "load", "广告开关未打开，ad_enable为false")
            }
            return
        }
        updateConfig()
        if (isPrepared()) {
            loadNext()
        } else {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-inner", mPlace, "load", "config not valid")
            }
            // A missing config is reported the same way as every layer failing.
            onAllFail()
        }
    }

    fun loadNext() {
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad("LOLAds-inner", mPlace, "load", "load next...")
        }
        //第1次可能是最后一个ad，这是全部广告失败的条件1
        if (mPriorList.isEmpty() || mCurPriorIndex.get() >= mPriorList.size || mConfig == null || context.get() == null) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-inner", mPlace, "load", "all inner load failed")
            }
            onAllFail()
            return
        }
        var isLayerValid = false
        // The index advances before the layer loads, so a later onAdFail calling loadNext picks up
        // the following layer. With three layers: layer 0 is over its limit and the index moves to
        // 1, layer 1 fails and it moves to 2, layer 2 fails and it hits 3, which ends the run.
        mConfig?.getLayer(mCurPriorIndex.get())?.let {
            isLayerValid = true
            mCurPriorIndex.getAndIncrement()
            val layerAdType = it.adType
            //检查当前层是否超限
            if (AdLimitCounter.overLimit(mPlace, layerAdType)) {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, layerAdType, "load", "id = ${it.adId} is overLimit")
                }
                loadNext()
                return
            }
            val layerId = it.adId
            // A type with no loader here gives null and is skipped like an over-limit layer.
            val loader = when (layerAdType) {
                AdType.ADMOB_NATIVE -> {
                    AdmobNativeAdLoader(context.get()!!, mPlace, layerId)
                }
                AdType.ADMOB_BANNER -> {
                    AdmobBannerAdLoader(
                        context.get()!!,
                        mPlace,
                        layerId,
                        mInnerLoadAdapter.getAdmobBannerSize()
                    )
                }
                AdType.MAX_NATIVE -> {
                    MaxNativeAdLoader(context.get()!!, mPlace, layerId, mInnerLoadAdapter)
                }
                AdType.MAX_BANNER -> {
                    MaxBannerAdLoader(context.get()!!, mPlace, layerId, mInnerLoadAdapter.getMaxBannerSize())
                }
                else -> null
            }
            loader?.let {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, layerAdType, "load", "loadNext: id = $layerId")
                }
                curAdLoader = loader
                // The loader reports back through onAdLoaded or onAdFail on this dispatcher, and
                // those continue the waterfall.
                curAdLoader?.load(this)
            } ?: let {
                loadNext()
            }
        }
        // A layer index that the config has no layer for is skipped the same way.
        if (!isLayerValid) {
            mCurPriorIndex.getAndIncrement()
            loadNext()
            return
        }
    }

    /**
     * Only failure report for the whole run; onAdFail reports each layer's failure separately.
     */
    fun onAllFail() {
        val loadError = LolLoadError.build(LolLoadError.INNER_ALL_FAIL)
        mLoadListener?.onAdLoadFailed(loadError)
    }

    /**
     * Stops the waterfall: loadNext is not called again, and the index stays after this layer.
     */
    override fun onAdLoaded(adWrapper: AdWrapper) {
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log4Ad(mPlace, adWrapper.adType, "load", "is loaded")
        }
        mLoadListener?.onAdLoaded()
        // In load-to-show mode the ad goes straight to the container and is not kept in adWrapper.
        if (isLoad2Show) {
            show(adWrapper)
        } else {
            this.adWrapper = adWrapper
        }
    }

    /**
     * Returns false when there is no show adapter, or for native types when the context or config
     * is gone; an unknown type is only logged and still returns true.
     */
    fun show(adWrapper: AdWrapper): Boolean {
        if (mInnerShowAdapter == null) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-inner", mPlace, "show", "show failed no container")
            }
            return false
        }
        val adType = adWrapper.adType
        when (adType) {
            AdType.ADMOB_NATIVE -> {
                if (context.get() != null && mConfig != null) {
                    // The clickable zone is looked up by the ad type's string form.
                    val clickableZone = mConfig!!.getClickableZone(adType.toString())
                    AdmobNativeAdShower.show(
                        context.get()!!,
                        mInnerLoadAdapter,
                        mInnerShowAdapter!!,
                        adWrapper,
                        clickableZone
                    )
                } else {
                    return false
                }
            }
            AdType.ADMOB_BANNER -> {
                AdmobBannerAdShower.show(mInnerShowAdapter!!, adWrapper)
            }
            AdType.MAX_NATIVE -> {
                if (context.get() != null && mConfig != null) {
                    val clickableZone = mConfig!!.getClickableZone(adType.toString())
                    // The MAX native shower gets this dispatcher as its event callback.
                    MaxNativeAdShower.show(mInnerShowAdapter!!, adWrapper, clickableZone, this)
                } else {
                    return false
                }
            }
            AdType.MAX_BANNER -> {
                MaxBannerAdShower.show(mInnerShowAdapter!!, adWrapper)
            }
            else -> {
                if (AdFlow.ENABLE_LOG) {
                    AdLogger.log4Ad(mPlace, adType, "show", "current place has no ads of specified type")
                }
            }
        }
        return true
    }

    /**
     * Each layer failure goes to the load listener with its own error before moving on, so one run
     * can deliver several failures followed by INNER_ALL_FAIL.
     */
    override fun onAdFail(errorObj: LolLoadError?) {
        curAdLoader?.let {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, it.adType(), "load", "is load failed")
            }
            mLoadListener?.onAdLoadFailed(errorObj)
        }
        loadNext()
    }

    /**
     * Each show is counted against the place's limit for this type, and loadNext checks that limit
     * through overLimit before loading the type again.
     */
    override fun onAdShow(adType: AdType) {
        mShowListener?.onAdShown()
        AdLimitCounter.onAdShow(mPlace, adType)
        tryBlockQuickClickEvent(adType)
    }

    override fun onAdClosed() {
        mShowListener?.onAdClosed()
    }

    /**
     * What happens after a click follows the config for the current loader's type. NEXT loads
     * another ad and wraps the index to 0 once all layers were used. COVER lays a cover view over
     * the container, for one hour by default.
     */
    override fun onAdClicked() {
        mShowListener?.onAdClicked()
        curAdLoader?.let {
            val adType = it.adType()
            mConfig?.let {
                val afterClickMode = it.getAfterClick(adType)
                if (afterClickMode == AdConfig.AfterClick.NEXT) {
                    if (mCurPriorIndex.get() >= mPriorList.size) {
                        mCurPriorIndex.set(0)
                    }
                    loadNext()
                } else if (afterClickMode == AdConfig.AfterClick.COVER) {
                    tryShowCover()
                }
                AdLogger.log4Ad(mPlace, adType, "show", "afterClick: $afterClickMode")
            }
        }
    }

    /**
     * 负责屏蔽点击事件，只是点击不打开广告落地页
     */
    fun tryBlockQuickClickEvent(adType: AdType) {
        if (context.get() == null || mConfig == null) {
            return
        }
        // Runs on the UI thread because it may add a view to the container.
        Async.runOnUiThread {
            var quickClickTime = 0L
            val blockConfigs = mConfig?.blockConfigs
            var blockConfig: AdConfig.BlockCover? = null
            if (blockConfigs != null && !blockConfigs.isEmpty()) {
                blockConfig = blockConfigs[adType.toString()]
            }
            // The delay is used only when the type has a block entry and needBlock() is true;
            // otherwise quickClickTime stays 0 and no cover is shown.
            if (blockConfig != null && blockConfig.needBlock()) {
                quickClickTime = blockConfig.delay.toLong()
            }
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(mPlace, adType, "show", "blockQuickClickTime->$quickClickTime")
            }
            // With a delay of 2000, the cover view is shown over the container with 2000 as its
            // time.
            if (quickClickTime > 0 && mInnerShowAdapter != null) {
                CoverViewUtil.showCoveringView(
                    context.get(),
                    mInnerShowAdapter!!.adContainer,
                    quickClickTime
                )
            }
        }
    }

    /**
     * The default is 60*60*1000 = 3,600,000 ms. Nothing happens without a context, a config and a
     * show adapter.
     */
    fun tryShowCover(timeMillis: Long = 60 * 60 * 1000L /*1h*/) {
        if (context.get() == null || mConfig == null) {
            return
        }
        mInnerShowAdapter?.let {
            CoverViewUtil.showCoveringView(
                context.get(),
                it.adContainer,
                timeMillis
            )
        }
    }

    override fun onReward() {
        mShowListener?.onAdRewarded()
    }


    /**
     * Builds a space-separated list of the layer types, used only for the log.
     */
    fun printPriorList(priorList: List<AdType>) {
        if (AdFlow.ENABLE_LOG) {
            val builder = StringBuilder()
            priorList.forEach {
                builder.append(it.toString())
                builder.append(" ")
            }
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad("LOLAds-inner", mPlace, "load", "priorList: $builder")
            }
        }
    }
}
