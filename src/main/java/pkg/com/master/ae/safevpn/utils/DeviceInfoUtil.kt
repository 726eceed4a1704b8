/*
 * Gathers a snapshot of device properties and identifiers into a PhoneInfo holder, then flattens
 * that holder into a Gson JsonObject. getPhoneInfo must run first: it reads the advertising ID,
 * Build constants, TelephonyManager values and WifiManager connection info into a fresh holder.
 * getInfoJson then copies the holder's fields under the string key constants declared at the top,
 * without touching the device again. Risky reads are wrapped one by one, so a failure leaves only
 * that field at its default while the rest are still filled. The object keeps no state between
 * calls.
 */
package pkg.com.master.ae.safevpn.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.JsonObject

/**
 * Holds only constants and functions, so calls from different threads share nothing but the
 * read-only key strings.
 */
object DeviceInfoUtil {

    const val LOG_STORE = "vault_data"
    /**
     * Key that getInfoJson uses for the advertising ID held in PhoneInfo.gaid.
     */
    const val GOOGLE_ADID = "google_adid"

    /** JSON keys for the collected device fields */
    const val BUILD_ID = "build_id"
    const val BUILD_DISPLAY = "build_display"
    const val BUILD_INCREMENTAL = "build_incremental"
    const val BUILD_SDK_INT = "build_sdk_int"
    const val BUILD_CODENAME = "build_codename"
    const val BUILD_RELEASE = "build_release"
    const val BUILD_TYPE = "build_type"
    const val BUILD_USER = "build_user"
    const val BUILD_HOST = "build_host"
    const val BUILD_TAGS = "build_tags"
    const val BUILD_MODEL = "build_model"
    const val BUILD_BRAND = "build_brand"
    const val BUILD_PRODUCT = "build_product"
    const val BUILD_DEVICE = "build_device"
    const val BUILD_BOARD = "build_board"
    const val BUILD_CPU_ABI = "build_cpu_abi"
    const val BUILD_CPU_ABI2 = "build_cpu_abi2"
    const val BUILD_MANUFACTURER = "build_manufacturer"
    const val BUILD_FINGERPRINT = "build_fingerprint"
    const val BUILD_SERIAL = "build_serial"
    const val BUILD_HARDWARE = "build_hardware"
    const val BUILD_BOOTLOADER = "build_bootloader"
    const val SETTINGS_SECURE_ANDROID_ID = "settings_secure_android_id"
    const val TELE_GETDEVICEID = "tele_getdeviceid"
    const val TELE_GETDEVICESOFTWAREVERSION = "tele_getdevicesoftwareversion"
    const val TELE_GETLINE1NUMBER = "tele_getline1number"
    const val TELE_GETNETWORKCOUNTRYISO = "tele_getnetworkcountryiso"
    const val TELE_GETNETWORKOPERATOR = "tele_getnetworkoperator"
    const val TELE_GETNETWORKOPERATORNAME = "tele_getnetworkoperatorname"
    const val TELE_GETNETWORKTYPE = "tele_getnetworktype"
    const val TELE_GETPHONETYPE = "tele_getphonetype"
    const val TELE_GETSIMCOUNTRYISO = "tele_getsimcountryiso"
    const val TELE_GETSIMOPERATOR = "tele_getsimoperator"
    const val TELE_GETSIMOPERATORNAME = "tele_getsimoperatorname"
    const val TELE_GETSIMSERIALNUMBER = "tele_getsimserialnumber"
    const val TELE_GETSIMSTATE = "tele_getsimstate"
    const val TELE_GETSUBSCRIBERID = "tele_getsubscriberid"
    const val WEB_USERAGENT = "web_useragent"
    const val WIFIINFO_GETBSSID = "wifiinfo_getbssid"
    const val WIFIINFO_GETMACADDRESS = "wifiinfo_getmacaddress"
    const val WIFIINFO_GETNETWORKID = "wifiinfo_getnetworkid"
    const val WIFIINFO_GETSSID = "wifiinfo_getssid"

