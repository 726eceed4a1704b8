/*
 * Exposes UI and connection settings as properties backed by a private SharedPreferences file.
 * Each read or write goes through the Store delegate for its key, and the given default is
 * returned while that key is absent. Some key names are shared constants in the companion object,
 * and others are inline literals.
 */
package pkg.com.master.ae.safevpn.clash.store

import android.content.Context
import com.github.kr328.clash.common.store.Store
import com.github.kr328.clash.common.store.asStoreProvider
import com.github.kr328.clash.core.model.ProxySort

class UiStore(context: Context) {

    /**
     * The Store wraps the preferences file named PREFERENCE_NAME, opened in private mode.
     */
    private val store = Store(
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).asStoreProvider()
    )

    var enableVpn by store.boolean("enable_vpn", default = true)
    /**
     * Saved as an enum, with the values array letting the delegate turn the stored entry back into
     * a ProxySort constant.
     */
    var proxySort by store.enum(
        "proxy_sort",
        default = ProxySort.Default,
        values = ProxySort.values()
    )

    var isAutoOptimal by store.boolean(AUTOMATICALLY_CHOOSE, default = true)

    /**
     * Both node names read as an empty string until written.
     */
    var currentlyNodeName by store.string(CURRENTLY_NODE_NAME, "")
    var resultNodeName by store.string(RESULT_NODE_NAME, "")

    var isClickDisconnect by store.boolean(IS_CLICK_DISCONNECT, default = false)
    var isChannelSelectedActivityResult by store.boolean(
        IS_CHANNEL_SELECTED_ACTIVITY_RESULT,
        default = false
    )
    /**
     * Reads as 0 until written.
     */
    var lastActiveAtTime by store.long(LAST_ACTIVE_AT_TIME, default = 0L)
    var isNavigationPerformed by store.boolean(IS_NAVIGATION_PERFORMED, default = false)

    var isAdClosed by store.boolean(
        key = "isAdClosed",
        default = false
    )
    var isAnimationFinished by store.boolean("isAnimationFinished",false)

    /**
     * Reads as 1 until written.
     */
    var connectionType by store.int(
        key = "connectionType",
        default = 1)

    var isClashStop by store.boolean(
        key = IS_CLASH_STOP,
        default = false
    )

    var isUpdating by store.boolean("is_updating", default = false)
    var startTime by store.long("start_time", default = 0L)
    var endTime by store.long("end_time", default = 0L)
    var connectedNodeName by store.string("connected_node_name", "")
    var bestProxyNodeName by store.string("best_proxy_node_name", "")
    var isAutoChecked by store.boolean("is_auto_checked", default = true)
    var isAdChannelClicked by store.boolean("is_ad_channel_clicked", default = false)
    var setCurrentNowGroup by store.string("current_now_group", "")



    companion object {
        // Renaming the file or any key leaves values already saved under the old name unreachable.
        const val PREFERENCE_NAME = "vpn_master_ui"

        const val AUTOMATICALLY_CHOOSE = "automatically_choose"


        const val CURRENTLY_NODE_NAME = "currently_node_name"
        const val RESULT_NODE_NAME = "result_node_name"

        const val IS_CLICK_DISCONNECT = "is_click_disconnect"
        const val IS_CHANNEL_SELECTED_ACTIVITY_RESULT =
            "is_channel_selected_activity_result"

        const val LAST_ACTIVE_AT_TIME = "last_active_at_time"

        const val IS_NAVIGATION_PERFORMED = "is_navigation_performed"

        // This key is upper case, unlike the others, and is stored exactly as written.
        const val IS_CLASH_STOP = "IS_CLASH_STOP"


    }
}
