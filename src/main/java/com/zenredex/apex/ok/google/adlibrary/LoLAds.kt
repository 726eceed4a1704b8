/*
 * A facade that passes calls to the LoLAdsManager singleton or writes shared static settings on
 * AdFlow, FlowCfgKeys, AdPlace and AdLimitConfig. Only initialize hands the Application to
 * getInstance. All other manager calls use getInstance() with no argument.
 */
package com.zenredex.apex.ok.google.adlibrary

import android.app.Application
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdPlace
import com.zenredex.apex.ok.google.adlibrary.bean.constants.TestMode
import com.zenredex.apex.ok.google.adlibrary.config.AdConfigLoader
import com.zenredex.apex.ok.google.adlibrary.config.AdLimitConfig
import com.zenredex.apex.ok.google.adlibrary.config.FlowCfg
import com.zenredex.apex.ok.google.adlibrary.config.FlowCfgKeys
import com.zenredex.apex.ok.google.adlibrary.manager.LoLAdsManager
import com.zenredex.apex.ok.google.adlibrary.utils.AdLogger

object LoLAds {


    fun initialize(ctx: Application) {
        LoLAdsManager.getInstance(ctx).initialize()
    }

    fun setLogEnable(enable: Boolean) {
        AdFlow.ENABLE_LOG = enable
        // The debug line is logged only when logging is being switched on.
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log("LOLAds-config", "is open debug");
        }

    }

    fun setTestEnable(enable: Boolean) {
        AdFlow.ENABLE_TEST = enable
    }

    fun openMaxMediationDebugger() {
        LoLAdsManager.getInstance().showMediationDebugger();
    }

    fun setTestMode(mode: TestMode) {
        AdFlow.TEST_MODE = mode
    }

    fun setAdConfig(data: String) {
        LoLAdsManager.getInstance().setAdConfig(data);
    }

    fun setAdConfigKey(key: String) {
        // With key home, AD_KEY becomes home_ and AD_CFG becomes home_%1$s. That is a format
        // pattern whose first argument is added after the prefix.
        FlowCfgKeys.AD_KEY = key + "_";
        // The backslash escapes the dollar sign, so the stored text holds a literal %1$s and not a
        // Kotlin template.
        FlowCfgKeys.AD_CFG = FlowCfgKeys.AD_KEY + "%1\$s";
    }

    fun hasValidConfig(): Boolean {
        return LoLAdsManager.getInstance().hasValidConfig()
    }

    fun setSubstitutePlace(place: String) {
        AdPlace.PLACE_INST_SUBSTITUTE = place
    }

    fun getLastInstShowTimeMillis(): Long {
        // A null last show time is reported as 0.
        return AdLimitConfig.lastInstShowTimeMillis ?: 0
    }

    fun getInstShowInterval(): Long {
        // A null interval is reported as 0.
        return FlowCfg.getInstShowInterval() ?: 0
    }

    fun setAdEnable(enable: Boolean) {
        AdLimitConfig.setAdEnable(enable);
    }

    fun hasConfig(place: String): Boolean {
        val priorList = AdConfigLoader.getConfig(place).priorList
        if (AdFlow.ENABLE_LOG) {
            AdLogger.log("LOLAds-config", "hasConfig: " + priorList.isNotEmpty());
            AdLogger.log("LOLAds-config", "priorList: $priorList");
        }
        // True only when the config loaded for this place has at least one entry in its priorList.
        return priorList.isNotEmpty();
    }

}
