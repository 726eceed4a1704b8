package pkg.com.master.ae.safevpn.activity

import com.github.kr328.clash.service.remote.IClashManager

/**
 * Reads the proxy group names from the core service.
 */
internal class ProxyGroupNamesQuery :
    suspend (IClashManager) -> List<String> {
        /**
         * An empty list can come back here, so callers reading its first element must check.
         */
        override suspend operator fun invoke(manager: IClashManager): List<String> = manager.queryProxyGroupNames(
            false
        )
}
