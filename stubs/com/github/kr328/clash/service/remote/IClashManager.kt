// Stand-in for Clash for Android's service.remote.IClashManager (with the fork's
// queryProxyGroup(configPath, group), clearProvider, setActive and fetchAndValid).
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.model.Profile
import java.io.File

interface IClashManager {
    suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup
    suspend fun queryProxyGroup(configPath: String, group: String): ProxyGroup?
    suspend fun patchSelector(group: String, name: String): Boolean
    suspend fun healthCheck(group: String)
    suspend fun clearProvider(uuid: String)
    suspend fun setActive(profile: Profile?)
    suspend fun fetchAndValid(path: File, url: String, force: Boolean, reportStatus: (IFetchReporter) -> Unit)
}
