/*
 * Mutable placement names for the test and substitute interstitial placements.
 */
package com.zenredex.apex.ok.google.adlibrary.bean.constants

object AdPlace {
  /**
   * 测试广告场景
   */
  var PLACE_INST_TEST = "inter_backup"  //Inst广告位

  /**
   * 替补广告场景
   */
  var PLACE_INST_SUBSTITUTE = "substitute"  //Substitute广告位
}
