/*
 * Asks the Clash manager to health-check the proxy group named LuxV.
 */
package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.checkLuxHealth() {
    healthCheck("LuxV")
}
