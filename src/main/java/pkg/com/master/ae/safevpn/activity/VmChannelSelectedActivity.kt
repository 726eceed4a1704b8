/*
 * Lets the user choose a server region from the nodes of the current Clash config. main builds the
 * screen, fills countryList from loadCountries on an IO thread, and hands the list to the adapter.
 * The adapter's click callback tells a country row from a region row. Each region is then pinged
 * in its own coroutine, and the adapter updates that row's delay. selected stores the auto-optimal
 * flag and returns the key to the caller before finishing.
 */
package pkg.com.master.ae.safevpn.activity

import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.service.util.importedDir
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pkg.com.master.ae.safevpn.R
import pkg.com.master.ae.safevpn.adapter.VmChannelCountryAdapter
import pkg.com.master.ae.safevpn.model.Country
import pkg.com.master.ae.safevpn.model.Region
import pkg.com.master.ae.safevpn.utils.VmParseYamlUtil
import pkg.com.master.ae.safevpn.utils.VmTcpPingUtil
import pkg.com.master.ae.safevpn.utils.throttleClicks

/**
 * 渠道(服务器)选择页: 当前配置的节点按 "国家-区域" 分组列出, 选中区域后以
 * channel_selected_activity_result_key 返回 "国家-区域"; 选择自动优选时返回空字符串。
 */
class VmChannelSelectedActivity : VmBaseActivity() {

    /**
     * The adapter and the click callback both use this same list.
     */
    private val countryList = ArrayList<Country>()

    override suspend fun main() {
        setContentView(R.layout.activity_channel_selected)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.select_server)
        findViewById<RelativeLayout>(R.id.rlStart).throttleClicks {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_auto_select).throttleClicks {
            selected("", true)
        }
        val list = findViewById<RecyclerView>(R.id.rv_country)

        // Filled once before the adapter is created, because the callback below checks keys
        // against this list.
        countryList.addAll(loadCountries())
        val adapter = VmChannelCountryAdapter(countryList, this) { key ->
            // 区域条目回调 "国家-区域", 国家条目只回调国家名
            if (countryList.none { it.title == key }) {
                selected(key, false)
            }
        }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter

        // 逐个测速, 结果写回区域
        val timeout = appStore.tcpPingTimeout
        countryList.forEachIndexed { countryIndex, country ->
            country.region.forEachIndexed { regionIndex, region ->
                launch {
                    val delay = withContext(Dispatchers.IO) {
                        // The ping blocks, so it runs on the IO dispatcher. The adapter is updated
                        // afterwards, back on the launching context.
                        VmTcpPingUtil.shared.pingTestWithTimeout(region.server, region.port, timeout)
                    }
                    adapter.updateRegionDelay(countryIndex, regionIndex, delay.toLong())
                }
            }
        }
    }

    /**
     * 读取当前使用的配置 (本地或服务器) 的节点, 节点名 "国家-区域" 在第一个 "-" 处拆分。
     */
    private suspend fun loadCountries(): List<Country> = withContext(Dispatchers.IO) {
        // The config directory is importedDir/<stored id>. isUseLocal chooses between the local
        // and the server entry.
        val dir = if (appStore.isUseLocal) {
            "${importedDir.absolutePath}/${appStore.currentLocalYamlUrl}"
        } else {
            "${importedDir.absolutePath}/${appStore.currentServerYamlUrl}"
        }
        val nodes = VmParseYamlUtil.shared.getNodeDataList(dir)
        // 删除解密出的 config.yaml
        File("$dir/config.yaml").delete()
        val now = uiStore.currentlyNodeName
        // Example: nodes US-NY, US-LA-2 and Auto give one country, US, with regions NY and LA-2.
        // Names without a dash are left out, and groupBy keeps countries in the order first seen.
        nodes.filter { it.name.contains("-") }
            .groupBy { it.name.substringBefore("-") }
            .map { (country, proxies) ->
                val regions = proxies.map {
                    Region(it.name.substringAfter("-"), false, it.server, it.port, -1L)
                }
                Country(
                    country,
                    false,
                    if (now.substringBefore("-") == country) country else "",
                    regions
                )
            }
    }

    private fun selected(key: String, isAutoOptimal: Boolean) {
        // The flag is stored before finish, so it is already set when the caller receives the
        // result.
        uiStore.isAutoOptimal = isAutoOptimal
        setResult(RESULT_OK, Intent().putExtra("channel_selected_activity_result_key", key))
        finish()
    }
}
