/*
 * Builds a flat list of key/value pairs describing the device, the app and one traffic record,
 * then hands that list to LogUploadManager under the "client_bandwidth" store. A call to
 * setTraffic or setTrafficForOpenVPN must come before upload: each one clears logKvList, refills
 * the shared device fields, appends its traffic fields and returns this so upload can be chained.
 * The list is the only state, and upload sends it as it stands when called.
 */
package com.dralarex.shadowsocks.log

import android.os.Build
import com.google.gson.Gson
import com.dralarex.shadowsocks.FobSs
import com.dralarex.shadowsocks.database.TrafficUploadInfo
import com.dralarex.shadowsocks.pref.AppPreferences
import com.dralarex.shadowsocks.repo.ApiService
import com.dralarex.shadowsocks.repo.model.Kv
import com.dralarex.shadowsocks.utils.getCountryCode
import com.dralarex.shadowsocks.utils.getScreen
import java.util.concurrent.CopyOnWriteArrayList

class ConnectLogManager(
    private val apiService: ApiService,
    private val gson: Gson,
    private val appPreferences: AppPreferences,
    private val logUploadManager: LogUploadManager,
) {
    /**
     * Filled only by the methods below. A CopyOnWriteArrayList copies itself on each add, so a
     * reader iterating it never sees a change part way through.
     */
    val logKvList = CopyOnWriteArrayList<Kv>()

    /**
     * Appends without clearing, so calling this outside initTraffic adds a second copy of every
     * field. On API 17 and up it adds 17 pairs; below that the screen pair is skipped and it adds
     * 16.
     */
    fun setPublicParameter() {
        logKvList.apply {
            add(Kv(USER_ID, appPreferences.userId.toString()))
            // A missing "app_version" key gives null, and Kotlin's toString on null yields the
            // text "null" rather than throwing.
            add(Kv(APP_VERSION, FobSs.mParamMap["app_version"].toString()))
            add(Kv(DEVICE, "Android"))
            add(Kv(DEVICE_CODE, Build.BOARD))
            add(Kv(DEVICE_NAME, Build.PRODUCT))
            add(Kv(MODEL, Build.MODEL))
            add(Kv(HARD_WARE, Build.HARDWARE))
            add(Kv(OS_BRAND, Build.BRAND))
            add(Kv(OS_VERSION, Build.VERSION.RELEASE))
            add(Kv(NETWORK, ""))
            add(Kv(MAC, ""))
            add(Kv(CHANNEL, "google"))
            add(Kv(REGION, getCountry()))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                add(Kv(SCREEN, FobSs.sContext.getScreen()))
            }
            add(Kv(ANDROID_ID, appPreferences.deviceIdLazy.toString()))
            add(Kv(BUNDLE_ID, FobSs.sContext.packageName))
            add(Kv(LOCAL_IP, ""))
        }
    }

    private fun initTraffic() {
        logKvList.clear()

        //公共参数
        setPublicParameter()
    }

    /**
     * On API 17+ the list ends with 26 pairs: 17 shared ones plus the 9 traffic fields added here.
     */
    fun setTraffic(trafficInfo: TrafficUploadInfo): ConnectLogManager {
        initTraffic()

        logKvList.apply {
            add(Kv("serverIP", trafficInfo.serverIP))//服务器ip
            add(Kv("topUpload", trafficInfo.topUpload))//峰值上传
            add(Kv("medianUpload", trafficInfo.medianUpload))
            add(Kv("topDownload", trafficInfo.topDownload))//峰值下载
            add(Kv("medianDownload", trafficInfo.medianDownload))
            add(Kv("uploadTotal", trafficInfo.uploadTotal))//总上传
            add(Kv("downloadTotal", trafficInfo.downloadTotal))//总下载
            add(Kv("logTime", trafficInfo.logTime))
            add(Kv(DURATION, trafficInfo.duration))

        }

        return this
    }

    /**
     * Adds only the log time and duration, so on API 17+ the list holds 19 pairs.
     */
    fun setTrafficForOpenVPN(trafficInfo: TrafficUploadInfo): ConnectLogManager {
        initTraffic()
        logKvList.apply {
            // 流量信息
            add(Kv("logTime", trafficInfo.logTime))
            add(Kv(DURATION, trafficInfo.duration))
        }


        return this
    }

    /**
     * A stored code that is null, empty or any casing of "unknown" (for example "UNKNOWN") falls
     * back to the code read from the context. A stored "DE" is returned unchanged.
     */
    private fun getCountry(): String {
        val countryCode = appPreferences.countryCode
        return if (countryCode.isNullOrEmpty() || "unknown".equals(countryCode, true)) {
            FobSs.sContext.getCountryCode()
        } else {
            countryCode
        }
    }

    /**
     * Passes the live list, not a snapshot, with the store name and "bandwidthLog". The lambda
     * clears the collected traffic info, and dealUploadLog decides when it runs.
     */
    fun upload() {
        logUploadManager.dealUploadLog(logKvList, BANDWIDTH_STORE, "bandwidthLog") {
            FobSs.ovTrafficCollectManager.clearTrafficInfo()
        }
    }

    companion object {
        const val USER_ID = "userId"//用户ID
        const val APP_VERSION = "appVersion"//	app版本号
        const val SYSTEM_VER = "systemVer"//系统版本号
        const val DEVICE = "device"//设备
        const val BANDWIDTH_STORE = "client_bandwidth"
        const val DEVICE_CODE = "deviceCode"//设备号
        const val DEVICE_NAME = "deviceName"//设备名
        const val MODEL = "model"//手机型号
        const val HARD_WARE = "hardWare"//硬件名
        const val OS_BRAND = "oSBrand"//操作系统品牌
        const val OS_VERSION = "osVersion"//操作系统版本号
        const val NETWORK = "network"//网络
        const val MAC = "mac"//mac地址
        const val CHANNEL = "channel"//渠道
        const val REGION = "region"//国家/地区
        const val SCREEN = "screen"
        const val ANDROID_ID = "androidId"//androidId
        const val BUNDLE_ID = "bundleId"//包名
        const val LOCAL_IP = "local_ip"//客户端ip
        const val SERVER_IP = "server_ip"
        const val ACTION_PATH = "actionPath"//action_path
        const val IS_VIP ="isVIP"
        const val KILL_SWITCH ="killSwitch"
        const val STRATEGY = "strategy"
        const val GET_SESSION = "getSession"
        const val HOST = "host"//ip地址
        const val SELECT_REGION = "selectRegion"
        const val SERVER_NAME = "server_name"
        const val CONNECT_MODE = "connectMode"//连接模式
        const val CONNECT_ON = "connect-on"
        const val CONNECT_START = "connect-start"//连接开始
        const val CONNECT_SUCCESS = "connect-success"//连接成功
        const val LINK_STATUS = "linkStatus"
        const val CLIENT_CONNECT_LOG = "client_connect_log" //客户端连接日志
        const val AD_PRODUCER_LOG = "ad_producer_log" //广告生产者
        const val AD_CONSUMER_LOG = "ad_consumer_log" //广告消费者
        const val CONNECT_ERROR = "connect-error"//连接错误
        const val CONNECT_ERROR_TIMEOUT = "connect-error-timeout"
        const val CHECK_VPN = "checkVpn"
        const val START = "start"
        const val DURATION = "duration"
        const val LANGUAGE = "language"
        const val CHECKVPN_CONNECTION_DURATION = "checkvpn_connection_duration"
        const val CHECKVPN_CONNECTION_ERROR_MSG = "checkvpn_connection_error_msg"
    }
}
