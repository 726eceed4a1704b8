/*
 * Mutable switches for logging, test ads and the test mode.
 */
package com.zenredex.apex.ok.google.adlibrary.bean.constants

object AdFlow {
  var ENABLE_LOG = false //Log 日志开关(控制日志总开关)
  var ENABLE_TEST = false//全测试部接入总开关
  var TEST_MODE: TestMode = TestMode.LOCAL_TEST//测试广告模式(包含本地测试与远程测试)
}
