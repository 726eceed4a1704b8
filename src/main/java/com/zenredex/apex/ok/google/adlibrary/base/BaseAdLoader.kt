package com.zenredex.apex.ok.google.adlibrary.base

import android.content.Context
import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import java.lang.ref.WeakReference

/**
 * Subclasses supply adType and load. Results reach listeners only through responseLoaded and
 * responseFail.
 */
abstract class BaseAdLoader(context: Context, adid: String) {
    var baseAdCallback: BaseAdCallback? = null
    /**
     * The context is held weakly, so currentContext returns null once it has been collected.
     */
    var context: WeakReference<Context> = WeakReference(context)
    var adid: String = adid

    abstract fun adType():AdType
    /**
     * The response helpers use the baseAdCallback field, not this parameter.
     */
    abstract fun load(callback: BaseAdCallback?)

    open fun currentContext(): Context? = context.get()

    open fun responseLoaded(adWrapper: AdWrapper) {
        // If no callback is set, the result is dropped.
        baseAdCallback?.onAdLoaded(adWrapper)
    }

    open fun responseFail(errorObj: LolLoadError?=null) {
        baseAdCallback?.onAdFail(errorObj)
    }

}
