/*
 * Persists app settings in a single private SharedPreferences file. Most values are Kotlin
 * delegated properties on a Store wrapper, each bound to one key and the value given as its
 * default, so reading or assigning the property goes through the file. A second handle on the same
 * file backs the set methods, which write keys directly through an editor. Both handles name
 * FILE_NAME, so values written either way land in the same file. Changing a key string here leaves
 * data already saved under the old key unread.
 */
package pkg.com.master.ae.safevpn.clash.store

import android.content.Context
import com.github.kr328.clash.common.store.Store
import com.github.kr328.clash.common.store.asStoreProvider

/**
 * Only getSharedPreferences is called on the given Context, once for each of the two handles, both
 * during construction.
 */
class AppStore(context: Context) {

    /**
     * Key names for the file; some properties below use these constants while others inline their
     * key strings. currentBaseUrl, for example, is stored under key_current_base_url_new, not
     * under KEY_CURRENT_BASE_URL.
     */
    companion object {
        const val FILE_NAME = "vpn_master_app"
        const val CURRENT_VERSION = "current_version"
        const val IP_COUNTRY_CODE = "ip_country_code"
        const val SUBSCRIBE_URL = "subscribe_url"
        const val SUBSCRIBE_URL_UPDATE = "subscribe_url_update"
        const val PROTOCOL_STATUS = "protocol_status"
        const val SHOULD_CONTINUE_TASK = "should_continue_Task"
        const val IS_AGREE_PRIVACY = "isAgreePrivacy"
        const val LAST_AD_CLICKED_AT = "last_ad_clicked_at"
        const val UPDATE_CLASH_GET_NODE = "update_clash_get_node"
        const val KEY_BASIC_URL_CONFIRMATION = "key_basic_url_confirmation"
        const val KEY_CURRENT_BASE_URL = "key_current_base_url"
        const val KEY_CURRENT_LOCAL_YAML_URL = "key_current_local_yaml_url"
        const val KEY_CURRENT_SERVER_YAML_URL = "key_current_server_yaml_url"
        const val KEY_IS_USE_LOCAL = "key_is_use_local"
    }

