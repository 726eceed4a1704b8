/*
 * Config key names.
 */
package com.zenredex.apex.ok.google.adlibrary.config

/**
 * 广告配置JSON中的键。AD_KEY/AD_CFG 由 LoLAds.setAdConfigKey 设置，AD_CFG 以广告位作为格式参数。
 */
object FlowCfgKeys {
  var AD_KEY = ""              //广告位配置前缀
  /**
   * With the default format the key is the place itself, e.g. "home"; a format like "ad_%1$s"
   * gives "ad_home".
   */
  var AD_CFG = "%1\$s"         //广告位配置键(格式: AD_KEY + place)

  const val AD_SHOW_LIMIT = "AD_SHOW_LIMIT"                          //全局各类型展示上限
  const val INST_SHOW_INTERVAL = "sounds_inst_show_interval"         //插屏展示间隔(ms)
  const val EXPIRE_HOURS_NEW_USER = "LOLAds_EXPIRE_HOURS_NEW_USER"   //新用户有效时长(小时)
}
