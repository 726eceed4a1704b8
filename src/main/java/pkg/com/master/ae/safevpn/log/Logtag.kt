/*
 * Groups compile-time string constants used as log tags, several of them ending in a test suffix.
 */
package pkg.com.master.ae.safevpn.log

object Logtag {

    //启动页
    const val OPEN_AD_ADMOB = "开屏广告(admob)"

    const val channel = "channel-test"

    const val adSdk = "adSdk-test"


    const val VM_ACT_LOG = "vm-act—log"
    const val VM_UPDATE_LOG = "vm-update—log"
    const val VM_API_LOG = "vm-api—log"
    const val Device_Params = "upload-device-params"


}