    /**
     * Wraps the file as a provider for Store; every property declared with by store.… reads and
     * writes through this instance.
     */
    private val store = Store(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).asStoreProvider())

    /**
     * The empty default means a code that was never saved reads back as an empty string rather
     * than null.
     */
    var ipCountryCode by store.string(IP_COUNTRY_CODE, "")
    var testUrl by store.string("key_test_url", "http://www.gstatic.com/generate_204")
    // Default ad placement configuration (JSON)
    var adJson by store.string("key_ad_json_new",
        """
{
	"AD_SHOW_LIMIT": {
		"admob_inst": 100,
		"admob_native": 100,
		"max_banner": 100,
		"max_inst": 100,
		"max_native": 100
	},
	"sounds_inst_show_interval": 25000,
	"LOLAds_EXPIRE_HOURS_NEW_USER": 20,
	"VpnMaster_inst_splash": {
		"data": [{
			"after_click": {
				"admob_inst": "keep",
				"max_inst": "keep"
			},
			"block": {
				"admob_inst": {
					"delay": 0,
					"rate": 0
				},
				"max_inst": {
					"delay": 0,
					"rate": 0
				}
			},
			"close": {
				"admob_inst": {
					"delay": 0,
					"rate": 0
				},
				"max_inst": {
					"delay": 0,
					"rate": 0
				}
			},
			"config": [
       [
					"admob_inst",
					{
						"ca-app-pub-0000000000000000/0000000001": 100
					}
				]
			],
			"limit": {
				"admob_inst": 100,
				"max_inst": 100
			},
			"cycle": 0,
			"timeout": 15000,
			"showIntervalEnable": false
		}]
	},
	"VpnMaster_inst_connect": {
		"data": [{
			"after_click": {
				"admob_inst": "keep",
				"max_inst": "keep"
			},
			"block": {
				"admob_inst": {
					"delay": 0,
					"rate": 0
				},
				"max_inst": {
					"delay": 0,
					"rate": 0
				}
			},
			"close": {
				"admob_inst": {
					"delay": 0,
					"rate": 0
				},
				"max_inst": {
					"delay": 0,
					"rate": 0
				}
			},
			"config": [
				[
					"admob_inst",
					{
						"ca-app-pub-0000000000000000/0000000002": 100
					}
				]
			],
			"limit": {
				"admob_inst": 100,
				"max_inst": 100
			},
			"cycle": 0,
			"timeout": 15000,
			"showIntervalEnable": false
		}]
	},
	"VpnMaster_inst_into_select_servers": {
		"data": [{
			"after_click": {
				"admob_inst": "keep",
				"max_inst": "keep"
			},
			"block": {
				"admob_inst": {
					"delay": 0,
					"rate": 0
				},
				"max_inst": {
					"delay": 0,
					"rate": 0
				}
			},
			"close": {
				"admob_inst": {
					"delay": 0,
					"rate": 0
				},
				"max_inst": {
					"delay": 0,
					"rate": 0
				}
			},
			"config": [
        [
					"admob_inst",
					{
						"ca-app-pub-0000000000000000/0000000003": 100
					}
				]
			],
			"limit": {
				"admob_inst": 100,
				"max_inst": 100
			},
			"cycle": 0,
			"timeout": 15000,
			"showIntervalEnable": false
		}]
	},
	"VpnMaster_reward_connect": {
		"data": [{
			"config": [
				[
					"admob_rewarded",
					{
						"ca-app-pub-0000000000000000/0000000004": 100
					}
				]
			],
			"cycle": 0,
			"timeout": 15000,
			"showIntervalEnable": false
		}]
	},
	"VpnMaster_native_result": {
		"data": [{
			"config": [
        [
					"admob_native",
					{
						"ca-app-pub-0000000000000000/0000000005": 100
					}
				],
        [
					"admob_native",
					{
						"ca-app-pub-0000000000000000/0000000006": 100
					}
				],
				[
					"admob_native",
					{
						"ca-app-pub-0000000000000000/0000000007": 100
					}
				]
			],
			"block": {
				"admob_native": {
					"delay": 0,
					"rate": 0
				},
				"max_native": {
					"delay": 0,
					"rate": 0
				}
			},
			"click": {
				"admob_native": [
					100,
					100,
					100,
					100,
					100
				],
				"max_native": [
					100,
					100,
					100,
					100,
					100
				]
			},
			"after_click": {
				"admob_native": "next",
				"max_native": "next"
			},
			"limit": {
				"admob_native": 100,
				"max_native": 100
			}
		}]
	}
}   
    """)
    /**
     * 30 * 60 * 1000 gives 1,800,000, which is 30 minutes when read as milliseconds.
     */
    var connectionCountdown by store.long("key_connection_countdown", 30 * 60 * 1000)

    /**
     * 20 * 1000 gives 20,000, which is 20 seconds in milliseconds.
     */
    var jobTimeTaskDelay by store.long("key_job_timed_task_delay", 20 * 1000)

    /**
     * Held as the text "0.5" rather than a number, so readers must parse it, and a non-numeric
     * saved value fails at that parse, not here.
     */
    var probabilityUploadUrlTest by store.string("key_probability_upload_url_test", "0.5")//url test 上传概率

    var connectionRetries by store.int("key_connection_retries", 4) //查询次数

    /**
     * 3 * 1000 gives 3,000, which is 3 seconds in milliseconds.
     */
    var tcpPingTimeout by store.long("key_tcp_ping_timeout", 3 * 1000)

    var shouldContinueTask by store.boolean(SHOULD_CONTINUE_TASK, true) //是否继续任务

    /**
     * -1 marks a value never written, as long as saved versions are non-negative.
     */
    var currentVersion by store.int(CURRENT_VERSION, -1)

    var subscribeUrl by store.string(SUBSCRIBE_URL, "")

    var protocolStatus by store.string(PROTOCOL_STATUS, "")

    var subscribeUrlUpdate by store.boolean(SUBSCRIBE_URL_UPDATE, false)

    var isAgreePrivacy by store.boolean(IS_AGREE_PRIVACY, false)

    var lastAdClickedAt by store.long(LAST_AD_CLICKED_AT, 0)

    var startUrlTestType by store.int("key_start_url_test_type", 1)
    /**
     * 1 * 60 * 1000 gives 60,000, which is one minute in milliseconds; it is paired with
     * startUrlTestType, whose default is 1.
     */
    var startUrlTestDelay by store.long("key_start_url_test_delay", 1 * 60 * 1000)

    var keyPasswordKeyString by store.string("key_password_string_key", "YOUR_AES_KEY_16B")
    var keyPasswordIvString by store.string("key_password_string_iv", "YOUR_AES_IV_16B_")

    var updateClashGetNode by store.string(UPDATE_CLASH_GET_NODE, "")

    /**
     * The default is a JSON array holding a single base URL, the same one currentBaseUrl defaults
     * to, so on a fresh file the list and the current choice agree.
     */
    var baseUrlJson by store.string("key_base_http_healthy_check_json_new",
        """
[
"https://api.backend-one.example"
]
    """)
    var currentBaseUrl by store.string("key_current_base_url_new", "https://api.backend-one.example")
    /**
     * Shares the 1,800,000 default with connectionCountdown but lives under its own key, so the
     * two values change independently.
     */
    var adCountdownTime by store.long("key_connect_countdown_time", 30 * 60 * 1000)

    var basicUrlConfirmation by store.boolean(KEY_BASIC_URL_CONFIRMATION, false)

    var postAppOpenNewUrl by store.string("key_post_app_open_new_url", "https://api.backend-two.example/")

    var currentLocalYamlUrl by store.string(KEY_CURRENT_LOCAL_YAML_URL, "")
    var currentServerYamlUrl by store.string(KEY_CURRENT_SERVER_YAML_URL, "")
    var isUseLocal by store.boolean(KEY_IS_USE_LOCAL, false)

    /**
     * 订阅配置里的其余字段, 由 LuxCommonVpnUtil.initSubscribeUrl 写入; 协议即 protocolStatus。
     */
    private val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    /**
     * Assigns through the protocolStatus delegate, so the value lands under PROTOCOL_STATUS via
     * the Store wrapper rather than through prefs.
     */
    fun setProtocol(protocol: String) { protocolStatus = protocol }
    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so no
     * result or error comes back; each of these setters opens its own editor.
     */
    fun setAd(ad: Boolean) = prefs.edit().putBoolean("key_ad", ad).apply()
    fun setRatingEnabled(ratingEnabled: Boolean) = prefs.edit().putBoolean("key_rating_enabled", ratingEnabled).apply()
    /**
     * All three strings go into one editor and a single apply(), so they are committed together
     * rather than as three separate writes.
     */
    fun setInitialization(csSecret: String, encrypted: String, encryptedAndroidKey: String) = prefs.edit()
        .putString("key_cs_secret", csSecret).putString("key_encrypted", encrypted)
        .putString("key_encrypted_android_key", encryptedAndroidKey).apply()
    fun setAdMobAdId(adMobAdId: String) = prefs.edit().putString("key_admob_ad_id", adMobAdId).apply()
    /**
     * Stored with putInt; reading this key back with another type, such as getLong, throws
     * ClassCastException.
     */
    fun setMinIntervalSec(minIntervalSec: Int) = prefs.edit().putInt("key_min_interval_sec", minIntervalSec).apply()
}
