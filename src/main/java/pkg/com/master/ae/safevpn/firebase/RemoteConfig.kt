/*
 * Fetches Firebase Remote Config on each init call and, on success, copies every known parameter
 * into AppStore through two typed helpers. The ad parameter is also passed on to the ad library at
 * the same moment it is stored.
 */
package pkg.com.master.ae.safevpn.firebase

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zenredex.apex.ok.google.adlibrary.LoLAds
import pkg.com.master.ae.safevpn.clash.store.AppStore

/**
 * Firebase 远程配置: 取到后写入 AppStore, 参数名即 AppStore 的属性名; 没有下发的参数保留原值。
 */
class RemoteConfig {

    companion object {
        /**
         * A single instance, created lazily and returned by getInstance().
         */
        private val single: RemoteConfig by lazy { RemoteConfig() }

        fun getInstance(): RemoteConfig = single
    }

    fun init(context: Context) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // 取到即写入 (在取值的线程上), 启动时随后的后端初始化就用上这些值
        remoteConfig.fetchAndActivate().addOnCompleteListener(Runnable::run) { task ->
            if (task.isSuccessful) {
                // A failed fetch writes nothing, so AppStore keeps its earlier values.
                save(AppStore(context), remoteConfig)
            }
        }
    }

    private fun save(appStore: AppStore, remoteConfig: FirebaseRemoteConfig) {
        // Remote Config returns an empty string for a parameter that has no value, so empty values
        // are skipped rather than clearing the stored one.
        fun string(key: String, set: (String) -> Unit) =
            remoteConfig.getString(key).takeIf { it.isNotEmpty() }?.let(set)

        // Numbers are read as strings: "3000" stores 3000, while anything that is not a whole
        // number, e.g. "3s", is skipped.
        fun long(key: String, set: (Long) -> Unit) = remoteConfig.getString(key).toLongOrNull()?.let(set)

        string("adJson") {
            appStore.adJson = it
            LoLAds.setAdConfig(it)
        }
        string("baseUrlJson") { appStore.baseUrlJson = it }
        string("testUrl") { appStore.testUrl = it }
        string("postAppOpenNewUrl") { appStore.postAppOpenNewUrl = it }
        string("keyPasswordKeyString") { appStore.keyPasswordKeyString = it }
        string("keyPasswordIvString") { appStore.keyPasswordIvString = it }
        string("probabilityUploadUrlTest") { appStore.probabilityUploadUrlTest = it }
        long("connectionCountdown") { appStore.connectionCountdown = it }
        long("adCountdownTime") { appStore.adCountdownTime = it }
        long("jobTimeTaskDelay") { appStore.jobTimeTaskDelay = it }
        long("tcpPingTimeout") { appStore.tcpPingTimeout = it }
        long("startUrlTestDelay") { appStore.startUrlTestDelay = it }
        // toInt keeps only the low 32 bits, so a value beyond the Int range wraps instead of
        // failing.
        long("connectionRetries") { appStore.connectionRetries = it.toInt() }
        long("startUrlTestType") { appStore.startUrlTestType = it.toInt() }
    }
}
