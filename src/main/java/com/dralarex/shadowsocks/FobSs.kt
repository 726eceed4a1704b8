/*
 * A process-wide holder that the rest of the library reads as static state. The lateinit
 * properties must be assigned by the host before first use, or Kotlin throws
 * UninitializedPropertyAccessException. The managers are created eagerly when the object is first
 * touched. @JvmField exposes the var fields to Java as plain static fields, without getters.
 */
package com.dralarex.shadowsocks

import android.content.Context
import com.dralarex.shadowsocks.log.CommonLog
import com.dralarex.shadowsocks.log.ConnectLogManager
import com.dralarex.shadowsocks.manager.BackgroundAdRewardManager
import com.dralarex.shadowsocks.manager.LocalRewardCountDownManager
import com.dralarex.shadowsocks.manager.NetWorkSpeedManager
import com.dralarex.shadowsocks.manager.OvTrafficCollectManager
import com.dralarex.shadowsocks.manager.SsCache
import com.dralarex.shadowsocks.notification.SsNotification
import com.dralarex.shadowsocks.pref.AppPreferences

/**
 * What the host hands the library before it starts the service: its context and activities,
 * preferences, logs and notifications. The managers work on appPref and need nothing more.
 */
object FobSs {
    lateinit var sContext: Context
    /** Opened when VPN consent is missing. */
    @JvmField var sMainCls: Class<*>? = null
    /** Opened from the notifications. */
    @JvmField var sBootCls: Class<*>? = null
    /**
     * Defaults to an empty map, so readers never see null unless a Java caller assigns null
     * through the plain field.
     */
    @JvmField var mParamMap: Map<String, Any?> = emptyMap()

    lateinit var appPref: AppPreferences
    lateinit var commonLog: CommonLog
    lateinit var connectLogManager: ConnectLogManager
    lateinit var ssNotification: SsNotification

    /**
     * Each manager is one shared instance; assigning a new one affects later readers only, not
     * code that already holds the old reference.
     */
    @JvmField var ssCache = SsCache()
    @JvmField var backgroundAdRewardManager = BackgroundAdRewardManager()
    @JvmField var localRewardCountDownManager = LocalRewardCountDownManager()
    @JvmField var netWorkSpeedManager = NetWorkSpeedManager()
    @JvmField var ovTrafficCollectManager = OvTrafficCollectManager()
}
