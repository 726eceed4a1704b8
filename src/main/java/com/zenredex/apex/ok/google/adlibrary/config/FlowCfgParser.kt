/*
 * Each getAdConfig call builds a fresh AdConfig and pickAdId draws anew, so two calls for one
 * place can get different ad ids; byType maps JSON keys to converted values and drops nulls.
 */
package com.zenredex.apex.ok.google.adlibrary.config

import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.bean.constants.LogTags
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import java.util.LinkedHashMap
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * 把 FlowCfg 中的JSON解析为广告位配置。广告位键为 String.format(AD_CFG, place)，取其 data 的第一项:
 * config(按优先级的 [类型, {广告id: 权重}])、limit、block、close、click、after_click、cycle、timeout、
 * showIntervalEnable。未知的广告类型被跳过；缺失或无效时返回空配置(hasConfig 为 false)。
 */
object FlowCfgParser {

  fun getAdConfig(place: String): AdConfig {
    val config = AdConfig()
    config.place = place
    // Any missing level ends the chain in null and returns a config with only place set.
    val data = FlowCfg.config
      ?.optJSONObject(String.format(FlowCfgKeys.AD_CFG, place))
      ?.optJSONArray("data")
      ?.optJSONObject(0) ?: return config

    data.optJSONArray("config")?.let { layers ->
      for (i in 0 until layers.length()) {
        val layer = layers.optJSONArray(i) ?: continue
        val typeStr = layer.optString(0)
        if (AdType.get(typeStr) == null) continue
        val adId = pickAdId(layer.optJSONObject(1)) ?: continue
        config.layers.add(AdConfig.AdLayer(typeStr, adId))
      }
    }
    // A non-numeric limit reads as 0, which AdLimitCounter treats as no shows; keys that
    // AdType.get does not know are removed afterwards.
    config.showLimits = byType(data.optJSONObject("limit")) { o, k -> o.optInt(k) }
      .mapNotNull { (k, v) -> AdType.get(k)?.let { it to v } }.toMap(LinkedHashMap())
    // A missing delay or rate reads as 0; a value that is not an object drops that type.
    config.blockConfigs = byType(data.optJSONObject("block")) { o, k ->
      o.optJSONObject(k)?.let { AdConfig.BlockCover(it.optInt("delay"), it.optInt("rate")) }
    }
    config.closeConfigs = byType(data.optJSONObject("close")) { o, k ->
      o.optJSONObject(k)?.let { AdConfig.AutoClose(it.optInt("delay"), it.optInt("rate")) }
    }
    config.clickConfigs = byType(data.optJSONObject("click")) { o, k ->
      o.optJSONArray(k)?.let { a -> (0 until a.length()).map { a.optInt(it) } }
    }
    // Types whose string AdConfig.AfterClick[...] maps to null are left out.
    config.afterClickConfigs = byType(data.optJSONObject("after_click")) { o, k ->
      AdConfig.AfterClick[o.optString(k)]
    }
    config.cycleInterval = data.optLong("cycle", 0)
    config.timeoutMillis = data.optLong("timeout", config.timeoutMillis)
    config.showIntervalEnable = data.optBoolean("showIntervalEnable", false)
    return config
  }

  /**
   * 全局某类型广告的展示上限(AD_SHOW_LIMIT)，未配置时不限制
   */
  fun getAdLimit(adType: AdType): Int {
    val limits = FlowCfg.config?.optJSONObject(FlowCfgKeys.AD_SHOW_LIMIT) ?: return AdLimitConfig.NO_LIMIT
    // has keeps 0 apart from absent: 0 allows no shows, while absent is NO_LIMIT.
    return if (limits.has(adType.rawValue)) limits.optInt(adType.rawValue) else AdLimitConfig.NO_LIMIT
  }

  private fun <V> byType(obj: JSONObject?, value: (JSONObject, String) -> V?): Map<String, V> {
    val map = LinkedHashMap<String, V>()
    obj?.keys()?.forEach { key -> value(obj, key)?.let { map[key] = it } }
    return map
  }

  /**
   * 同一层有多个广告id时按权重随机选择一个
   */
  private fun pickAdId(ids: JSONObject?): String? {
    if (ids == null || ids.length() == 0) return null
    val keys = ids.keys().asSequence().toList()
    if (keys.size == 1) return keys[0]
    // Negative weights count as 0. With {a:1, b:3} the total is 4: rand 0 picks a, and rand 2
    // passes a (2-1=1) and picks b, so b wins 3 times in 4.
    val total = keys.sumOf { ids.optInt(it).coerceAtLeast(0) }
    var rand = if (total > 0) Random().nextInt(total) else 0
    // If every weight is 0, rand stays 0, no key takes it below 0, and the first key is used.
    val picked = keys.firstOrNull { rand -= ids.optInt(it).coerceAtLeast(0); rand < 0 } ?: keys[0]
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(LogTags.AD_CONFIG_RATIO, "ids: $ids, picked: $picked")
    }
    return picked
  }
}