    /**
     * Lint's permission check is silenced here; at runtime a permission-protected getter that is
     * denied throws, and the try around it leaves that field at its default.
     */
    @SuppressLint("MissingPermission")
    fun getPhoneInfo(ctx: Context): PhoneInfo {

        // A new holder starts with every String field null and every Int field 0, so any read that
        // is skipped or fails keeps that value in the result.
        val phoneInfo = PhoneInfo()

        // The advertising-ID lookup goes through Google Play services and can throw, for example
        // when the services are missing; the stack trace is printed, gaid stays null and
        // collection continues.
        try {
            phoneInfo.gaid = AdvertisingIdClient.getAdvertisingIdInfo(ctx.applicationContext).id
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Build
        phoneInfo.build_id = Build.ID
        // Build values are plain static fields, so these reads sit outside any try block.
        phoneInfo.build_display = Build.DISPLAY
        phoneInfo.build_incremental = Build.VERSION.INCREMENTAL
        // Kept as an Int here; getInfoJson turns it into a string, so SDK 30 is sent as "30".
        phoneInfo.build_sdk_int = Build.VERSION.SDK_INT
        phoneInfo.build_codename = Build.VERSION.CODENAME
        phoneInfo.build_release = Build.VERSION.RELEASE
        phoneInfo.build_type = Build.TYPE
        phoneInfo.build_user = Build.USER
        phoneInfo.build_host = Build.HOST
        phoneInfo.build_tags = Build.TAGS
        phoneInfo.build_model = Build.MODEL
        phoneInfo.build_brand = Build.BRAND
        phoneInfo.build_product = Build.PRODUCT
        phoneInfo.build_device = Build.DEVICE
        phoneInfo.build_board = Build.BOARD
        phoneInfo.build_cpu_abi = Build.CPU_ABI
        phoneInfo.build_cpu_abi2 = Build.CPU_ABI2
        phoneInfo.build_manufacturer = Build.MANUFACTURER
        phoneInfo.build_fingerprint = Build.FINGERPRINT
        // The serial is not read from the device; its key always carries an empty string.
        phoneInfo.build_serial = ""

        phoneInfo.build_hardware = Build.HARDWARE
        phoneInfo.build_bootloader = Build.BOOTLOADER

        // Settings_Secure
        phoneInfo.settings_secure_android_id = ""

        // TelephonyManager
        val telephonyManager = ctx.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Device ID, line-1 number, SIM serial, subscriber ID, MAC address, SSID and the secure
        // Android ID are likewise fixed to an empty string here instead of being queried.
        phoneInfo.tel_get_device_id = ""
        try {
            // Each TelephonyManager getter sits in its own try, so a SecurityException or other
            // failure affects only that one field; the exception is dropped without logging.
            phoneInfo.tel_get_device_software_version = telephonyManager.getDeviceSoftwareVersion()
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_line1_number = ""
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_network_country_iso = telephonyManager.getNetworkCountryIso()
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_network_operator = telephonyManager.getNetworkOperator()
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_network_operator_name = telephonyManager.getNetworkOperatorName()
        } catch (e: Exception) {
        }

        try {
            // Stored as the raw TelephonyManager network-type constant; a failed read leaves 0.
            phoneInfo.tel_get_network_type = telephonyManager.getNetworkType()
        } catch (e: Exception) {
        }

        try {
            // Stores the raw phone-type constant; a failed read leaves 0.
            phoneInfo.tel_get_phone_type = telephonyManager.getPhoneType()
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_sim_country_iso = telephonyManager.getSimCountryIso()
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_sim_operator = telephonyManager.getSimOperator()
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_sim_operator_name = telephonyManager.getSimOperatorName()
        } catch (e: Exception) {
        }

        try {
            phoneInfo.tel_get_sim_serial_number = ""
        } catch (e: Exception) {
        }

        try {
            // Stores the raw SIM-state constant; a failed read leaves 0.
            phoneInfo.tel_get_sim_state = telephonyManager.getSimState()
        } catch (e: Exception) {
        }

        phoneInfo.tel_get_subscriber_id = ""
        try {
            // getDefaultUserAgent exists only from API 17 (JELLY_BEAN_MR1); on older devices
            // web_user_agent stays null, and getInfoJson later writes it as the text "null".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                phoneInfo.web_user_agent = WebSettings.getDefaultUserAgent(ctx)
            }
        } catch (e: Exception) {
        }

        // WifiInfo
        val wifiManager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        try {

            // connectionInfo is fetched anew on each access; the null check covers the case with
            // no connection info, and any exception still leaves bssid null.
            if (wifiManager.connectionInfo != null) {
                phoneInfo.wifi_info_get_bssid = wifiManager.connectionInfo.bssid
            }

        } catch (e: Exception) {
        }

        phoneInfo.wifi_info_get_mac_address = ""

        try {

            if (wifiManager.connectionInfo != null) {
                // When connectionInfo is null or the read fails, the network ID keeps its default
                // of 0.
                phoneInfo.wifi_info_get_network_id = wifiManager.connectionInfo.networkId
            }
        } catch (e: Exception) {
        }

        phoneInfo.wifi_info_get_ssid = ""
        // The holder is returned even if every guarded read failed; the caller sees only defaults,
        // not an error.
        return phoneInfo
    }


