/*
 * Thin wrapper over android.util.Log that drops all output while AdFlow.ENABLE_LOG is off. The
 * log4Ad overloads build tags of the form LOLAds-<adType> and put place and step in brackets
 * before the message.
 */
package com.zenredex.apex.ok.google.adlibrary.utils

import android.util.Log
import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow

/**
 * 广告日志，只在 AdFlow.ENABLE_LOG 打开时输出。
 */
object AdLogger {

  fun log(tag: String, msg: String) {
    if (AdFlow.ENABLE_LOG) {
      Log.d(tag, msg)
    }
  }

  fun e(tag: String, e: Exception) {
    if (AdFlow.ENABLE_LOG) {
      // Falls back to toString when the exception has no message, so the logged text is never
      // null.
      Log.e(tag, e.message ?: e.toString(), e)
    }
  }

  fun log4Ad(adType: AdType, step: String, msg: String?) {
    // A null msg is printed as the text null.
    log("LOLAds-$adType", "[$step] $msg")
  }

  fun log4Ad(tag: String, place: String, step: String, msg: String) {
    log(tag, "[$place][$step] $msg")
  }

  fun log4Ad(place: String, adType: AdType, step: String, msg: String) {
    log("LOLAds-$adType", "[$place][$step] $msg")
  }
}
