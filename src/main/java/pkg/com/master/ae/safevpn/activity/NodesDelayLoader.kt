/*
 * Runs fetchNodeDelays on the IO dispatcher with a fresh list, then shows the connection outcome
 * on the main dispatcher. The second step starts only after the first finishes, because
 * withContext suspends until its block returns.
 */
package pkg.com.master.ae.safevpn.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pkg.com.master.ae.safevpn.model.ProxiesInfo

internal suspend fun VmHomeActivity.loadNodesDelay(
    yamlFile: String,
    recommendList: List<String>,
    name: String
) {
    val delayBeans = ArrayList<ProxiesInfo>()
    withContext(Dispatchers.IO) {
        fetchNodeDelays(
            delayBeans = delayBeans,
            yamlFile = yamlFile,
            activity = this@loadNodesDelay,
            recommendList = recommendList,
            name = name
        )
    }
    withContext(Dispatchers.Main) {
        showNodesDelayResult()
    }
}