    /**
     * Plain mutable holder written by getPhoneInfo and read by getInfoJson and log; it has no
     * validation, and its null and 0 defaults appear in both outputs when a value was not
     * collected.
     */
    class PhoneInfo {
        var gaid: String? = null
        var build_id: String? = null
        var build_display: String? = null
        var build_incremental: String? = null
        /**
         * Int fields hold raw platform values, so a failed read and a real platform value of 0
         * look the same.
         */
        var build_sdk_int: Int = 0
        var build_codename: String? = null
        var build_release: String? = null
        var build_type: String? = null
        var build_user: String? = null
        var build_host: String? = null
        var build_tags: String? = null
        var build_model: String? = null
        var build_brand: String? = null
        var build_product: String? = null
        var build_device: String? = null
        var build_board: String? = null
        var build_cpu_abi: String? = null
        var build_cpu_abi2: String? = null
        var build_manufacturer: String? = null
        var build_fingerprint: String? = null
        var build_serial: String? = null
        var build_hardware: String? = null
        var build_bootloader: String? = null
        var settings_secure_android_id: String? = null
        var tel_get_device_id: String? = null
        var tel_get_device_software_version: String? = null
        var tel_get_line1_number: String? = null
        var tel_get_network_country_iso: String? = null
        var tel_get_network_operator: String? = null
        var tel_get_network_operator_name: String? = null
        /**
         * Raw TelephonyManager network-type constant, not a readable name.
         */
        var tel_get_network_type: Int = 0
        var tel_get_phone_type: Int = 0
        var tel_get_sim_country_iso: String? = null
        var tel_get_sim_operator: String? = null
        var tel_get_sim_operator_name: String? = null
        var tel_get_sim_serial_number: String? = null
        var tel_get_sim_state: Int = 0
        var tel_get_subscriber_id: String? = null
        var web_user_agent: String? = null

        var wifi_info_get_bssid: String? = null
        var wifi_info_get_mac_address: String? = null
        /**
         * Int rather than String, so when no value is collected this shows up as 0 rather than
         * null.
         */
        var wifi_info_get_network_id: Int = 0
        var wifi_info_get_ssid: String? = null


