/*
 * Puts a loaded AdMob banner view at the centre of the container supplied by the show adapter,
 * replacing whatever the container held. The AdView comes from the wrapper filled by
 * AdmobBannerAdLoader.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerShowAdapter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

object AdmobBannerAdShower {
    fun show(callback: AdInnerShowAdapter, adWrapper: AdWrapper) {
        try {
            val adContainer = callback.getAdContainer()
            adContainer.removeAllViews()
            // If the wrapper holds anything other than an AdView, this throws ClassCastException,
            // which the catch below handles.
            val admob = adWrapper.ad as AdView
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            // A view can have only one parent, so a banner still attached elsewhere is detached
            // first; otherwise addView throws IllegalStateException.
            val parent = admob.parent
            if (parent != null && parent is ViewGroup) parent.removeView(admob)
            adContainer.addView(admob, params)
            adContainer.requestLayout()
        } catch (t: Throwable) {
            // Errors are only surfaced when logging is enabled
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(AdType.ADMOB_BANNER, "show", t.localizedMessage)
                t.printStackTrace()
                // With logging off, the throwable is swallowed and the container may be left
                // empty.
                throw t
            }
        }
    }
}
