/*
 * Callback pair for a recommended-node request: a node list on success, or an exception, possibly
 * null, on failure.
 */
package pkg.com.master.ae.safevpn.activity

/**
 * 推荐节点结果 (LuxCommonVpnUtil.getRecommendNodes / getCountryRecommendNodes)
 */
interface VmCommonClashListener {
    fun onNodesReceived(nodesList: MutableList<String>)

    fun onError(e: Exception?)
}
