/*
 * Routes interstitial and rewarded ad loading and showing through the ad library's dispatchers,
 * keyed by placement strings such as those in AdPlacement. Loads report back through
 * LoLLoadListener and shows through LolShowListener. Load failures, show failures and successful
 * shows are logged to analytics with AnalysisAdState codes. Showing sets the application-wide
 * isAdShowing flag on show or click and clears it on close or show failure. It also writes the
 * click or close time to AppStore. The showAdIfCached methods and showInterstitialAds check the
 * dispatcher's cache before showing.
 */
package pkg.com.master.ae.safevpn.ads

import android.app.Activity
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdLoadListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.AdShowListener
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolShowError
import com.zenredex.apex.ok.google.adlibrary.inst.LOLAdsInstDispatcher
import com.zenredex.apex.ok.google.adlibrary.rewarded.LOLAdsRewardedDispatcher
import pkg.com.master.ae.safevpn.VmApplication
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.utils.VmAnalysisUtil

class LolAdWrapper {

    companion object {
        // 单例模式
        // By lazy 属性委托，是懒汉模式
        // By lazy 默认给我们加了锁，LazyThreadSafetyMode.SYNCHRONIZED
        val shared : LolAdWrapper by lazy { LolAdWrapper() }
    }

    /**
     * 检查是否缓存成功
     *
     * @param placement
     * @return
     */
    fun hasCache(placement: String) : Boolean = LOLAdsInstDispatcher.canShow(placement, false)

    /**
     * 检查是否缓存成功
     *
     * @param placement
     * @return
     */
    fun hasRewardCache(placement: String) : Boolean = LOLAdsRewardedDispatcher.canShow(placement)


    /**
     * 加载广告
     *
     * @param act
     * @param placement
     * @param listener
     */
    fun loadAd(act: Activity, placement: String, listener: LoLLoadListener ?= null) {
        // A finishing activity returns at once, so neither a load nor any listener callback
        // happens.
        if (act.isFinishing) return
        val adLoader = LOLAdsInstDispatcher.getLoader(act, placement, object : AdLoadListener {
            override fun onAdLoaded() {
                listener?.loaded()
            }

            override fun onAdLoadFailed(error: LolLoadError?) {
                // If error or its msg is null, toString turns it into the text "null" in the
                // logged value.
                VmAnalysisUtil.placeToLogEvent(act, placement, AnalysisAdState.AD_LOAD_FAILED, mutableMapOf("param_value" to error?.msg.toString()))
                listener?.loadFailed(error)
            }
        })

        adLoader.loadAd()
    }

    /**
     * 加载激励广告
     *
     * @param act
     * @param placement
     * @param listener
     */
    fun loadRewardAd(act: Activity, placement: String, listener: LoLLoadListener ?= null) {
        if (act.isFinishing) return

        val adLoader = LOLAdsRewardedDispatcher.getLoader(act, placement, object : AdLoadListener {
            override fun onAdLoaded() {
                listener?.loaded()
            }

            override fun onAdLoadFailed(error: LolLoadError?) {
                VmAnalysisUtil.placeToLogEvent(act, placement, AnalysisAdState.AD_LOAD_FAILED, mutableMapOf("param_value" to error?.msg.toString()))
                listener?.loadFailed(error)
            }
        })

        adLoader.loadAd()
    }

    /**
     * 当前没有缓存才加载
     *
     * @param act
     * @param placement
     * @param listener
     */
    fun loadAdIfNotCached(act: Activity, placement: String, listener: LoLLoadListener ?= null) {
        if (act.isFinishing) return
        // When a ready ad already exists, nothing loads and the listener is never called.
        if (!hasCache(placement)) {
            loadAd(act, placement, listener)
        }
    }

