/*
 * Process-wide ad gating state: a per-type limit map, the last interstitial show time, a global
 * enable switch and a new-user check. outOfInstInterval compares the time since
 * lastInstShowTimeMillis against the interval from FlowCfg. It therefore relies on callers
 * updating that field whenever an interstitial shows.
 */
package com.zenredex.apex.ok.google.adlibrary.config

import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.bean.constants.LogTags
import com.zenredex.apex.ok.google.adlibrary.manager.LoLAdsManager
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.zenredex.apex.ok.google.adlibrary.utils.LocalStorageUtil
import java.util.LinkedHashMap
import org.json.JSONException

object AdLimitConfig {
  const val NO_LIMIT = 10000    //不限制下，最大次数

  var adLimitMap: Map<AdType, Int> = LinkedHashMap()//k:adType, v:maxLimit
  var lastInstShowTimeMillis: Long? = null  //最近一次插屏展示时间

  fun getLimit(adType: AdType): Int {
    // A type absent from adLimitMap gets NO_LIMIT.
    val limit = adLimitMap[adType]
    return limit ?: NO_LIMIT
  }

  private var ad_enable = true //控制所有广告的全局开关


  /**
   * 插屏广告间隔是否按照规则生效
   * @return true 表示距上次插屏展示已超出间隔
   */
  fun outOfInstInterval(): Boolean {
    val limitTime = FlowCfg.getInstShowInterval()
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(LogTags.AD_LIMIT, "inst show interval: $limitTime")
    }
    // No configured interval, or no recorded show, counts as being outside the interval.
    if (limitTime == null) {
      // if not exist info, ad can be show
      return true
    }
    val lastTime = lastInstShowTimeMillis ?: //最近一次展示时间为空，即从未展示过插屏
    return true
    // The comparison is strictly greater: with a 30000 ms interval, exactly 30000 ms elapsed is
    // still inside it.
    val outOf = System.currentTimeMillis() - lastTime > limitTime
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(LogTags.AD_LIMIT, "inst show outOf: $outOf")
    }
    return outOf
  }

  /**
   * 设置广告全局开关
   */
  fun setAdEnable(enable: Boolean) {
    ad_enable = enable
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(LogTags.AD_LIMIT, "set ad_enable: $ad_enable")
    }
  }

  /**
   * 广告是否可用(全局总控等)
   * @return true 可用
   */
  val adEnable: Boolean
    get() {
      if (AdFlow.ENABLE_LOG) {
        AdLogger.log(LogTags.AD_LIMIT, "get ad_enable: $ad_enable")
      }
      return ad_enable
    }

  /**
   * 判断用户是否为新用户
   */
  @Throws(JSONException::class)
  fun isNewUser(): Boolean {
    val initTime = LocalStorageUtil.getLong(
        LoLAdsManager.getInstance().context,
        "first_init_time",
        0
    )
    val expireTime = FlowCfg.getExpireTime4NewUser()
    // When no first_init_time is stored, the default 0 makes the elapsed time the whole epoch in
    // milliseconds, so the user counts as new only if expireTime is that large.
    return System.currentTimeMillis() - initTime <= expireTime
  }

}
