package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.service.remote.IClashManager

/**
 * Loads the first of the given proxy groups, sorted by the activity's current proxy sort.
 */
internal class FirstProxyGroupQuery(
    private val names: List<String>,
    private val activity: VmHomeActivity
) : suspend (IClashManager) -> ProxyGroup {
    /**
     * Throws IndexOutOfBoundsException when names is empty; only the first name is ever queried.
     */
    override suspend operator fun invoke(manager: IClashManager): ProxyGroup = manager.queryProxyGroup(
        names.get(0),
        activity.uiStore.proxySort
    )
}
