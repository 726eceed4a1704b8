/*
 * Measures node latency for a profile. The node list is reloaded from the parsed YAML and the
 * config.yaml in that directory is deleted. Up to five recommended names are picked at random when
 * none were passed in, and every node whose name is recommended is pinged in parallel. Results are
 * appended to the activity's optimal list, which is not cleared here, and the total elapsed time
 * is stored on the activity.
 */
package pkg.com.master.ae.safevpn.activity

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import pkg.com.master.ae.safevpn.model.OptimalBean
import pkg.com.master.ae.safevpn.model.ProxiesInfo
import pkg.com.master.ae.safevpn.utils.VmParseYamlUtil

suspend fun pingNodes(
    scope: CoroutineScope,
    proxiesList: ArrayList<ProxiesInfo>,
    yamlFile: String,
    activity: VmHomeActivity,
    recommendList: MutableList<String>,
    name: String
) {
    proxiesList.clear()
    proxiesList.addAll(VmParseYamlUtil.shared.getNodeDataList(yamlFile))

    // 删除 config.yaml
    val file = File("$yamlFile/config.yaml")
    if (file.exists()) {
        file.delete()
    }

    if (proxiesList.size > 0) {
        // 随机从列表中递出
        if (recommendList.isEmpty()) {
            val proxiesNames = if (name.isNotEmpty()) {
                proxiesList.filter { it.name.contains(name) }.map { it.name }
            } else {
                proxiesList.map { it.name }
            }
            val randomNodes = proxiesNames.shuffled()
            // Keeps at most five names; for example, 12 nodes of which 3 match the name filter
            // give all 3 names in random order.
            val selectedNodes = randomNodes.take(if (randomNodes.size < 5) randomNodes.size else 5)
            recommendList.clear()
            recommendList.addAll(selectedNodes)
        }

        activity.pingTestMillisecond = 0L
        val startTime = System.currentTimeMillis()
        val checkTasks = ArrayList<Deferred<OptimalBean>>()
        // A proxy is pinged once per matching entry, so duplicate names in either list create
        // extra tasks.
        proxiesList.forEach { proxies ->
            recommendList.filter { proxies.name == it }.forEach { selectedNode ->
                checkTasks.add(scope.async {
                    pingNode(proxies, activity, selectedNode)
                })
            }
        }
        // awaitAll throws as soon as any task fails, and then nothing is appended and the elapsed
        // time stays 0.
        val optimalBeanList = checkTasks.awaitAll()
        activity.optimalList.addAll(optimalBeanList)
        activity.pingTestMillisecond = System.currentTimeMillis() - startTime
    } else {
        activity.initAppEventData("yaml-error", "yaml list size < 0")
    }
}

/**
 * 同 pingNodes, 以当前协程作用域测速。
 */
internal suspend fun CoroutineScope.fetchNodeDelays(
    delayBeans: ArrayList<ProxiesInfo>,
    yamlFile: String,
    activity: VmHomeActivity,
    recommendList: List<String>,
    name: String
) = pingNodes(this, delayBeans, yamlFile, activity, recommendList.toMutableList(), name)
