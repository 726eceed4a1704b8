/*
 * Holds the Application context for a process-wide ad manager and sets up the AdMob and AppLovin
 * MAX SDKs. The companion keeps a single instance. The overload that takes a context creates it,
 * and the no-argument overload only reads it back. initialize registers the context with
 * AdActivityManager, starts both SDKs, then records the time of the first initialization in local
 * storage. The config string is passed on to FlowCfg.
 */
package com.zenredex.apex.ok.google.adlibrary.manager

import android.app.Application

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.config.FlowCfg
import com.zenredex.apex.ok.google.adlibrary.utils.AdActivityManager
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger
import com.zenredex.apex.ok.google.adlibrary.utils.LocalStorageUtil

class LoLAdsManager(context: Application) {
    private lateinit var mContext:Application

    /**
     * Logs when mContext was never set and then reads it anyway. Because init assigns it, it is
     * always set once construction finishes.
     */
    val context :Application
        get(){
            if(!this::mContext.isInitialized && AdFlow.ENABLE_LOG) {
                AdLogger.log("LOLAds-config", "Context is null")
            }
            return mContext
        }
    init {
        mContext = context
    }

    companion object {
        @JvmField
        var instance : LoLAdsManager? = null

        /**
         * Uses a null check, then a lock, then a second check, so at most one instance is created.
         * Later calls ignore their context argument and return the first instance.
         */
        fun getInstance(context: Application): LoLAdsManager {
            if(instance == null){
                synchronized(LoLAdsManager::class){
                    if(instance == null){
                        instance = LoLAdsManager(context)
                    }
                }
            }

            return instance!!
        }

        /**
         * Throws a NullPointerException if getInstance(context) has not run first.
         */
        fun getInstance(): LoLAdsManager {
            return instance!!
        }

        /**
         * Callback for MobileAds.initialize. It only logs, and only when ENABLE_LOG is on.
         * Adapters whose status is null are skipped.
         */
        private fun onAdmobInitialized(initializationStatus: InitializationStatus) {
            // Log the initialization details for each adapter
            val statusMap = initializationStatus.adapterStatusMap
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log("LOLAds-config", "admob is init")
            }
            for (adapterClass in statusMap.keys) {
                val adapterStatus = statusMap[adapterClass]
                if(AdFlow.ENABLE_LOG && adapterStatus != null) {
                    AdLogger.log("LOLAds-config", "Adapter name: $adapterClass, Description: ${adapterStatus.description}, Latency: ${adapterStatus.latency}")
                }
            }
        }

        /**
         * Callback for the MAX SDK start. Like the AdMob callback, it only logs when ENABLE_LOG is
         * on.
         */
        private fun onMaxInitialized(configuration: AppLovinSdkConfiguration) {
            if (AdFlow.ENABLE_LOG) {
                AdLogger.log("LOLAds-config", "max is init")
            }
        }
    }


    fun initialize(){
        AdActivityManager.getInstance().setControl(mContext)
        initAds()
        // A stored value of 0, which is also the default when the key is missing, means no first
        // init has been recorded. The timestamp is written once, and later calls keep the original
        // time.
        val firstInitTime = LocalStorageUtil.getLong(context,"first_init_time",0L)
        if(firstInitTime == 0L){
            LocalStorageUtil.setLong(context,"first_init_time",System.currentTimeMillis())
            AdLogger.log("LOLAds-config","LolAds first init")
        }
    }

    fun initAds() {
        // admob
        MobileAds.initialize(mContext, ::onAdmobInitialized)
        // max
        val settings = AppLovinSdkSettings(mContext)
        // Extra parameters go on the settings object before AppLovinSdk.getInstance receives it.
        settings.setExtraParameter("initialization_delay_ms", "0")
        val sdk = AppLovinSdk.getInstance(settings, mContext)
        // The mediation provider is set before initializeSdk so the SDK starts as MAX.
        sdk.setMediationProvider("max")
        sdk.initializeSdk(::onMaxInitialized)
    }

    fun setAdConfig(data: String){
        FlowCfg.setConfig(data)
    }

    fun hasValidConfig(): Boolean {
        // Test mode reports a valid config whatever FlowCfg holds.
        if(AdFlow.ENABLE_TEST) return true
        return FlowCfg.hasConfig()
    }

    fun showMediationDebugger() {
        AppLovinSdk.getInstance(mContext)
            .showMediationDebugger()
    }

}
