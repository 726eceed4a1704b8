/*
 * Classifies the device's active network as "no network", "wifi", "mobile" or "unknown".
 * getNetType uses the NetworkCapabilities helpers on API 23 (M) and up and the older NetworkInfo
 * helpers below that. On both paths it checks connectivity first and transport second. Any
 * exception inside it becomes "unknown" and is logged only when AdFlow.ENABLE_LOG is set. Each
 * helper looks up the ConnectivityManager itself and can be called on its own.
 */
package com.zenredex.apex.ok.google.adlibrary.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.zenredex.apex.ok.google.adlibrary.bean.constants.AdFlow
import com.zenredex.apex.ok.google.adlibrary.utils.log.LogUtil

/**
 * Covers activeNetworkInfo and the TYPE_* constants used on the pre-M path.
 */
@Suppress("DEPRECATION")
object NetworkUtil {

    fun getNetType(context: Context): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Here "connected" means the active network declares the internet capability.
                if (!isConnectedQ29(context)) {
                    return "no network"
                }
            } else {
                if (!isConnected(context)) {
                    return "no network"
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Wifi is tested before mobile, so a network that reports both transports gives
                // "wifi". A network with neither transport, such as an ethernet-only one, falls
                // through to "unknown".
                if (isWifiQ29(context)) {
                    return "wifi"
                } else if (isMobileQ29(context)) {
                    return "mobile"
                }
            } else {
                if (isWifi(context)) {
                    return "wifi"
                } else if (isMobile(context)) {
                    return "mobile"
                }
            }
            "unknown"
        } catch (e: Exception) {
            // The returned value is "unknown" whether or not the error is logged.
            if (AdFlow.ENABLE_LOG) {
                LogUtil.e("LOLAds-error", e)
                AdLogger.e("LOLAds-error", e)
            }
            "unknown"
        }
    }

    fun isMobile(context: Context): Boolean {
        // The non-null cast throws if the system service is unavailable. getNetType catches that,
        // but direct callers of these helpers do not.
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mMobileNetworkInfo = mConnectivityManager.activeNetworkInfo
        // With no default network, activeNetworkInfo is null and the result is false.
        return mMobileNetworkInfo != null && mMobileNetworkInfo.type == ConnectivityManager.TYPE_MOBILE
    }

    fun isWifi(context: Context): Boolean {
        val mConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mWiFiNetworkInfo = mConnectivityManager.activeNetworkInfo
        return mWiFiNetworkInfo != null && mWiFiNetworkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    fun isConnected(context: Context): Boolean {
        val mConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mNetworkInfo = mConnectivityManager.activeNetworkInfo
        return mNetworkInfo != null && mNetworkInfo.isConnected
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isMobileQ29(context: Context): Boolean {
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, or no capabilities for it, the result is false, which getNetType
        // reports as "no network".
        val network = mConnectivityManager.activeNetwork ?: return false
        val networkCapabilities = mConnectivityManager.getNetworkCapabilities(network) ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isWifiQ29(context: Context): Boolean {
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = mConnectivityManager.activeNetwork ?: return false
        val networkCapabilities = mConnectivityManager.getNetworkCapabilities(network) ?: return false
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isConnectedQ29(context: Context): Boolean {
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = mConnectivityManager.activeNetwork ?: return false
        val networkCapabilities = mConnectivityManager.getNetworkCapabilities(network) ?: return false
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
