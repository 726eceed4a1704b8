/*
 * The other config code reads the parsed object through config.
 */
package com.zenredex.apex.ok.google.adlibrary.config

import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.bean.constants.LogTags
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * 保存 LoLAds.setAdConfig 传入的广告配置JSON。无法解析的JSON视为没有配置。
 */
object FlowCfg {
  var config: JSONObject? = null
    private set

  fun setConfig(data: String) {
    // Unparseable text replaces an earlier good config with null rather than keeping it.
    config = try {
      JSONObject(data)
    } catch (e: JSONException) {
      if (AdFlow.ENABLE_LOG) {
        AdLogger.e(LogTags.AD_CONFIG, e)
      }
      null
    }
  }

  fun hasConfig(): Boolean {
    // An empty object "{}" counts as no config.
    return (config?.length() ?: 0) > 0
  }

  /**
   * 插屏展示最小间隔(ms)，未配置时为null
   */
  fun getInstShowInterval(): Long? {
    val cfg = config ?: return null
    // has separates an absent key, which gives null, from 0; a non-numeric value reads as 0.
    return if (cfg.has(FlowCfgKeys.INST_SHOW_INTERVAL)) cfg.optLong(FlowCfgKeys.INST_SHOW_INTERVAL) else null
  }

  /**
   * 新用户有效时长(ms)
   */
  @Throws(JSONException::class)
  fun getExpireTime4NewUser(): Long {
    val cfg = config ?: throw JSONException("no ad config")
    // Hours to milliseconds: 24 gives 86,400,000; a missing or non-numeric value throws
    // JSONException.
    return cfg.getLong(FlowCfgKeys.EXPIRE_HOURS_NEW_USER) * 60 * 60 * 1000L
  }
}
