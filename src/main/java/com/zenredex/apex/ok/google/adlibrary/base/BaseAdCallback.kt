/*
 * The events a loader reports. onAdFail's error defaults to null, so callers may leave it out.
 */
package com.zenredex.apex.ok.google.adlibrary.base

import com.zenredex.apex.ok.google.adlibrary.base.listener.LolLoadError
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.AdWrapper

interface BaseAdCallback {
    fun onAdLoaded(adWrapper: AdWrapper)
    fun onAdFail(errorObj: LolLoadError?=null)
    fun onAdShow(adType: AdType)
    fun onAdClosed()
    fun onAdClicked()
    fun onReward()
}
