/*
 * Health-checks the LuxV group, then queries that group, reads the device network type and reports
 * the group's delays on the main dispatcher. Each step runs only after the previous suspending
 * call returns, so the report uses the group fetched after the check.
 */
package pkg.com.master.ae.safevpn.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import pkg.com.master.ae.safevpn.clash.util.withClash
import pkg.com.master.ae.safevpn.utils.SignalStrengthUtil

internal suspend fun VmHomeActivity.runHealthCheck(reportType: String) {
    withClash { checkLuxHealth() }
    val netSemaphore = Semaphore(10)
    netSemaphore.acquire()
    // The permit is released whether or not the query succeeds
    val group = try {
        withClash { queryLuxGroup(this@runHealthCheck) }
    } finally {
        netSemaphore.release()
    }
    val networkType = SignalStrengthUtil(this@runHealthCheck).getNetworkType()
    withContext(Dispatchers.Main) {
        reportGroupDelays(group, networkType, reportType)
    }
}
