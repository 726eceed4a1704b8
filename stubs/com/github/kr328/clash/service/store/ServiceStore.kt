// Stand-in for Clash for Android's service.store.ServiceStore: the service's settings.
package com.github.kr328.clash.service.store

import android.content.Context
import com.github.kr328.clash.common.store.Store
import com.github.kr328.clash.common.store.asStoreProvider

class ServiceStore(context: Context) {
    private val store = Store(
        context.getSharedPreferences("service", Context.MODE_PRIVATE).asStoreProvider()
    )

    var accessControlPackages by store.stringSet("access_control_packages", emptySet())
    var isAppProxyAct by store.boolean("is_app_proxy_act", false)
}
