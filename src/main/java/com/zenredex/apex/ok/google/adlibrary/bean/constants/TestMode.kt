/*
 * Two test modes that AdConfigLoader checks when test ads are enabled.
 */
package com.zenredex.apex.ok.google.adlibrary.bean.constants

enum class TestMode(mode: String) {
  LOCAL_TEST("local_test"),  //本地测试模式，不读取pb广告位配置，广告位固定，无频次控制
  REMOTE_TEST("remote_test");//远程测试模式，读取pb广告位优先级，广告位为谷歌广告测试id，其余控制与线上一致

}
