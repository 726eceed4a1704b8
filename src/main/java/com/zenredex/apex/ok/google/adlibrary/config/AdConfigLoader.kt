/*
 * Builds the config for a placement from FlowCfgParser, then rewrites it when test ads are
 * enabled. Local test mode throws away the parsed config and uses a fixed list of four AdMob
 * layers with test unit ids. Remote test mode keeps the parsed layer order and replaces only the
 * AdMob unit ids with test ids.
 */
package com.zenredex.apex.ok.google.adlibrary.config

import com.zenredex.apex.ok.google.adlibrary.bean.AdType
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdTestId
import com.zenredex.apex.ok.google.adlibrary.bean.constants.LogTags
import com.zenredex.apex.ok.google.adlibrary.bean.constants.TestMode
import com.zenredex.apex.ok.google.adlibrary.config.AdConfig.AdLayer
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

object AdConfigLoader {
  fun getConfig(place: String): AdConfig {
    var config = FlowCfgParser.getAdConfig(place)
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(
          LogTags.AD_CONFIG,
          "FLAG_TEST_ENABLE: " + AdFlow.ENABLE_TEST + ", FLAG_TEST_MODE: " + AdFlow.TEST_MODE
      )
    }
    //按照广告测试模式，修改广告配置
    if (AdFlow.ENABLE_TEST) {
      when (AdFlow.TEST_MODE) {
        // A fresh AdConfig drops the parsed placement, maps and limits, so defaults apply, such as
        // the 15 s timeout and no show limits.
        TestMode.LOCAL_TEST -> {
          //本地测试模式不用修改广告位ID配置，直接构建admob拉起优先级
          config = AdConfig()
          val layers: MutableList<AdLayer> = ArrayList()
          layers.add(
              AdLayer(
                  AdType.ADMOB_INST,
                  AdTestId.ADMOB_INST
              )
          )
          layers.add(
              AdLayer(
                  AdType.ADMOB_OPEN,
                  AdTestId.ADMOB_OPEN
              )
          )
          layers.add(
              AdLayer(
                  AdType.ADMOB_REWARD,
                  AdTestId.ADMOB_REWARDED
              )
          )
          layers.add(
              AdLayer(
                  AdType.ADMOB_NATIVE,
                  AdTestId.ADMOB_NATIVE
              )
          )
          config.layers = layers
          config.showIntervalEnable = false
        }
        TestMode.REMOTE_TEST -> {
          // Layers are changed in place, and non-AdMob types keep their configured ids.
          for (adLayer in config.layers) {
            when (adLayer.adType) {
              AdType.ADMOB_INST -> adLayer.adId = AdTestId.ADMOB_INST
              AdType.ADMOB_OPEN -> adLayer.adId = AdTestId.ADMOB_OPEN
              AdType.ADMOB_REWARD -> adLayer.adId = AdTestId.ADMOB_REWARDED
              AdType.ADMOB_NATIVE -> adLayer.adId = AdTestId.ADMOB_NATIVE
              AdType.ADMOB_BANNER -> adLayer.adId = AdTestId.ADMOB_BANNER
              else -> {}
            }
          }
        }
      }
    }
    // Logs the final config after any test-mode rewrite.
    if (AdFlow.ENABLE_LOG) {
      AdLogger.log(LogTags.AD_CONFIG, "buildSuccessConfig: $config")
    }
    return config
  }

  /**
   * Passes straight through to FlowCfgParser, with no test-mode changes.
   */
  fun getAdLimit(adType: AdType): Int {
    return FlowCfgParser.getAdLimit(adType)
  }

}