        /**
         * Writes the fields to standard output with println as numbered lines; trimIndent strips
         * the indentation the lines share, and the numbers are positions in this printout, not
         * JSON keys.
         */
        fun log() {
            println(
                """
                    xx - 1 = $gaid
                    xx - 2 = $build_id
                    xx - 3 = $build_display
                    xx - 4 = $build_incremental
                    xx - 5 = $build_sdk_int
                    xx - 6 = $build_codename
                    xx - 7 = $build_release
                    xx - 8 = $build_type
                    xx - 9 = $build_user
                    xx - 10 = $build_host
                    xx - 11 = $build_tags
                    xx - 12 = $build_model
                    xx - 13 = $build_brand
                    xx - 14 = $build_product
                    xx - 15 = $build_device
                    xx - 16 = $build_board
                    xx - 17 = $build_cpu_abi
                    xx - 18 = $build_cpu_abi2
                    xx - 19 = $build_manufacturer
                    xx - 20 = $build_fingerprint
                    xx - 21 = $build_serial
                    xx - 22 = $build_hardware
                    xx - 23 = $build_bootloader
                    xx - 24 = $settings_secure_android_id
                    xx - 25 = $tel_get_device_id
                    xx - 26 = $tel_get_device_software_version
                    xx - 27 = $tel_get_line1_number
                    xx - 28 = $tel_get_network_country_iso
                    xx - 29 = $tel_get_network_operator
                    xx - 30 = $tel_get_network_operator_name
                    xx - 31 = $tel_get_network_type
                    xx - 32 = $tel_get_sim_country_iso
                    xx - 33 = $tel_get_sim_operator
                    xx - 34 = $tel_get_sim_operator_name
                    xx - 35 = $tel_get_sim_serial_number
                    xx - 36 = $tel_get_sim_state
                    xx - 37 = $tel_get_subscriber_id
                    xx - 38 = $web_user_agent
                    xx - 39 = $wifi_info_get_bssid
                    xx - 40 = $wifi_info_get_mac_address
                    xx - 41 = $wifi_info_get_network_id
                    xx - 42 = $wifi_info_get_ssid
                    
                    """.trimIndent()
            )
        }
    }

