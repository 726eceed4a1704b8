// Part of the Clash for Android stand-in: proxy groups read from the active profile's YAML,
// selector choices, and delays measured as a timed TCP connect to each proxy's server:port.
package com.github.kr328.clash.service

import android.content.Context
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IFetchReporter
import com.github.kr328.clash.service.util.importedDir
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class ClashManager(private val context: Context, private val profiles: ProfileManager) : IClashManager {
    /**
     * Selector choices live only in this map, so setActive or the end of the process loses them;
     * Clash for Android stores them per profile and applies them to its running core.
     */
    private val selections = ConcurrentHashMap<String, String>()
    private val delays = ConcurrentHashMap<String, Long>()

    private suspend fun activeConfig(): ClashConfig? = withContext(Dispatchers.IO) {
        profiles.active()?.takeIf { it.imported }
            ?.let { ClashConfig.load(File(context.importedDir, it.uuid.toString())) }
    }

    private fun ClashConfig.proxyGroup(name: String): ProxyGroup? {
        val members = members(name) ?: return null
        val proxies = members.map { Proxy(it, type(it), delays[it] ?: 0L) }
        return ProxyGroup(proxies, selections[name]?.takeIf { it in members } ?: members.firstOrNull() ?: "")
    }

    private suspend fun measure(config: ClashConfig, names: List<String>) = coroutineScope {
        names.mapNotNull { name -> config.address(name)?.let { name to it } }.map { (name, address) ->
            async(Dispatchers.IO) { delays[name] = connectDelay(address.first, address.second) }
        }.awaitAll()
    }

    override suspend fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String> {
        val config = activeConfig() ?: return emptyList()
        return config.groupNames.filter { !excludeNotSelectable || config.isSelector(it) }
    }

    override suspend fun queryProxyGroup(name: String, proxySort: ProxySort): ProxyGroup {
        val group = activeConfig()?.proxyGroup(name) ?: return ProxyGroup(emptyList(), "")
        val proxies = when (proxySort) {
            ProxySort.Default -> group.proxies
            ProxySort.Title -> group.proxies.sortedBy { it.name }
            ProxySort.Delay -> group.proxies.sortedBy { if (it.delay == 0L) Long.MAX_VALUE else it.delay }
        }
        return group.copy(proxies = proxies)
    }

    /** Reads a group from the config in configPath (a profile folder or a YAML file) and measures its proxies. */
    override suspend fun queryProxyGroup(configPath: String, group: String): ProxyGroup? {
        val config = withContext(Dispatchers.IO) {
            File(configPath).let { if (it.isDirectory) ClashConfig.load(it) else ClashConfig.read(it) }
        }
        measure(config, config.members(group) ?: return null)
        return config.proxyGroup(group)
    }

    override suspend fun patchSelector(group: String, name: String): Boolean {
        val config = activeConfig() ?: return false
        if (!config.isSelector(group) || config.members(group)?.contains(name) != true) return false
        selections[group] = name
        return true
    }

    override suspend fun healthCheck(group: String) {
        val config = activeConfig() ?: return
        measure(config, config.members(group) ?: return)
    }

    override suspend fun clearProvider(uuid: String) = profiles.clearProvider(uuid)

    /** Forgets the selections and delays of the profile in use, then switches to the given one. */
    override suspend fun setActive(profile: Profile?) {
        selections.clear()
        delays.clear()
        profile?.let { profiles.setActive(it) }
    }

    /** Fetches url into path (config.yaml[.enc]) unless a verified one is there and force is false. */
    override suspend fun fetchAndValid(
        path: File, url: String, force: Boolean, reportStatus: (IFetchReporter) -> Unit
    ) = withContext(Dispatchers.IO) {
        reportStatus(IFetchReporter { android.util.Log.i("ClashForAndroid", "$url: $it") })
        if (force || !ClashConfig.exists(path)) ClashConfig.fetchInto(path, url) {} else ClashConfig.load(path)
        Unit
    }

    private companion object {
        const val CONNECT_TIMEOUT = 5000

        /**
         * Delay here is a timed TCP connect to the proxy's own server and port, not a URL test
         * sent through the proxy by the Clash core, so groups and built-ins stay 0; a connect
         * under 1 ms is kept as 1 so it does not read as unmeasured.
         */
        fun connectDelay(server: String, port: Int): Long = try {
            val start = System.nanoTime()
            Socket().use { it.connect(InetSocketAddress(server, port), CONNECT_TIMEOUT) }
            ((System.nanoTime() - start) / 1_000_000).coerceAtLeast(1)
        } catch (e: Exception) {
            Proxy.DELAY_FAILED
        }
    }
}
