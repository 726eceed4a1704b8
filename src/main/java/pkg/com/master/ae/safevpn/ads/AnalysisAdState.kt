/*
 * Numeric ad lifecycle codes passed to the analytics logger to tag each load or show outcome.
 */
package pkg.com.master.ae.safevpn.ads

object AnalysisAdState {

    // 广告加载失败
    const val AD_LOAD_FAILED = 1

    // 广告加载成功
    const val AD_LOADED = 2

    // 广告展示关闭
    const val AD_SHOW_CLOSED = 3

    // 广告展示失败
    const val AD_SHOW_FAILED = 4

    // 广告展示成功
    const val AD_SHOWN = 5

}