    /**
     * 展示广告
     *
     * @param act
     * @param placement
     * @param listener
     */
    fun showAd(act: Activity, placement: String, listener: LolShowListener ?= null) {
        if (act.isFinishing) return

        val adShower = LOLAdsInstDispatcher.getShower(act, placement, object : AdShowListener {
            override fun onAdShown() {
                // The flag is set before the caller's listener runs, so code reacting to shown
                // already sees an ad as showing.
                VmApplication.app.isAdShowing.set(true)
                listener?.shown()
                VmAnalysisUtil.placeToLogEvent(act, placement, AnalysisAdState.AD_SHOWN)
            }

            override fun onAdClicked() {
                // A click stamps lastAdClickedAt and keeps isAdShowing true; onAdClosed later
                // overwrites the stamp with the close time.
                AppStore(act).lastAdClickedAt = System.currentTimeMillis()
                VmApplication.app.isAdShowing.set(true)
                listener?.clicked()
            }

            override fun onDelayClosed() { }

            override fun onAdClosed() {
                // Closing also writes into lastAdClickedAt, so the field holds the later of the
                // last click or close.
                AppStore(act).lastAdClickedAt = System.currentTimeMillis()
                VmApplication.app.isAdShowing.set(false)
                listener?.closed()
            }

            override fun onAfterClickClosed() { }

            override fun onAdRewarded() { }

            override fun onAdShowFailed(error: LolShowError?) {
                // The flag is cleared so it reads false after any failed show, before logging and
                // notifying the caller.
                VmApplication.app.isAdShowing.set(false)
                VmAnalysisUtil.placeToLogEvent(act, placement, AnalysisAdState.AD_SHOW_FAILED, mutableMapOf("param_value" to error?.msg.toString()))
                listener?.showFailed(error)
            }
        })

        adShower.showAd()
    }

    /**
     * 当前有缓存才展示
     *
     * @param act
     * @param placement
     * @param listener
     */
    fun showAdIfCached(act: Activity, placement: String, listener: LolShowListener ?= null) {
        // A finishing activity is handled like a missing cache here: the failure is logged and the
        // listener gets showFailed. showAd, by contrast, returns silently.
        if (!act.isFinishing && hasCache(placement)) {
            showAd(act, placement, listener)

        } else {
            VmAnalysisUtil.placeToLogEvent(act, placement, AnalysisAdState.AD_SHOW_FAILED, mutableMapOf("param_value" to "No cache for ads"))
            listener?.showFailed(LolShowError("No cache for ads"))
        }
    }

    /**
     * 有缓存才展示，回调交给完整的 AdShowListener
     */
    fun showAdIfCached(act: Activity, placement: String, listener: AdShowListener) {
        // Adapts a full AdShowListener to the four-callback form; its delay-close, after-click and
        // reward callbacks are never invoked on this path.
        showAdIfCached(act, placement, object : LolShowListener {
            override fun shown() = listener.onAdShown()
            override fun clicked() = listener.onAdClicked()
            override fun closed() = listener.onAdClosed()
            override fun showFailed(error: LolShowError?) = listener.onAdShowFailed(error)
        })
    }

    /**
     * 预加载插屏广告（已有缓存则不加载）
     */
    fun preloadInterstitialAds(act: Activity, placement: String) = loadAdIfNotCached(act, placement)

    /**
     * 展示插屏广告：有缓存就展示，没有就加载，留到下次
     */
    fun showInterstitialAds(act: Activity, placement: String, listener: LolShowListener? = null) {
        // With no cache, the ad is only loaded, with no listener. This call then shows nothing and
        // never calls the caller's listener; a later call can show the loaded ad.
        if (hasCache(placement)) showAd(act, placement, listener) else loadAd(act, placement)
    }

    /**
     * Every method in both listener interfaces has an empty default body, so callers override only
     * the callbacks they need.
     */
    interface LoLLoadListener {
        fun loaded() { }
        fun loadFailed(error: LolLoadError?) { }

    }


    interface LolShowListener {
        fun shown() { }
        fun clicked() { }
        fun closed() { }
        fun showFailed(error: LolShowError?) { }
    }

}
