package com.zenredex.apex.ok.google.adlibrary.bean.constants

object AdConstants {
  const val ADMOB_BANNER = "admob_banner" //admob banner type
  const val ADMOB_NATIVE = "admob_native" //admob native type
  const val ADMOB_INST = "admob_inst"     //admob inst type
  const val ADMOB_OPEN = "admob_open"     //admob open type
  const val ADMOB_REWARDED = "admob_rewarded"// admob rewarded type

  const val MAX_BANNER = "max_banner" //max banner type
  const val MAX_NATIVE = "max_native" //max native type
  const val MAX_INST = "max_inst"     //max inst type
  const val MAX_OPEN = "max_open"     //max open type
  const val MAX_REWARDED = "max_rewarded"//max rewarded type

  /**
   * 广告跳转行为类型
   */
  const val AFTER_CLICK_KEEP = "keep"  //跳转后不作任何处理
  /**
   * These strings match the rawValue of the AdConfig.AfterClick entries. AfterClick lookup
   * lowercases its input, so keep both sets spelled the same.
   */
  const val AFTER_CLICK_NEXT = "next"  //跳转后尝试下一层
  const val AFTER_CLICK_COVER = "cover"//点击后遮罩
  const val AFTER_CLICK_CLOSE = "close"//点击后play时机直接关闭广告
  const val AFTER_BACK_CLOSE = "back_close"//客户端返回触发，点击后play时机直接关闭广告

}
