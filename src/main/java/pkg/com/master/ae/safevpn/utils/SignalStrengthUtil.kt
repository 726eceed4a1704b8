/*
 * Wraps Context.getConnectedType so the network type can be read through an instance.
 */
package pkg.com.master.ae.safevpn.utils

import android.content.Context

/**
 * 当前网络类型（wifi / ethernet / mobile / other / none），上报节点延迟时使用。
 */
class SignalStrengthUtil(private val context: Context) {
    fun getNetworkType(): String = context.getConnectedType()
}
