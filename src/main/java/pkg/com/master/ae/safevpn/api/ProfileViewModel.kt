/*
 * The import runs in a GlobalScope IO coroutine, so addProfile returns at once and the work is not
 * tied to any screen's lifetime.
 */
package pkg.com.master.ae.safevpn.api

import android.content.Context
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IFetchObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pkg.com.master.ae.safevpn.clash.store.AppStore
import pkg.com.master.ae.safevpn.clash.util.withProfile
import pkg.com.master.ae.safevpn.utils.initAppEventData

/**
 * 把订阅地址加为 Clash 配置 (同 ClashLoader): 新建 URL 配置 "VpnMaster<版本>", 下载提交,
 * uuid 记入 AppStore.currentServerYamlUrl (首页从 importedDir/<uuid> 读取节点)。
 */
class ProfileViewModel {
    fun addProfile(url: String, context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val appStore = AppStore(context)
                val name = "VpnMaster${appStore.currentVersion}"
                withProfile {
                    // A new profile is created on every call, and the uuid stored below belongs to
                    // this newest one.
                    val uuid = create(Profile.Type.Url, name)
                    patch(uuid, name, url, 0)
                    // Progress is ignored. appStore changes only after commit returns without
                    // throwing.
                    commit(uuid, IFetchObserver { })
                    appStore.currentServerYamlUrl = uuid.toString()
                    // 同 ClashLoader 的导入: 用服务器配置 (首页先调 setActiveLocal 时也复位)
                    appStore.isUseLocal = false
                }
            } catch (e: Exception) {
                // Any failure is printed and reported as a loadClash-error event with the
                // exception text. The stores are then left as they were.
                e.printStackTrace()
                initAppEventData("loadClash-error", e.toString())
            }
        }
    }
}
