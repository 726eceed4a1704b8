/*
 * Holds the placement keys that the ad wrapper's cache checks, loads and shows take, one string
 * per interstitial, rewarded or native slot.
 */
package pkg.com.master.ae.safevpn.ads

object AdPlacement {

    // 启动页插屏广告
    const val INST_SPLASH = "inst_splash"

    // 首页插屏广告
    const val INST_CONNECT = "inst_connect"

    // 进入选择列表插屏广告
    const val INST_INTO_SELECT_SERVERS = "inst_into_select_servers"

    // 首页激励广告
    const val REWARD_CONNECT = "reward_connect"

    // 首页原生广告
    const val NATIVE_HOME = "native_home"

    // result界面原生广告
    const val NATIVE_RESULT = "native_result"

}
