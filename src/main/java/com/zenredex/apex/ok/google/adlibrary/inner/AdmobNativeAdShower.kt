/*
 * Binds a loaded AdMob NativeAd into a layout supplied by the load adapter and shows it in the
 * container from the show adapter. The layout is inflated straight into the emptied container, and
 * the NativeAdView is found among the container's direct children. The asset views are then looked
 * up by the adapter's ids and registered, and the text and icon are filled in. setNativeAd ties
 * the ad to the view, after which each asset area takes its clickability from the ClickableZone
 * flags. Any failure is swallowed unless logging is on.
 */
package com.zenredex.apex.ok.google.adlibrary.inner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerLoadAdapter
import com.zenredex.apex.ok.google.adlibrary.inner.base.AdInnerShowAdapter
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

object AdmobNativeAdShower {
    fun show(
        context: Context,
        adAdapter: AdInnerLoadAdapter,
        showCallback: AdInnerShowAdapter,
        adWrapper: AdWrapper,
        clickableZone: AdConfig.ClickableZone
    ) {
        try {
            val adContainer = showCallback.getAdContainer()
            adContainer.removeAllViews()
            // With attachToRoot set to true, inflate returns the container itself rather than the
            // layout root, so nativeAdView here is adContainer.
            val nativeAdView = LayoutInflater
                .from(context)
                .inflate(adAdapter.getAdmobLayoutResId(), adContainer, true) as ViewGroup

            var admobView: NativeAdView? = null
            // Only direct children of the container are checked, so the layout's root must itself
            // be a NativeAdView. Otherwise the method returns with the inflated views left in
            // place and no ad bound.
            for (i in 0 until nativeAdView.childCount)
                if (nativeAdView.getChildAt(i) is NativeAdView) {
                    admobView = nativeAdView.getChildAt(i) as NativeAdView
                    break
                }
            if (admobView == null) return

            val nativeAd = adWrapper.ad as NativeAd
            // Each adapter id must exist inside the NativeAdView; a missing view comes back null,
            // and the first dereference below throws into the catch.
            val headlineView = admobView.findViewById<TextView>(adAdapter.getTitleId())
            val bodyView = admobView.findViewById<TextView>(adAdapter.getContentId())
            val iconView = admobView.findViewById<ImageView>(adAdapter.getIconId())
            val mediaView = admobView.findViewById<MediaView>(adAdapter.getMediaViewId())
            admobView.mediaView = mediaView
            // Stretch images that the media view adds to fill it
            mediaView.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(view: View, mediaChild: View) {
                    if (mediaChild is ImageView) {
                        mediaChild.adjustViewBounds = true
                        mediaChild.scaleType = ImageView.ScaleType.FIT_XY
                    }
                }

                override fun onChildViewRemoved(view: View, view1: View) {}
            })
            admobView.iconView = iconView
            admobView.headlineView = headlineView
            admobView.bodyView = bodyView
            admobView.mediaView = mediaView
            admobView.callToActionView = admobView.findViewById(adAdapter.getCallToActionId())

            headlineView.text = nativeAd.headline
            bodyView.text = nativeAd.body

            val nativeAdIcon = nativeAd.icon
            // Without an icon, the icon view keeps whatever image the layout gave it.
            if (nativeAdIcon != null) iconView.setImageDrawable(nativeAdIcon.drawable)

            // The call-to-action view is looked up again by the same id and must be a TextView for
            // its text to be set.
            admobView.findViewById<TextView>(adAdapter.getCallToActionId()).text = nativeAd.callToAction

            // The asset views are registered before this call, so the NativeAdView knows which
            // views belong to the ad when the ad is attached.
            admobView.setNativeAd(nativeAd)
            // Each flag sets whether that asset view accepts clicks; the safe calls skip any asset
            // view that was never set.
            admobView.iconView?.isClickable = clickableZone.iconClickable
            admobView.headlineView?.isClickable = clickableZone.titleClickable
            admobView.bodyView?.isClickable = clickableZone.contentClickable
            admobView.mediaView?.isClickable = clickableZone.mediaClickable
            admobView.callToActionView?.isClickable = clickableZone.buttonClickable
        } catch (t: Throwable) {
            // Errors are only surfaced when logging is enabled
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log4Ad(AdType.ADMOB_NATIVE, "show", t.localizedMessage)
                // Unlike the banner shower, no stack trace is printed before the rethrow.
                throw t
            }
        }
    }
}
