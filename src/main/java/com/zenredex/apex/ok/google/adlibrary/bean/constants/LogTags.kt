package com.zenredex.apex.ok.google.adlibrary.bean.constants

object LogTags {
  const val BASE_TAG = "LOLAds"      //常规日志基础Tag

  const val AD_CONFIG = "LOLAds-config"      //日志Tag : 广告位配置相关
  /**
   * Unlike the other tags, this one lacks the LOLAds prefix, so a log filter on that prefix will
   * not match it.
   */
  const val AD_CONFIG_RATIO = "ad-config-ratio"//日志Tag : 广告位控频配置相关
  const val AD_LIMIT = "LOLAds-limit"        //日志Tag : 广告位展示/加载限制相关
  const val AD_INNER = "LOLAds-inner"        //日志Tag : 广告位内部状态流转
  //----------------------- 以下表示无需广告层级广告类型标记的-----------------------------------------------------
  const val AD_INST = "LOLAds-inst"          //日志Tag : 插屏广告相关日志
  const val AD_REWARDED = "LOLAds-rewarded"  //日志Tag : 激励广告相关日志
  const val SERVER = "LOLAds-server"         //通用Tag：服务端相关
  const val ERROR = "LOLAds-error"           //通用Tag：通用异常相关
  const val ANALYTICS = "LOLAds-analytics"   //通用Tag：广告埋点数据上报相关
}
