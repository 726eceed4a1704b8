/*
 * Counts live in LocalStorageUtil under time-based keys; callers check overLimit before a show and
 * call onAdShow after it, which bumps the place key and the all-places key.
 */
package com.zenredex.apex.ok.google.adlibrary.config

import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.bean.constants.LogTags
import com.zenredex.apex.ok.google.adlibrary.manager.LoLAdsManager
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.zenredex.apex.ok.google.adlibrary.utils.DateUtil
import com.zenredex.apex.ok.google.adlibrary.utils.LocalStorageUtil

/**
 * 按天统计展示次数：每个广告位每种类型对照该位的 limit，每种类型全部广告位合计对照 AD_SHOW_LIMIT。
 */
object AdLimitCounter {

  fun overLimit(place: String, adType: AdType): Boolean {
    val placeCount = count(key(place, adType))
    val typeCount = count(key(null, adType))
    val placeLimit = AdConfigLoader.getConfig(place).getShowLimit(adType)
    val typeLimit = AdConfigLoader.getAdLimit(adType)
    // The check is >=, so a limit of 3 blocks the fourth show and a limit of 0 blocks every show.
    val over = placeCount >= placeLimit || typeCount >= typeLimit
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log4Ad(place, adType, "limit", "place: $placeCount/$placeLimit, all: $typeCount/$typeLimit, over: $over")
    }
    return over
  }

  fun onAdShow(place: String, adType: AdType) {
    for (k in arrayOf(key(place, adType), key(null, adType))) {
      LocalStorageUtil.setLong(LoLAdsManager.getInstance().context, k, count(k) + 1)
    }
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(LogTags.AD_LIMIT, "onAdShow: $place $adType")
    }
  }

  private fun count(key: String): Long {
    return LocalStorageUtil.getLong(LoLAdsManager.getInstance().context, key, 0L)
  }

  private fun key(place: String?, adType: AdType): String {
    // Only the first ten characters of DateUtil's text enter the key, so counts restart when that
    // prefix changes; old keys are not removed here.
    val day = DateUtil.formatMsTimeYYMMddHHmmss(System.currentTimeMillis())?.substring(0, 10)
    // A place named "all" would share the global key.
    return "show_count_${day}_${place ?: "all"}_$adType"
  }
}