    /**
     * Builds a new JsonObject from an already filled PhoneInfo, one property per field, keyed by
     * the constants above; it reads nothing from the device itself.
     */
    fun getInfoJson(phoneInfo: PhoneInfo): JsonObject {
        val voucherObject = JsonObject()

        // String fields passed straight to Gson's addProperty(String, String) are stored as JSON
        // null when they are Kotlin null, for example gaid after a failed advertising-ID lookup.
        voucherObject.addProperty(GOOGLE_ADID, phoneInfo.gaid)
        voucherObject.addProperty(BUILD_ID, phoneInfo.build_id)
        voucherObject.addProperty(BUILD_DISPLAY, phoneInfo.build_display)
        voucherObject.addProperty(BUILD_INCREMENTAL, phoneInfo.build_incremental)
        // Int fields are converted with toString, so in the finished object every value is a JSON
        // string or null, never a JSON number.
        voucherObject.addProperty(BUILD_SDK_INT, phoneInfo.build_sdk_int.toString() + "")
        voucherObject.addProperty(BUILD_CODENAME, phoneInfo.build_codename)
        voucherObject.addProperty(BUILD_RELEASE, phoneInfo.build_release)
        voucherObject.addProperty(BUILD_TYPE, phoneInfo.build_type)
        voucherObject.addProperty(BUILD_USER, phoneInfo.build_user)
        voucherObject.addProperty(BUILD_HOST, phoneInfo.build_host)
        voucherObject.addProperty(BUILD_TAGS, phoneInfo.build_tags)
        voucherObject.addProperty(BUILD_MODEL, phoneInfo.build_model)
        voucherObject.addProperty(BUILD_BRAND, phoneInfo.build_brand)
        voucherObject.addProperty(BUILD_PRODUCT, phoneInfo.build_product)
        voucherObject.addProperty(BUILD_DEVICE, phoneInfo.build_device)
        voucherObject.addProperty(BUILD_BOARD, phoneInfo.build_board)
        voucherObject.addProperty(BUILD_CPU_ABI, phoneInfo.build_cpu_abi)
        voucherObject.addProperty(BUILD_CPU_ABI2, phoneInfo.build_cpu_abi2)
        voucherObject.addProperty(BUILD_MANUFACTURER, phoneInfo.build_manufacturer)
        voucherObject.addProperty(BUILD_FINGERPRINT, phoneInfo.build_fingerprint)
        voucherObject.addProperty(BUILD_SERIAL, phoneInfo.build_serial)
        voucherObject.addProperty(BUILD_HARDWARE, phoneInfo.build_hardware)
        voucherObject.addProperty(BUILD_BOOTLOADER, phoneInfo.build_bootloader)
        voucherObject.addProperty(
            SETTINGS_SECURE_ANDROID_ID,
            phoneInfo.settings_secure_android_id
        )
        voucherObject.addProperty(TELE_GETDEVICEID, phoneInfo.tel_get_device_id)
        voucherObject.addProperty(
            TELE_GETDEVICESOFTWAREVERSION,
            phoneInfo.tel_get_device_software_version
        )
        voucherObject.addProperty(TELE_GETLINE1NUMBER, phoneInfo.tel_get_line1_number)
        voucherObject.addProperty(
            TELE_GETNETWORKCOUNTRYISO,
            phoneInfo.tel_get_network_country_iso
        )
        voucherObject.addProperty(TELE_GETNETWORKOPERATOR, phoneInfo.tel_get_network_operator)
        voucherObject.addProperty(
            TELE_GETNETWORKOPERATORNAME,
            phoneInfo.tel_get_network_operator_name
        )
        // A network type of 13 is written as the string "13", leaving the caller to map the
        // constant to a name.
        voucherObject.addProperty(TELE_GETNETWORKTYPE, phoneInfo.tel_get_network_type.toString() + "")
        voucherObject.addProperty(TELE_GETPHONETYPE, phoneInfo.tel_get_phone_type.toString() + "")
        voucherObject.addProperty(TELE_GETSIMCOUNTRYISO, phoneInfo.tel_get_sim_country_iso)
        voucherObject.addProperty(TELE_GETSIMOPERATOR, phoneInfo.tel_get_sim_operator)
        voucherObject.addProperty(TELE_GETSIMOPERATORNAME, phoneInfo.tel_get_sim_operator_name)
        voucherObject.addProperty(TELE_GETSIMSERIALNUMBER, phoneInfo.tel_get_sim_serial_number)
        voucherObject.addProperty(TELE_GETSIMSTATE, phoneInfo.tel_get_sim_state.toString() + "")
        // From here the nullable strings are concatenated with "", and Kotlin's String?.plus turns
        // null into the text "null"; a null bssid therefore becomes the string "null", while a
        // null build_id above became JSON null.
        voucherObject.addProperty(TELE_GETSUBSCRIBERID, phoneInfo.tel_get_subscriber_id + "")
        voucherObject.addProperty(WEB_USERAGENT, phoneInfo.web_user_agent + "")
        voucherObject.addProperty(WIFIINFO_GETBSSID, phoneInfo.wifi_info_get_bssid + "")
        voucherObject.addProperty(WIFIINFO_GETMACADDRESS, phoneInfo.wifi_info_get_mac_address + "")
        // A network ID of -1 is written as "-1", and one left at its default as "0".
        voucherObject.addProperty(
            WIFIINFO_GETNETWORKID,
            phoneInfo.wifi_info_get_network_id.toString() + ""
        )
        voucherObject.addProperty(WIFIINFO_GETSSID, phoneInfo.wifi_info_get_ssid + "")


        // Each call returns a new object that the caller owns; the PhoneInfo passed in is only
        // read, never changed.
        return voucherObject
    }

}
